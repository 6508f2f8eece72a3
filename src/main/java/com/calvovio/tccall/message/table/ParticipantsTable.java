/*
 * Column-name constants for the participants table; unlike the chat and history tables it does not
 * implement BaseColumns, so it inherits no _id name.
 */
package com.calvovio.tccall.message.table;

public final class ParticipantsTable {
    public static final String TABLE_NAME = "participants";

    public static final String NAME = "name";
    public static final String PHONE_NUMBER = "phone_number";
    public static final String INFO = "info";
    public static final String DATE = "date";
    public static final String PHOTO_URI = "photo_uri";
    public static final String IS_SECURITY = "is_security";

}
