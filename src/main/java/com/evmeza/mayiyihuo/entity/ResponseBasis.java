/*
 * Status block of a server reply: a numeric State, which callers treat as success when it is 200,
 * plus Sign and Msg strings; the annotations let Jackson bind the private fields.
 */
package com.evmeza.mayiyihuo.entity;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class ResponseBasis implements Serializable {
    @JsonProperty
    private int State;
    @JsonProperty
    private String Sign;
    @JsonProperty
    private String Msg;

    public int getState() {
        return State;
    }

    public String getSign() {
        return Sign;
    }

    public String getMsg() {
        return Msg;
    }

    public void setState(int state) {
        State = state;
    }

    public void setSign(String sign) {
        Sign = sign;
    }

    public void setMsg(String msg) {
        Msg = msg;
    }

}
