/*
 * Extends GroupMember with a member account's profile, option flags, app version numbers,
 * call-time counters and SMS callback settings, all reached through unchecked getters and setters.
 * It implements Serializable so it can be passed as a serialized object. Because GroupMember does
 * not implement Serializable, Java serialization stores only the fields declared here. The
 * inherited fields come back at the values set by GroupMember's no-argument constructor.
 */
package com.calvovio.tccall.models;

import java.io.Serializable;

public class Member extends GroupMember implements Serializable {
    /**
     * A new instance starts with mb_no 0, level 1 and point 0. Any value set later replaces these
     * without a range check.
     */
    private int mb_no = 0;
    private String mb_id;
    private String mb_name;
    private String mb_nick;
    private int mb_level = 1;
    private int mb_point = 0;
    /**
     * Has no initializer, so it starts at 0, as do the other counters and version numbers below.
     */
    private int mb_call_point;

    /**
     * String fields without an initializer start as null, so callers must handle null before using
     * them.
     */
    private String mb_tel;
    private String mb_hp;
    private String mb_email;
    private String mb_call_mapping_number;
    /**
     * Date and time values are kept as String, so their format is whatever the caller supplies;
     * nothing here parses or compares them.
     */
    private String mb_datetime;
    private String mb_1;
    private String mb_10;

    private String mb_leave_date;
    /**
     * Option flags start false until a setter runs; their getters use the is prefix, for example
     * isMb_opt_fcm.
     */
    private boolean mb_opt_fcm;
    private boolean mb_opt_alert;
    private boolean mb_opt_miss;
    private boolean mb_opt_message_alert;
    private String api_code;
    private String mb_mobile_type;
    /**
     * The three version fields are independent ints; this class does not compare them or enforce
     * any order between them.
     */
    private int mb_mobile_version;
    private int mb_mobile_upd_force_version;
    private int mb_mobile_upd_option_version;
    private int mb_month_call_time;
    private int mb_stack_call_time;
    private String mb_work_days;
    private String mb_work_time;

    // SMS-> Call 콜백번호
    private String mb_sms_callback_number = "";
    // SMS-> Call 콜백번호 입력방식
    private String mb_sms_callback_type = "";
    // SMS 수신설정
    private boolean mb_opt_sms;
    // SMS 응답설정
    private boolean mb_opt_reply_sms;

    // 회원정보 수정일자
    private String mb_upd_datetime;

    /**
     * Every accessor below reads or writes one field directly, with no copying, validation or
     * change notification.
     */
    public int getMb_no() {
        return mb_no;
    }

    public void setMb_no(int mb_no) {
        this.mb_no = mb_no;
    }

    public String getMb_id() {
        return mb_id;
    }

    public void setMb_id(String mb_id) {
        this.mb_id = mb_id;
    }

    public String getMb_name() {
        return mb_name;
    }

    public void setMb_name(String mb_name) {
        this.mb_name = mb_name;
    }

    public String getMb_nick() {
        return mb_nick;
    }

    public void setMb_nick(String mb_nick) {
        this.mb_nick = mb_nick;
    }

    public int getMb_level() {
        return mb_level;
    }

    public void setMb_level(int mb_level) {
        this.mb_level = mb_level;
    }

    public int getMb_point() {
        return mb_point;
    }

    public void setMb_point(int mb_point) {
        this.mb_point = mb_point;
    }

    public int getMb_call_point() {
        return mb_call_point;
    }

    public void setMb_call_point(int mb_call_point) {
        this.mb_call_point = mb_call_point;
    }

    public String getMb_tel() {
        return mb_tel;
    }

    public void setMb_tel(String mb_tel) {
        this.mb_tel = mb_tel;
    }

    public String getMb_hp() {
        return mb_hp;
    }

    public void setMb_hp(String mb_hp) {
        this.mb_hp = mb_hp;
    }

    public String getMb_email() {
        return mb_email;
    }

    public void setMb_email(String mb_email) {
        this.mb_email = mb_email;
    }

    public String getMb_call_mapping_number() {
        return mb_call_mapping_number;
    }

    public void setMb_call_mapping_number(String mb_call_mapping_number) {
        this.mb_call_mapping_number = mb_call_mapping_number;
    }

    public String getMb_datetime() {
        return mb_datetime;
    }

    public void setMb_datetime(String mb_datetime) {
        this.mb_datetime = mb_datetime;
    }

