/*
 * Holds one notice list row: id, publish time, title, summary, estate name and cover image
 * address. It has only plain getters and setters, with no checks or conversion.
 */
package com.obnelia.neighborhoodapp.beans;

/**
 * 通知消息列表实体
 */
public class MSGBean {
    private String id; // 消息ID
    private long time; // 发布时间
    private String title; // 标题
    private String summary; // 摘要
    private String projectName; // 小区名称
    /**
     * This is stored as a string, and nothing here checks that it is a usable address.
     */
    private String image; // 封面图片地址

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
