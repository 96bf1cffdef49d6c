/*
 * Holds the user data returned by login: profile text, an avatar string, a numeric role, company
 * and building. It has only getters and setters and checks nothing.
 */
package com.obnelia.neighborhoodapp.beans;

/**
 * 登录返回的用户信息
 */
public class LoginBean {
    private String name; // 姓名
    private String emial; // 邮箱, 服务器字段名即为 emial
    private String title; // 职务
    private String avatar; // 头像
    /**
     * The role is kept as a raw int, and nothing in this class maps it to a meaning.
     */
    private int role; // 角色
    private String company; // 公司
    private String building; // 楼栋

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The accessors keep the field's spelling, so the bean property name is emial too. Renaming
     * one without the other splits the property.
     */
    public String getEmial() {
        return emial;
    }

    public void setEmial(String emial) {
        this.emial = emial;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getBuilding() {
        return building;
    }

    public void setBuilding(String building) {
        this.building = building;
    }
}
