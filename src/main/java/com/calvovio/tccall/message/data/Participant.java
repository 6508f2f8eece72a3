/*
 * Represents one contact as a phone number, name, info, photo URI, date and an int security flag,
 * and orders contacts by phone number. Each of the four constructors sets every field, using ""
 * for strings and 0 for numbers where no argument is given. compareTo compares numbers by value in
 * text form and breaks ties with a raw string comparison, so two participants compare equal only
 * when their phone numbers are identical strings.
 */
package com.calvovio.tccall.message.data;

public class Participant extends MessageBasic implements Comparable<Participant> {
    private String phoneNumber;
    private String name;
    private String info;
    private String photoUri = "";
    private long date = 0;
    /**
     * isSecurity is an int, not a boolean. SmsRecver stores true as 1 and false as 0.
     */
    private int isSecurity = 0;

    public Participant() {
        this.phoneNumber = "";
        this.name = "";
        this.info = "";
        this.photoUri = "";
        this.date = 0;
        this.isSecurity = 0;
    }

    public Participant(String phoneNumber) {
        this.phoneNumber = phoneNumber;
        this.name = "";
        this.info = "";
        this.photoUri = "";
        this.date = 0;
        this.isSecurity = 0;
    }

    public Participant(String phoneNumber, String name) {
        this.phoneNumber = phoneNumber;
        this.name = name;
        this.info = "";
        this.photoUri = "";
        this.date = 0;
        this.isSecurity = 0;
    }

    public Participant(String phoneNumber, String name, String info) {
        this.phoneNumber = phoneNumber;
        this.name = name;
        this.info = info;
        this.photoUri = "";
        this.date = 0;
        this.isSecurity = 0;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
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

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public int getIsSecurity() {
        return isSecurity;
    }

    public void setIsSecurity(int isSecurity) {
        this.isSecurity = isSecurity;
    }

    @Override
    public int compareTo(Participant participant) {

        // Numeric order without parsing: leading zeros aside, the shorter number is the smaller,
        // then digit by digit; "010" sorts before "10". An empty number or any other character
        // (a hyphen, a plus sign) only compares as text, and a number of any length fits.
        String number = phoneNumber.replaceFirst("^0+", "");
        String other = participant.phoneNumber.replaceFirst("^0+", "");
        // For example, "9" against "10" gives lengths 1 and 2, so "9" sorts first. "123" against
        // "129" has equal lengths and falls to a character comparison, so "123" sorts first.
        int result = (number.length() != other.length()) ? Integer.compare(number.length(), other.length()) : number.compareTo(other);
        // For example, "0010" and "010" both strip to "10", so result is 0. The raw comparison
        // then puts "0010" first because '0' is less than '1' at the second character.
        return (result != 0) ? result : phoneNumber.compareTo(participant.phoneNumber);
    }
}
