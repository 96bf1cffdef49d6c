/*
 * Carries one complaint or praise record as a Serializable bean. It covers the filing side (who,
 * when, room, phone, text, pictures), the handling side (handler, time, notes, phone) and the
 * resident's satisfaction and assessment. Each private field has a plain get/set pair that stores
 * and returns the value as given, with no checks, and toString builds a one-line dump for logs.
 */
package com.obnelia.neighborhoodapp.beans;

import java.io.Serializable;
import java.util.Arrays;

/**
 * 投诉表扬详细信息实体
 */
public class ComplaintDetailBean
        implements Serializable {
    /**
     * Fixed version id; changing it makes previously serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = 1L;


    private String projectId; // 项目ID
    private String projectName; // 项目名称
    private String id; // 投诉ID
    private String serviceNo; // 投诉号
    private String complainant; // 投诉人
    /**
     * A primitive long, so a time that was never set reads as 0 and can't be told apart from a
     * real 0; the same holds for status and handleTime.
     */
    private long time; // 投诉时间
    private String room; // 房号
    private String telephone; // 联系电话
    /**
     * Status code whose values this class does not define.
     */
    private int status;
    private String desc; // 问题描述
    /**
     * May be null, and the getter hands out this same array, so writing into the returned array
     * changes the bean.
     */
    private String[] applyPics; // 申请图片
    private String handler; // 受理人
    private long handleTime; // 受理时间
    private String handleDesc; // 受理说明
    private String handlerPhone; // 处理人电话
    private String satisfaction; // 满意度
    private String assessDesc; // 评价描述


    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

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

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getHandlerPhone() {
        return handlerPhone;
    }

    public void setHandlerPhone(final String handlerPhone) {
        this.handlerPhone = handlerPhone;
    }

    public String getServiceNo() {
        return serviceNo;
    }

    public void setServiceNo(String serviceNo) {
        this.serviceNo = serviceNo;
    }

    public String getComplainant() {
        return complainant;
    }

    public void setComplainant(String complainant) {
        this.complainant = complainant;
    }

    public String getRoom() {
        return room;
    }

    public void setRoom(String room) {
        this.room = room;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String[] getApplyPics() {
        return applyPics;
    }

    public void setApplyPics(String[] applyPics) {
        this.applyPics = applyPics;
    }

    public String getHandler() {
        return handler;
    }

    public void setHandler(String handler) {
        this.handler = handler;
    }

    public long getHandleTime() {
        return handleTime;
    }

    public void setHandleTime(long handleTime) {
        this.handleTime = handleTime;
    }

    public String getHandleDesc() {
        return handleDesc;
    }

    public void setHandleDesc(String handleDesc) {
        this.handleDesc = handleDesc;
    }

    public String getSatisfaction() {
        return satisfaction;
    }

    public void setSatisfaction(String satisfaction) {
        this.satisfaction = satisfaction;
    }

    public String getAssessDesc() {
        return assessDesc;
    }

    public void setAssessDesc(String assessDesc) {
        this.assessDesc = assessDesc;
    }

    /**
     * Prints serviceNo through assessDesc but not projectId, projectName, id or handlerPhone.
     * status and handleTime appear inside quotes although they are numbers, null strings print as
     * null, and a null applyPics prints as null through Arrays.toString.
     */
    @Override
    public String toString() {
        return "ComplaintDetailBean{" +
                "serviceNo='" + serviceNo + '\'' +
                ", complainant='" + complainant + '\'' +
                ", status='" + status + '\'' +
                ", room='" + room + '\'' +
                ", telephone='" + telephone + '\'' +
                ", desc='" + desc + '\'' +
                ", applyPics=" + Arrays.toString(applyPics) +
                ", handler='" + handler + '\'' +
                ", handleTime='" + handleTime + '\'' +
                ", handleDesc='" + handleDesc + '\'' +
                ", satisfaction='" + satisfaction + '\'' +
                ", assessDesc='" + assessDesc + '\'' +
                '}';
    }
}
