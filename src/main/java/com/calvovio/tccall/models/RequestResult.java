/*
 * Status and message pair with no payload; MemberResult extends it.
 */
package com.calvovio.tccall.models;

/**
 * 공용 모델
 */
public class RequestResult {

    /**
     * No initializers, so result_stat starts false and result_msg null, unlike the other result
     * classes, which default the message to an empty string.
     */
    private boolean result_stat;
    private String result_msg;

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
}
