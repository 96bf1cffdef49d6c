/*
 * Common wrapper for server replies. Because result is a plain Object, each caller must convert it
 * to the bean or list it expects.
 */
package com.obnelia.neighborhoodapp.beans;

/**
 * 服务器返回的统一结果: code 1 成功, 0 失败; msg 失败原因; result 数据(对象或数组)
 */
public class ReturnReslut {
    private int code;
    private String msg;
    private Object result;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Object getResult() {
        return result;
    }

    public void setResult(Object result) {
        this.result = result;
    }
}
