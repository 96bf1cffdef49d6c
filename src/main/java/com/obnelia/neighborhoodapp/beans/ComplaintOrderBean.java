/*
 * Data holder for one complaint list row: four fields with getters and setters and no logic.
 */
package com.obnelia.neighborhoodapp.beans;

/**
 * 投诉列表实体
 */
public class ComplaintOrderBean {
    private String id; // 投诉ID
    private String serviceNo; // 投诉号
    /**
     * The status stays the raw int, and nothing here turns it into text.
     */
    private int status; // 投诉状态
    private long time; // 投诉时间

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

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
