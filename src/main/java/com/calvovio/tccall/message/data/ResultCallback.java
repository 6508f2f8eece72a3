/*
 * Reports the outcome of an operation as a success flag and an error message.
 */
package com.calvovio.tccall.message.data;

public interface ResultCallback {
    public void onCallback(boolean success, String errorMsg);
}
