/*
 * Holds one message with its conversation id, provider or server key, SMS/MMS type, device thread,
 * direction box, number, text, read and failure state, send status, date, joined participant data
 * and MMS parts. Fields are plain properties; only threadId and messageType start from MessageDb
 * constants rather than 0 or "". Attachments live in one list owned by the object and are only
 * ever added to.
 */
package com.calvovio.tccall.message.data;

import com.calvovio.tccall.message.libs.MessageDb;

import java.util.ArrayList;

/**
 * One row of message_history, optionally joined with the participant cache (name, photoUri,
 * info). messageId is the provider _id, or the server MSGKEY for web rows; type is the Telephony
 * box (1 inbox, 2 sent ...); status is 0/1/100/200 for web sends.
 */
public class MessageHistory extends MessageBasic {
    private long id = 0;
    private long chatId = 0;
    private long messageId = 0;
    /**
     * A new row counts as SMS until setMessageType says otherwise.
     */
    private String messageType = MessageDb.MESSAGE_TYPE_SMS;
    /**
     * Rows built from the web send list never set a thread id, so the default is the web thread
     * id. Rows read from the database or imported from a device thread always set it.
     */
    private long threadId = MessageDb.MESSAGE_WEB_THREAD_ID;
    private long writeId = 0;
    private int type = 0;
    private String phoneNumber = "";
    private long subscriptionId = 0;
    private String callbackType = "";
    private String subject = "";
    private String body = "";
    private int read = 0;
    private String failureCode = "";
    private int failureCount = 0;
    private int status = 0;
    /**
     * Holds the time of the last status change, separate from the message's own date.
     */
    private long statusLastUpdate = 0;
    private long date = 0;
    /**
     * name, photoUri and info come from the participant join; they stay "" when the row was built
     * without it.
     */
    private String name = "";
    private String photoUri = "";
    private String info = "";
    /**
     * Created once and never replaced, so the list returned by getAttachments is the object's own
     * list and edits to it change this message.
     */
    private final ArrayList<MessageAttachment> attachments = new ArrayList<>();

    public MessageHistory() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getChatId() {
        return chatId;
    }

    public void setChatId(long chatId) {
        this.chatId = chatId;
    }

    public long getMessageId() {
        return messageId;
    }

    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }

    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public long getThreadId() {
        return threadId;
    }

    public void setThreadId(long threadId) {
        this.threadId = threadId;
    }

    public long getWriteId() {
        return writeId;
    }

    public void setWriteId(long writeId) {
        this.writeId = writeId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public long getSubscriptionId() {
        return subscriptionId;
    }

    public void setSubscriptionId(long subscriptionId) {
        this.subscriptionId = subscriptionId;
    }

    public String getCallbackType() {
        return callbackType;
    }

    public void setCallbackType(String callbackType) {
        this.callbackType = callbackType;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public int getRead() {
        return read;
    }

    public void setRead(int read) {
        this.read = read;
    }

    public String getFailureCode() {
        return failureCode;
    }

    public void setFailureCode(String failureCode) {
        this.failureCode = failureCode;
    }

    public int getFailureCount() {
        return failureCount;
    }

    public void setFailureCount(int failureCount) {
        this.failureCount = failureCount;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getStatusLastUpdate() {
        return statusLastUpdate;
    }

    public void setStatusLastUpdate(long statusLastUpdate) {
        this.statusLastUpdate = statusLastUpdate;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhotoUri(String photoUri) {
        this.photoUri = photoUri;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    /**
     * Never null; empty for sms/lms rows.
     */
    public ArrayList<MessageAttachment> getAttachments() {
        return attachments;
    }

    /**
     * Appends to the existing parts without checking for duplicates; calling it twice with the
     * same list stores every part twice, and a null list is ignored.
     */
    public void addAttachments(ArrayList<MessageAttachment> attachments) {
        if (attachments != null) this.attachments.addAll(attachments);
    }
}
