/*
 * Wraps one BusEventType with optional chat and thread ids and has no setters. The one-argument
 * constructor leaves both ids at 0.
 */
package com.calvovio.tccall.message.data;

public class BusEvent {

    private BusEventType eventType;
    private long threadId = 0;
    private long chatId = 0;


    public BusEvent(BusEventType eventType) {
        this.eventType = eventType;
    }

    /**
     * The argument order is chatId first, then threadId, which is the reverse of the field order
     * above.
     */
    public BusEvent(BusEventType eventType, long chatId, long threadId) {
        this.eventType = eventType;
        this.threadId = threadId;
        this.chatId = chatId;
    }

    public BusEventType getEventType() {
        return eventType;
    }

    public long getThreadId() {
        return this.threadId;
    }

    public long getChatId() {
        return this.chatId;
    }
}
