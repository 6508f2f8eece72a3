/*
 * Holds one call-log entry (number, cached name, type, duration, date) plus the phone-book label
 * that the recent-call list attaches later. Fields are plain properties with defaults: 0, "" and
 * false, except info.
 */
package com.calvovio.tccall.message.data;

/**
 * One CallLog.Calls row. type is the CallLog.Calls type, duration is in seconds and date in ms.
 * info is the web phone-book label, filled by the recent-call list (null until then).
 */
public class MessageCallLog extends MessageBasic {
    /**
     * id and isNew can be set but have no getters here.
     */
    private long id = 0;
    private int type = 0;
    private String number = "";
    private String cachedName = "";
    private boolean isNew = false;
    private long duration = 0;
    private long date = 0;
    /**
     * Starts as null, unlike the other strings, so a row whose label has not been looked up yet
     * can be told apart from one whose label is "".
     */
    private String info = null;

    public MessageCallLog() {
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getCachedName() {
        return cachedName;
    }

    public void setCachedName(String cachedName) {
        this.cachedName = cachedName;
    }

    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }
}
