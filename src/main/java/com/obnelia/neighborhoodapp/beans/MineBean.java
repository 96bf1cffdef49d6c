/*
 * Holds an int drawID and a String desp, set in the constructor and changeable through setters;
 * unlike the other beans here it is not Serializable.
 */
package com.obnelia.neighborhoodapp.beans;

public class MineBean {
    private int drawID;
    private String desp;
    public MineBean(int drawID, String desp) {
        this.drawID = drawID;
        this.desp = desp;
    }

    public int getDrawID() {
        return drawID;
    }

    public void setDrawID(int drawID) {
        this.drawID = drawID;
    }

    public String getDesp() {
        return desp;
    }

    public void setDesp(String desp) {
        this.desp = desp;
    }
}
