/*
 * A JSONObject for request parameters whose put2 methods reject a name that is already present and
 * return this, so calls can be chained.
 */
package com.evmeza.mayiyihuo.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求参数：put2 与 ParameterUtils.addParam 一样，不允许重复添加同名参数
 */
public class MyJSONObject extends JSONObject {

    public MyJSONObject put2(String name, int value) throws JSONException {
        checkName(name);
        put(name, value);
        return this;
    }

    public MyJSONObject put2(String name, long value) throws JSONException {
        checkName(name);
        put(name, value);
        return this;
    }

    public MyJSONObject put2(String name, String value) throws JSONException {
        checkName(name);
        put(name, value);
        return this;
    }

    /**
     * Throws IllegalArgumentException, not JSONException, so a catch of JSONException around put2
     * does not absorb a duplicate name.
     */
    private void checkName(String name) {
        if (has(name)) {
            throw new IllegalArgumentException("该参数名{ " + name + " }不可重复添加.");
        }
    }
}
