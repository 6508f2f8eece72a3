/*
 * Holds one conversation row with its id, kind, device thread, participant numbers, newest-message
 * preview and timestamps. It is extended by MessageChatAndParticipant, which the conversation list
 * shows. All fields are plain properties that start at 0 or "".
 */
package com.calvovio.tccall.message.data;

/**
 * One row of message_chat: a conversation. type is 0 for a single number and 1 for a group,
 * threadId is the device thread id (-2 for web sends), phoneNumber is the sorted, comma-joined
 * list of numbers and content the preview of the newest message.
 */
public class MessageChat extends MessageBasic {
    private long id = 0;
    private int type = 0;
    /**
     * security is stored and returned as is; nothing here gives its values a meaning.
     */
    private int security = 0;
    private long threadId = 0;
    private String phoneNumber = "";
    private String content = "";
    /**
     * The conversation list formats this value as the row's date.
     */
    private long updateDate = 0;
    private long createDate = 0;

    public MessageChat() {
    }

    public long getId() {
        return id;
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

    public int getSecurity() {
        return security;
    }

    public void setSecurity(int security) {
        this.security = security;
    }

    public long getThreadId() {
        return threadId;
    }

    public void setThreadId(long threadId) {
        this.threadId = threadId;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(long updateDate) {
        this.updateDate = updateDate;
    }


    /**
     * createDate can be written but has no getter here.
     */
    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }
}
