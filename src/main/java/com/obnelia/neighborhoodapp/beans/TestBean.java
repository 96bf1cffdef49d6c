/*
 * Holds three String tag lists that are passed together to the constructor and can be replaced one
 * at a time through setters. The lists are stored and returned as the same references with no
 * copying or null checks, so edits made through a returned list show up in the bean. Java
 * serialization succeeds only if the List implementations passed in are themselves Serializable.
 */
package com.obnelia.neighborhoodapp.beans;

import java.io.Serializable;
import java.util.List;

public class TestBean
        implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * 一级的 tag 一个普通样式的tag
     */
    private List<String> tagList1;
    /**
     * 二级tag，一个灰色的tag
     */
    private List<String> tagList21;
    /**
     * 二级tag，一个暖色的tag
     */
    private List<String> tagList22;

    /**
     * Accepts null for any list, and the matching getter then returns null.
     */
    public TestBean(List<String> tagList1, List<String> tagList21, List<String> tagList22) {
        this.tagList1 = tagList1;
        this.tagList21 = tagList21;
        this.tagList22 = tagList22;
    }

    public List<String> getTagList1() {
        return tagList1;
    }

    public void setTagList1(List<String> tagList1) {
        this.tagList1 = tagList1;
    }

    public List<String> getTagList21() {
        return tagList21;
    }

    public void setTagList21(List<String> tagList21) {
        this.tagList21 = tagList21;
    }

    public List<String> getTagList22() {
        return tagList22;
    }

    public void setTagList22(List<String> tagList22) {
        this.tagList22 = tagList22;
    }
}
