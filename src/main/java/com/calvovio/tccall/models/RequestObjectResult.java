/*
 * Same shape as the list variant, but the payload is one string-to-string map. The status starts
 * false, the message empty and the payload null.
 */
package com.calvovio.tccall.models;

import java.util.HashMap;

/**
 * 공용 리턴 Object
 */
public class RequestObjectResult {

    private boolean result_stat = false;
    private String result_msg = "";
    private HashMap<String,String> result_obj;

    public boolean isResult_stat() {
        return result_stat;
    }

    public void setResult_stat(boolean result_stat) {
        this.result_stat = result_stat;
    }

    public String getResult_msg() {
        return result_msg;
    }

    public void setResult_msg(String result_msg) {
        this.result_msg = result_msg;
    }

    /**
     * Returns the stored map itself, so changes made through it affect this object.
     */
    public HashMap<String, String> getResult_obj() {
        return result_obj;
    }

    public void setResult_obj(HashMap<String, String> result_obj) {
        this.result_obj = result_obj;
    }
}
