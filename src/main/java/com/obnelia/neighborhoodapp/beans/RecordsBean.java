/*
 * One processing record of a work order. It is Serializable with a fixed serialVersionUID, so it
 * can be passed through Java serialization, for example as an Intent extra.
 */
package com.obnelia.neighborhoodapp.beans;

import java.io.Serializable;

/**
 * 工单处理记录实体
 */
public class RecordsBean
        implements Serializable {
    private static final long serialVersionUID = 1L;

    private String operator; // 操作人

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }
}
