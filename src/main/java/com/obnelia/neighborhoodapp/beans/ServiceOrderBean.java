/*
 * Holds one work order list row: id, order number, type, project type, status and application
 * time. It has only getters and setters.
 */
package com.obnelia.neighborhoodapp.beans;

/**
 * 工单列表实体
 */
public class ServiceOrderBean {
    private String id; // 工单ID
    private String serviceNo; // 工单号
    /**
     * type, projectType and status are raw ints. Nothing in this class maps them to labels, so
     * callers decide what each value means.
     */
    private int type; // 工单类型
    private int projectType; // 项目类型
    private int status; // 工单状态
    private long createTime; // 申请时间

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getServiceNo() {
        return serviceNo;
    }

    public void setServiceNo(String serviceNo) {
        this.serviceNo = serviceNo;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getProjectType() {
        return projectType;
    }

    public void setProjectType(int projectType) {
        this.projectType = projectType;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
