/*
 * Two kinds of call event: a push message or a ringing call.
 */
package com.calvovio.tccall.callers;

public enum CallEventType {
    PUSH_MESSAGE,
    CALL_RING_EVENT;
}
