/*
 * One entry of the services list. Unlike the other beans, it is built through its constructor with
 * all three values.
 */
package com.obnelia.neighborhoodapp.beans;

/**
 * 服务列表项: 图标、标题、说明
 */
public class ServicesBean {
    /**
     * An Android drawable resource id, as passed to ViewHolder.setImageResource.
     */
    private int drawID;
    private String title;
    private String desp;

    public ServicesBean(int drawID, String title, String desp) {
        this.drawID = drawID;
        this.title = title;
        this.desp = desp;
    }

    public int getDrawID() {
        return drawID;
    }

    public void setDrawID(int drawID) {
        this.drawID = drawID;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesp() {
        return desp;
    }

    public void setDesp(String desp) {
        this.desp = desp;
    }
}
