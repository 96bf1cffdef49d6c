/*
 * Data holder for one property contact: a name and a phone number, with plain accessors.
 */
package com.obnelia.neighborhoodapp.beans;

/**
 * 物业联系人实体
 */
public class ContactListBean {
    private String name; // 部门或联系人
    private String phone; // 电话

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
