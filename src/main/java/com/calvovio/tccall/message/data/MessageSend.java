/*
 * Holds one outgoing message record as get/set pairs over twelve upper-case fields, along with the
 * inherited category key and selection flag. Strings default to "" and numbers to 0, and every
 * setter stores its value without checks. The getter and setter names keep each field's upper-case
 * spelling, for example getMSGKEY and setFILE_PATH.
 */
package com.calvovio.tccall.message.data;

public class MessageSend extends MessageBasic {

    private long MSGKEY = 0; // 문자 일련번호
    private String SUBJECT = ""; // 메시지 제목
    private String PHONE = ""; // 전화번호
    private String CALLBACK = ""; // 발신 전화번호
    private String MSG = ""; // 메시지 내용
    private String FILE_PATH = ""; // 메시지 첨부파일 경로
    /**
     * RSLT is an int and FAILURE_CODE below is a String. Both report their defaults, 0 and "",
     * until their setters are called, so a default cannot be told apart from a result that was
     * actually set to 0 or "".
     */
    private int RSLT = 0; // 개별메시지 전송결과

    private String FAILURE_CODE = ""; // 에러 코드
    /**
     * TYPE and STATUS are plain ints with no named constants in this class, and any value is
     * accepted.
     */
    private int TYPE = 0;
    private int STATUS = 0;
    private long REQDATE = 0; // 개별메시지 전송 일시
    /**
     * ETC4 is a long that defaults to 0. Like REQDATE, it is only stored and returned.
     */
    private long ETC4 = 0;

    public long getMSGKEY() {
        return MSGKEY;
    }

    public void setMSGKEY(long MSGKEY) {
        this.MSGKEY = MSGKEY;
    }

    public String getSUBJECT() {
        return SUBJECT;
    }

    public void setSUBJECT(String SUBJECT) {
        this.SUBJECT = SUBJECT;
    }

    public String getPHONE() {
        return PHONE;
    }

    public void setPHONE(String PHONE) {
        this.PHONE = PHONE;
    }

    public String getCALLBACK() {
        return CALLBACK;
    }

    public void setCALLBACK(String CALLBACK) {
        this.CALLBACK = CALLBACK;
    }

    public String getMSG() {
        return MSG;
    }

    public void setMSG(String MSG) {
        this.MSG = MSG;
    }

    public String getFILE_PATH() {
        return FILE_PATH;
    }

    public void setFILE_PATH(String FILE_PATH) {
        this.FILE_PATH = FILE_PATH;
    }

    public int getRSLT() {
        return RSLT;
    }

    public void setRSLT(int RSLT) {
        this.RSLT = RSLT;
    }

    public String getFAILURE_CODE() {
        return FAILURE_CODE;
    }

    public void setFAILURE_CODE(String FAILURE_CODE) {
        this.FAILURE_CODE = FAILURE_CODE;
    }

    public int getTYPE() {
        return TYPE;
    }

    public void setTYPE(int TYPE) {
        this.TYPE = TYPE;
    }

    public int getSTATUS() {
        return STATUS;
    }

    public void setSTATUS(int STATUS) {
        this.STATUS = STATUS;
    }

    public long getREQDATE() {
        return REQDATE;
    }

    public void setREQDATE(long REQDATE) {
        this.REQDATE = REQDATE;
    }

    public long getETC4() {
        return ETC4;
    }

    public void setETC4(long ETC4) {
        this.ETC4 = ETC4;
    }
}
