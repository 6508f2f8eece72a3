/*
 * Names the kinds of event a BusEvent can carry in its eventType field.
 */
package com.calvovio.tccall.message.data;

public enum BusEventType {
    SMS_RECEIVED,
    MMS_RECEIVED,
    MSG_SEND,
    MSG_SENT_RESULT,
    MSG_SENT_STAT_UPDATE,
    MMS_SENT,
    WEB_MSG_SENT,
    WEB_MSG_DOWNLOAD,
    MSG_DELETE
}
