/*
 * Holds one address-book entry as get/set pairs over eleven fields, along with the category key
 * and selection flag inherited from MessageBasic. Each string starts as "" and each number as 0,
 * so a new entry has no null field until a setter passes one in. The setters store values as
 * given, with no checks.
 */
package com.calvovio.tccall.message.data;

public class MessageBookAddress extends MessageBasic {

    private long bk_no = 0;
    /**
     * bg_no and bg_name have the same names and types as the first two fields of MessageBookGroup.
     */
    private long bg_no = 0;
    private String bg_name = "";
    private String bk_name = "";
    private String bk_hp = "";
    private String bk_extra = "";
    private long bk_receipt = 0;
    private String bk_memo = "";
    /**
     * bk_datetime is a long, while bk_upd_datetime below is a String. The two are in different
     * forms and cannot be compared directly.
     */
    private long bk_datetime = 0;
    /**
     * bk_delete is an int, not a boolean, and its setter accepts any value, not only 0 and 1.
     */
    private int bk_delete = 0;
    private String bk_upd_datetime = "";

    public long getBk_no() {
        return bk_no;
    }

    public void setBk_no(long bk_no) {
        this.bk_no = bk_no;
    }

    public long getBg_no() {
        return bg_no;
    }

    public void setBg_no(long bg_no) {
        this.bg_no = bg_no;
    }

    public String getBg_name() {
        return bg_name;
    }

    public void setBg_name(String bg_name) {
        this.bg_name = bg_name;
    }

    public String getBk_name() {
        return bk_name;
    }

    public void setBk_name(String bk_name) {
        this.bk_name = bk_name;
    }

    public String getBk_hp() {
        return bk_hp;
    }

    public void setBk_hp(String bk_hp) {
        this.bk_hp = bk_hp;
    }

    public String getBk_extra() {
        return bk_extra;
    }

    public void setBk_extra(String bk_extra) {
        this.bk_extra = bk_extra;
    }

    public long getBk_receipt() {
        return bk_receipt;
    }

    public void setBk_receipt(long bk_receipt) {
        this.bk_receipt = bk_receipt;
    }

    public String getBk_memo() {
        return bk_memo;
    }

    public void setBk_memo(String bk_memo) {
        this.bk_memo = bk_memo;
    }

    public long getBk_datetime() {
        return bk_datetime;
    }

    public void setBk_datetime(long bk_datetime) {
        this.bk_datetime = bk_datetime;
    }

    public int getBk_delete() {
        return bk_delete;
    }

    public void setBk_delete(int bk_delete) {
        this.bk_delete = bk_delete;
    }

    public String getBk_upd_datetime() {
        return bk_upd_datetime;
    }

    public void setBk_upd_datetime(String bk_upd_datetime) {
        this.bk_upd_datetime = bk_upd_datetime;
    }

}
