/*
 * RequestResult subclass adding a Member result_obj, which is null until setResult_obj runs.
 */
package com.calvovio.tccall.models;

public class MemberResult extends RequestResult{
    private Member result_obj;

    public Member getResult_obj() {
        return result_obj;
    }

    public void setResult_obj(Member result_obj) {
        this.result_obj = result_obj;
    }
}
