/*
 * A serializable value holder for one MMS part row: the message it belongs to, its part id,
 * content uri, MIME type, image size and file name. Getters and setters read and write fields
 * directly, with no validation.
 */
package com.calvovio.tccall.message.data;

import java.io.Serializable;

/**
 * One row of message_attachment: a part of an MMS (device or web), keyed by msg_id, which is the
 * message_id of the history row it belongs to. Strings start as "" and numbers as 0.
 */
public class MessageAttachment implements Serializable {
    /**
     * Database row id; it can only be set, there is no getter.
     */
    private long id = 0;
    private long msgId = 0;
    private long partId = 0;
    private String msgUri = "";
    private String mimeType = "";
    /**
     * Width and height stay 0 unless set, for example for non-image parts.
     */
    private int width = 0;
    private int height = 0;
    private String filename = "";

    /**
     * Empty form, filled field by field through the setters.
     */
    public MessageAttachment() {
    }

    /**
     * Fills the four values that identify a part; width, height and filename stay at 0 and ""
     * until set.
     */
    public MessageAttachment(long msgId, long partId, String msgUri, String mimeType) {
        this.msgId = msgId;
        this.partId = partId;
        this.msgUri = msgUri;
        this.mimeType = mimeType;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getMsgId() {
        return msgId;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public long getPartId() {
        return partId;
    }

    public void setPartId(long partId) {
        this.partId = partId;
    }

    public String getMsgUri() {
        return msgUri;
    }

    public void setMsgUri(String msgUri) {
        this.msgUri = msgUri;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }
}
