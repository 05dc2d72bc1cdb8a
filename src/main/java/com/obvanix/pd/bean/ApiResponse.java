/*
 * Plain holder for a parsed server answer; callers check info and then cast data to the type their
 * request returns.
 */
package com.obvanix.pd.bean;

/**
 * The SDK server's answer: status code, info (1 means success), data and message. data is a
 * String, a JSONObject or a JSONArray, depending on the request.
 */
public class ApiResponse {
    private int status;
    private int info;
    /**
     * Declared as Object because its type varies with the request, so the caller must cast it, for
     * example to JSONObject for RequestSender's account requests.
     */
    private Object data;
    private String msg;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getInfo() {
        return info;
    }

    public void setInfo(int info) {
        this.info = info;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
