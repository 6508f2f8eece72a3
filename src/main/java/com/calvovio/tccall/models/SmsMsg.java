/*
 * Holds one SMS read from the device: its ids, time in milliseconds, address with a display name,
 * and text. Instances order by timestamp alone, oldest first, so two messages with the same time
 * compare as equal. A TreeSet of them would therefore keep only one of the two.
 */
package com.calvovio.tccall.models;

/**
 * 단말 SMS 한 건. 정렬은 수신 시각(timestamp) 순.
 */
public class SmsMsg implements Comparable<SmsMsg> {

    long messageId;

    long threadId;

    /**
     * milliseconds
     */
    long timestamp;

    String address;

    String addressName;

    String body;

    public long getMessageId() {
        return messageId;
    }

    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }

    public void setThreadId(long threadId) {
        this.threadId = threadId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddressName() {
        return addressName;
    }

    public void setAddressName(String addressName) {
        this.addressName = addressName;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    @Override
    public int compareTo(SmsMsg other) {
        // Long.compare avoids the overflow that subtracting two large timestamps could cause.
        return Long.compare(this.timestamp, other.timestamp);
    }
}
