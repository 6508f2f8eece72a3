/*
 * Generic result holder in which result_obj has the caller's type T, so reading it needs no cast.
 * The status defaults to false and the message to empty.
 */
package com.calvovio.tccall.models;

/**
 * 공용 리턴 Object
 */
public class RequestTypeResult<T> {

    private boolean result_stat = false;
    private String result_msg = "";
    private T result_obj;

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
     * Returns null until setResult_obj is called.
     */
    public T getResult_obj() {
        return result_obj;
    }

    public void setResult_obj(T result_obj) {
        this.result_obj = result_obj;
    }
}
