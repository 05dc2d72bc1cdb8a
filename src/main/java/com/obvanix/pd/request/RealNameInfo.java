/*
 * Holds the id number, id type and name as plain strings on top of the captcha fields.
 * RegisterInfo and IdentityInfo extend it, so either can carry a real-name check.
 */
package com.obvanix.pd.request;

/**
 * The identity fields of a real-name login: id number, id type and name.
 */
public class RealNameInfo extends CaptchaInfo {
    private String idNo;
    private String idType;
    private String name;

    public String getIdNo() {
        return idNo;
    }

    public void setIdNo(String idNo) {
        this.idNo = idNo;
    }

    public String getIdType() {
        return idType;
    }

    public void setIdType(String idType) {
        this.idType = idType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