    public String getMb_leave_date() {
        return mb_leave_date;
    }

    public void setMb_leave_date(String mb_leave_date) {
        this.mb_leave_date = mb_leave_date;
    }

    public boolean isMb_opt_fcm() {
        return mb_opt_fcm;
    }

    public void setMb_opt_fcm(boolean mb_opt_fcm) {
        this.mb_opt_fcm = mb_opt_fcm;
    }

    public boolean isMb_opt_alert() {
        return mb_opt_alert;
    }

    public void setMb_opt_alert(boolean mb_opt_alert) {
        this.mb_opt_alert = mb_opt_alert;
    }

    public boolean isMb_opt_miss() {
        return mb_opt_miss;
    }

    public void setMb_opt_miss(boolean mb_opt_miss) {
        this.mb_opt_miss = mb_opt_miss;
    }

    public boolean isMb_opt_message_alert() {
        return mb_opt_message_alert;
    }

    public void setMb_opt_message_alert(boolean mb_opt_message_alert) {
        this.mb_opt_message_alert = mb_opt_message_alert;
    }

    public String getMb_1() {
        return mb_1;
    }

    public void setMb_1(String mb_1) {
        this.mb_1 = mb_1;
    }

    public String getMb_10() {
        return mb_10;
    }

    public void setMb_10(String mb_10) {
        this.mb_10 = mb_10;
    }

    public String getMb_sms_callback_number() {
        return mb_sms_callback_number;
    }

    public void setMb_sms_callback_number(String mb_sms_callback_number) {
        this.mb_sms_callback_number = mb_sms_callback_number;
    }

    public String getApi_code() {
        return api_code;
    }

    public void setApi_code(String api_code) {
        this.api_code = api_code;
    }

    public String getMb_mobile_type() {
        return mb_mobile_type;
    }

    public void setMb_mobile_type(String mb_mobile_type) {
        this.mb_mobile_type = mb_mobile_type;
    }

    public int getMb_mobile_version() {
        return mb_mobile_version;
    }

    public void setMb_mobile_version(int mb_mobile_version) {
        this.mb_mobile_version = mb_mobile_version;
    }

    public int getMb_mobile_upd_force_version() {
        return mb_mobile_upd_force_version;
    }

    public void setMb_mobile_upd_force_version(int mb_mobile_upd_force_version) {
        this.mb_mobile_upd_force_version = mb_mobile_upd_force_version;
    }

    public int getMb_mobile_upd_option_version() {
        return mb_mobile_upd_option_version;
    }

    public void setMb_mobile_upd_option_version(int mb_mobile_upd_option_version) {
        this.mb_mobile_upd_option_version = mb_mobile_upd_option_version;
    }

    public int getMb_month_call_time() {
        return mb_month_call_time;
    }

    public void setMb_month_call_time(int mb_month_call_time) {
        this.mb_month_call_time = mb_month_call_time;
    }

    public int getMb_stack_call_time() {
        return mb_stack_call_time;
    }

    public void setMb_stack_call_time(int mb_stack_call_time) {
        this.mb_stack_call_time = mb_stack_call_time;
    }

    public String getMb_work_days() {
        return mb_work_days;
    }

    public void setMb_work_days(String mb_work_days) {
        this.mb_work_days = mb_work_days;
    }

    public String getMb_work_time() {
        return mb_work_time;
    }

    public void setMb_work_time(String mb_work_time) {
        this.mb_work_time = mb_work_time;
    }

    public String getMb_sms_callback_type() {
        return mb_sms_callback_type;
    }

    public void setMb_sms_callback_type(String mb_sms_callback_type) {
        this.mb_sms_callback_type = mb_sms_callback_type;
    }

    public boolean isMb_opt_sms() {
        return mb_opt_sms;
    }

    public void setMb_opt_sms(boolean mb_opt_sms) {
        this.mb_opt_sms = mb_opt_sms;
    }

    public boolean isMb_opt_reply_sms() {
        return mb_opt_reply_sms;
    }

    public void setMb_opt_reply_sms(boolean mb_opt_reply_sms) {
        this.mb_opt_reply_sms = mb_opt_reply_sms;
    }

    public String getMb_upd_datetime() {
        return mb_upd_datetime;
    }

    public void setMb_upd_datetime(String mb_upd_datetime) {
        this.mb_upd_datetime = mb_upd_datetime;
    }

}
