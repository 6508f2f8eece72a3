/*
 * Response holder whose payload is a list of string-to-string maps, one map per item. result_stat
 * defaults to false and result_msg to an empty string, while result_obj stays null until set.
 */
package com.calvovio.tccall.models;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 공용 리턴 Object
 */
public class RequestObjectListResult {

    private boolean result_stat = false;
    private String result_msg = "";
    private ArrayList<HashMap<String,String>> result_obj;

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

    public ArrayList<HashMap<String, String>> getResult_obj() {
        return result_obj;
    }

    /**
     * Stores the caller's list reference directly, without copying it.
     */
    public void setResult_obj(ArrayList<HashMap<String, String>> result_obj) {
        this.result_obj = result_obj;
    }
}
