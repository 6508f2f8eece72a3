/*
 * Holds one contact phone entry: contact id, display name, photo uri, number and phone type.
 * Fields default to 0 or "".
 */
package com.calvovio.tccall.message.data;

/**
 * A device contact phone row. name and photoUri start as "" because a contact found for no
 * number carries only the number and is written into NOT NULL columns.
 */
public class MessageContact extends MessageBasic {
    /**
     * contactId and phoneType can be set but have no getters here.
     */
    private long contactId = 0;
    private String name = "";
    private String photoUri = "";
    private String phoneNumber = "";
    private int phoneType = 0;

    public MessageContact() {
    }


    public void setContactId(long contactId) {
        this.contactId = contactId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhotoUri() {
        return photoUri;
    }

    public void setPhotoUri(String photoUri) {
        this.photoUri = photoUri;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }


    public void setPhoneType(int phoneType) {
        this.phoneType = phoneType;
    }
}
