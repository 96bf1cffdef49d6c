/*
 * Carries one repair work order as a Serializable bean, with fields grouped by the order's stages:
 * application, assignment, taking, handling, assessment and revisit, then an array of RecordsBean
 * entries. Each private field has a get/set pair that stores and returns values unchanged with no
 * validation, and the accessors do not follow declaration order. toString writes every field
 * except records onto one brace-wrapped line for logging.
 */
package com.obnelia.neighborhoodapp.beans;

import java.io.Serializable;
import java.util.Arrays;

/**
 * 报修信息详细实体
 */
public class ServiceOrderDetailBean
        implements Serializable {
    /**
     * Fixed version id; changing it breaks deserialization of previously serialized instances.
     */
    private static final long serialVersionUID = 1L;

    private String projectId; // 项目ID
    private String projectName; // 项目名称
    private String id; // 工单ID
    private String serviceNo; // 工单号
    /**
     * type, projectType and status are int codes whose values this class does not define.
     */
    private int type; // 工单类型
    private int projectType; // 项目类型
    private String applicant; // 申请人
    private String telephone; // 联系电话
    /**
     * Every time field is a primitive long, so one that was never set reads as 0; this class does
     * not fix their unit.
     */
    private long createTime; // 申请时间
    private int status; // 工单状态
    private String address; // 地址
    private String desc; // 问题描述
    /**
     * applyPics, handlePics and assessPics may be null, and their getters return the stored array
     * itself, so changes to a returned array show in the bean.
     */
    private String[] applyPics; // 申请图片
    private String assigned; // 分派人
    private String assignedPhone; // 分派人电话
    /**
     * The field, getter, setter and toString key all use the spelling assgined; renaming one of
     * them changes the name that other code has to match.
     */
    private long assginedTime; // 分派时间
    private long planTime; // 维修预计完成时间
    private String assignedDesc; // 分派说明
    /**
     * An int flag that reads 0 when unset; its values are not defined here.
     */
    private int isTake; // 是否有人接单
    private long takingTime; // 接单时间
    private String handler; // 处理人
    private String handlePhone; // 处理人电话
    private long handleTime; // 维修完成时间
    private String handleDesc; // 处理描述
    private String[] handlePics; // 处理图片
    /**
     * Like the other int fields, assess, attitude and responseTime read as 0 when never set, and
     * this class can't tell that apart from a real 0.
     */
    private int assess; // 总评价标志
    private int attitude; // 态度
    /**
     * Held as an int, unlike the long time fields; its unit is not given here.
     */
    private int responseTime; // 响应时间
    private String assessDesc; // 评价描述
    private String[] assessPics; // 评价图片
    private long assessTime; // 评论时间
    /**
     * The revisit fields are set independently of the others, and nothing in this class ties them
     * to a status value.
     */
    private String revisitor; // 访问人
    private String revisitorPhone; //  访问人电话
    private long revisitTime; //  访问时间
    private String revisitAssess; // 访问评价
    private String revisitDesc; // 访问描述
    /**
     * Serializing this bean with non-null entries requires RecordsBean to implement Serializable,
     * or writeObject throws NotSerializableException; this field is the one toString leaves out.
     */
    private RecordsBean[] records;

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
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

    public String getAssigned() {
        return assigned;
    }

    public void setAssigned(String assigned) {
        this.assigned = assigned;
    }

    public String getAssignedPhone() {
        return assignedPhone;
    }

    public void setAssignedPhone(String assignedPhone) {
        this.assignedPhone = assignedPhone;
    }

    public long getAssginedTime() {
        return assginedTime;
    }

    public void setAssginedTime(long assginedTime) {
        this.assginedTime = assginedTime;
    }

    public long getPlanTime() {
        return planTime;
    }

    public void setPlanTime(long planTime) {
        this.planTime = planTime;
    }

    public String getAssignedDesc() {
        return assignedDesc;
    }

    public void setAssignedDesc(String assignedDesc) {
        this.assignedDesc = assignedDesc;
    }

    public String getHandler() {
        return handler;
    }

    public void setHandler(String handler) {
        this.handler = handler;
    }

    public String getHandlePhone() {
        return handlePhone;
    }

    public void setHandlePhone(String handlePhone) {
        this.handlePhone = handlePhone;
    }

    public String getHandleDesc() {
        return handleDesc;
    }

    public void setHandleDesc(String handleDesc) {
        this.handleDesc = handleDesc;
    }

    public String[] getHandlePics() {
        return handlePics;
    }

    public void setHandlePics(String[] handlePics) {
        this.handlePics = handlePics;
    }

    public int getAssess() {
        return assess;
    }

    public void setAssess(int assess) {
        this.assess = assess;
    }

    public int getAttitude() {
        return attitude;
    }

    public void setAttitude(int attitude) {
        this.attitude = attitude;
    }

    public int getResponseTime() {
        return responseTime;
    }

    public void setResponseTime(int responseTime) {
        this.responseTime = responseTime;
    }

    public String getAssessDesc() {
        return assessDesc;
    }

    public void setAssessDesc(String assessDesc) {
        this.assessDesc = assessDesc;
    }

    public String[] getAssessPics() {
        return assessPics;
    }

    public void setAssessPics(String[] assessPics) {
        this.assessPics = assessPics;
    }

    /**
     * Returns the stored array, which may be null, so the caller shares it with the bean.
     */
    public RecordsBean[] getRecords() {
        return records;
    }

    public void setRecords(RecordsBean[] records) {
        this.records = records;
    }

    public long getAssessTime() {
        return assessTime;
    }

    public void setAssessTime(long assessTime) {
        this.assessTime = assessTime;
    }

    public String getRevisitor() {
        return revisitor;
    }

    public void setRevisitor(String revisitor) {
        this.revisitor = revisitor;
    }

    public String getRevisitorPhone() {
        return revisitorPhone;
    }

    public void setRevisitorPhone(String revisitorPhone) {
        this.revisitorPhone = revisitorPhone;
    }

    public long getRevisitTime() {
        return revisitTime;
    }

    public void setRevisitTime(long revisitTime) {
        this.revisitTime = revisitTime;
    }

    public String getRevisitAssess() {
        return revisitAssess;
    }

    public void setRevisitAssess(String revisitAssess) {
        this.revisitAssess = revisitAssess;
    }

    public String getRevisitDesc() {
        return revisitDesc;
    }

    public void setRevisitDesc(String revisitDesc) {
        this.revisitDesc = revisitDesc;
    }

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

    public String getApplicant() {
        return applicant;
    }

    public void setApplicant(String applicant) {
        this.applicant = applicant;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getIsTake() {
        return isTake;
    }

    public void setIsTake(int isTake) {
        this.isTake = isTake;
    }

    public long getTakingTime() {
        return takingTime;
    }

    public void setTakingTime(long takingTime) {
        this.takingTime = takingTime;
    }

    public long getHandleTime() {
        return handleTime;
    }

    public void setHandleTime(long handleTime) {
        this.handleTime = handleTime;
    }

    /**
     * Output starts with a bare brace instead of the class name. Numbers print unquoted, strings
     * print in single quotes, and the three picture arrays go through Arrays.toString. Example:
     * with only id set to "A1", the output shows id='A1', projectId='null', type=0 and
     * applyPics=null.
     */
    @Override
    public String toString() {
        return "{" +
                "projectId='" + projectId + '\'' +
                ", projectName='" + projectName + '\'' +
                ", id='" + id + '\'' +
                ", serviceNo='" + serviceNo + '\'' +
                ", type=" + type +
                ", projectType=" + projectType +
                ", applicant='" + applicant + '\'' +
                ", telephone='" + telephone + '\'' +
                ", createTime=" + createTime +
                ", status=" + status +
                ", address='" + address + '\'' +
                ", desc='" + desc + '\'' +
                ", applyPics=" + Arrays.toString(applyPics) +
                ", assigned='" + assigned + '\'' +
                ", assignedPhone='" + assignedPhone + '\'' +
                ", assginedTime=" + assginedTime +
                ", planTime=" + planTime +
                ", assignedDesc='" + assignedDesc + '\'' +
                ", isTake=" + isTake +
                ", takingTime=" + takingTime +
                ", handler='" + handler + '\'' +
                ", handlePhone='" + handlePhone + '\'' +
                ", handleTime=" + handleTime +
                ", handleDesc='" + handleDesc + '\'' +
                ", handlePics=" + Arrays.toString(handlePics) +
                ", assess=" + assess +
                ", attitude=" + attitude +
                ", responseTime=" + responseTime +
                ", assessDesc='" + assessDesc + '\'' +
                ", assessPics=" + Arrays.toString(assessPics) +
                ", assessTime=" + assessTime +
                ", revisitor='" + revisitor + '\'' +
                ", revisitorPhone='" + revisitorPhone + '\'' +
                ", revisitTime=" + revisitTime +
                ", revisitAssess='" + revisitAssess + '\'' +
                ", revisitDesc='" + revisitDesc + '\'' +
                '}';
    }
}
