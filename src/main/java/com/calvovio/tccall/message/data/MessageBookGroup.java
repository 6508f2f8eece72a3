/*
 * Holds one address-book group as get/set pairs over eight fields, along with the inherited
 * category key and selection flag. bg_name starts as "" and the seven numeric fields start at 0.
 */
package com.calvovio.tccall.message.data;

public class MessageBookGroup extends MessageBasic {
    /**
     * bg_no has the same name and type as the bg_no field of MessageBookAddress.
     */
    private long bg_no = 0;
    private String bg_name = "";
    private long bg_default = 0;
    /**
     * bg_count, bg_member, bg_nomember, bg_receipt and bg_reject are independent longs. Nothing
     * here keeps them consistent with one another or non-negative, because each setter stores its
     * value as given.
     */
    private long bg_count = 0;
    private long bg_member = 0;
    private long bg_nomember = 0;
    private long bg_receipt = 0;
    private long bg_reject = 0;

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

    public long getBg_default() {
        return bg_default;
    }

    public void setBg_default(long bg_default) {
        this.bg_default = bg_default;
    }

    public long getBg_count() {
        return bg_count;
    }

    public void setBg_count(long bg_count) {
        this.bg_count = bg_count;
    }

    public long getBg_member() {
        return bg_member;
    }

    public void setBg_member(long bg_member) {
        this.bg_member = bg_member;
    }

    public long getBg_nomember() {
        return bg_nomember;
    }

    public void setBg_nomember(long bg_nomember) {
        this.bg_nomember = bg_nomember;
    }

    public long getBg_receipt() {
        return bg_receipt;
    }

    public void setBg_receipt(long bg_receipt) {
        this.bg_receipt = bg_receipt;
    }

    public long getBg_reject() {
        return bg_reject;
    }

    public void setBg_reject(long bg_reject) {
        this.bg_reject = bg_reject;
    }
}
