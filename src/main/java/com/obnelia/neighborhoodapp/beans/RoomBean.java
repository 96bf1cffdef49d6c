/*
 * Data holder for one room: an id and the room number text, with plain accessors.
 */
package com.obnelia.neighborhoodapp.beans;

/**
 * 房号实体
 */
public class RoomBean {
    private String id; // 房间ID
    private String house; // 房号

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getHouse() {
        return house;
    }

    public void setHouse(String house) {
        this.house = house;
    }
}
