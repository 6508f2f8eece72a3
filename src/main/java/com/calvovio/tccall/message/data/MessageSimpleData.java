/*
 * Holds one received message as fixed values given once to the constructor: message type, device
 * thread id, box type, sender, subject, body and date. Only the thread id, sender and body can be
 * read back.
 */
package com.calvovio.tccall.message.data;

/**
 * A received message as written into the system provider: message type ("sms"), device thread
 * id, box type, sender address, subject, body and date (ms).
 */
public class MessageSimpleData {
    private final String messageType;
    private final long threadId;
    private final int type;
    private final String phoneNumber;
    private final String subject;
    private final String body;
    private final long date;

    /**
     * All seven values are fixed here in this order; nothing changes them afterwards.
     */
    public MessageSimpleData(String messageType, long threadId, int type, String phoneNumber, String subject, String body, long date) {
        this.messageType = messageType;
        this.threadId = threadId;
        this.type = type;
        this.phoneNumber = phoneNumber;
        this.subject = subject;
        this.body = body;
        this.date = date;
    }

    public long getThreadId() {
        return threadId;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getBody() {
        return body;
    }
}
