/*
 * Plain mutable bean of eight private fields, each with a getter and setter that read or write it
 * with no checks; Member extends it.
 */
package com.calvovio.tccall.models;

/**
 * The flag-like fields are stored as int, so any value a caller passes is kept unchanged.
 */
public class GroupMember {
    // SMS 멤버 No
    private int mg_no;
    // 멤버 이름
    private String mg_name;
    // TNMS 대표번호 사용여부
    private int mg_use_tnms;
    // SMS 사용여부
    private int mg_use_sms;
    // 멤버 대체발송 여부
    private int mg_is_pause;
    // 비고
    private String mg_2;
    // 멤버 전화번호
    private String mg_tel_number;
    // 멤버 대체발송 번호
    private String mg_callback_number;

    /**
     * Getters return the field as stored: int fields start at 0 and String fields are null until
     * their setter runs.
     */
    public int getMg_no() {
        return mg_no;
    }

    public void setMg_no(int mg_no) {
        this.mg_no = mg_no;
    }

    public String getMg_name() {
        return mg_name;
    }

    public void setMg_name(String mg_name) {
        this.mg_name = mg_name;
    }

    public int getMg_use_tnms() {
        return mg_use_tnms;
    }

    public void setMg_use_tnms(int mg_use_tnms) {
        this.mg_use_tnms = mg_use_tnms;
    }

    public int getMg_use_sms() {
        return mg_use_sms;
    }

    public void setMg_use_sms(int mg_use_sms) {
        this.mg_use_sms = mg_use_sms;
    }

    public int getMg_is_pause() {
        return mg_is_pause;
    }

    public void setMg_is_pause(int mg_is_pause) {
        this.mg_is_pause = mg_is_pause;
    }

    public String getMg_2() {
        return mg_2;
    }

    public void setMg_2(String mg_2) {
        this.mg_2 = mg_2;
    }

    public String getMg_tel_number() {
        return mg_tel_number;
    }

    public void setMg_tel_number(String mg_tel_number) {
        this.mg_tel_number = mg_tel_number;
    }

    public String getMg_callback_number() {
        return mg_callback_number;
    }

    public void setMg_callback_number(String mg_callback_number) {
        this.mg_callback_number = mg_callback_number;
    }
}
