/*
 * Checked exception that carries a message and a long lastTransferTime, which a handler reads
 * through getLastTransferTime().
 */
package com.calvovio.tccall.message.data;

public class UserExceptionForWithTransferDate extends Exception {
    private long lastTransferTime;

    public UserExceptionForWithTransferDate(String message, long lastTransferTime) {
        super(message);
        this.lastTransferTime = lastTransferTime;
    }

    public long getLastTransferTime(){
        return lastTransferTime;
    }
}
