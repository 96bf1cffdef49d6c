/*
 * One bean serves estate, building and unit lists. Fields that do not apply to a level simply stay
 * at their defaults. It also carries a checked flag for selection and pinyin strings for the name.
 */
package com.obnelia.neighborhoodapp.beans;

/**
 * 小区(也用于楼栋、单元列表)实体
 */
public class NeighborhoodBean {
    private String id; // 小区或楼栋ID
    private String name; // 名称
    private int unitCount; // 楼栋的单元数
    /**
     * The getter and setter hand out the same array object, so a caller that changes the array
     * also changes the bean.
     */
    private String[] addressList; // 地址列表
    /**
     * The selection state lives in the bean itself, so it stays with the object when the list is
     * rebuilt from the same beans.
     */
    private boolean checked; // 是否选中
    private String pinYin; // 名称全拼
    private String firstPinYin; // 首字母, 非字母为 #

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getUnitCount() {
        return unitCount;
    }

    public void setUnitCount(int unitCount) {
        this.unitCount = unitCount;
    }

    public String[] getAddressList() {
        return addressList;
    }

    public void setAddressList(String[] addressList) {
        this.addressList = addressList;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getPinYin() {
        return pinYin;
    }

    public void setPinYin(String pinYin) {
        this.pinYin = pinYin;
    }

    public String getFirstPinYin() {
        return firstPinYin;
    }

    public void setFirstPinYin(String firstPinYin) {
        this.firstPinYin = firstPinYin;
    }
}
