/*
 * Adds the participant cache columns (name, photo uri, web label) to a conversation row. The
 * conversation-list adapter uses info first and then name to choose a row's title and icon.
 */
package com.calvovio.tccall.message.data;

/**
 * A conversation with the cached participant of its number (participants LEFT JOIN), as listed
 * by the conversation list. name, photoUri and info are null when the number has no cache row.
 */
public class MessageChatAndParticipant extends MessageChat {
    /**
     * Defaults to "" but can be set to null from the join; the adapter checks with
     * TextUtils.isEmpty, which treats both the same.
     */
    private String name = "";
    private String photoUri = "";
    private String info = "";

    public MessageChatAndParticipant() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * photoUri can be written but has no getter here.
     */
    public void setPhotoUri(String photoUri) {
        this.photoUri = photoUri;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }
}
