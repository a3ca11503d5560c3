/*
 * Envelope for a server reply that pairs a ResponseBasis status with an untyped Result; Jackson
 * turns a JSON object in Result into a LinkedHashMap, which callers cast to HashMap.
 */
package com.evmeza.mayiyihuo.entity;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class ResponseResult implements Serializable {
    @JsonProperty
    private ResponseBasis Basis;

    public ResponseBasis getBasis() {
        return Basis;
    }

    public Object getResult() {
        return Result;
    }

    @JsonProperty
    private Object Result;

    public void setBasis(ResponseBasis basis) {
        Basis = basis;
    }

    public void setResult(Object result) {
        Result = result;
    }
}
