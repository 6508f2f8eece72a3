/*
 * Builds a Participant and converts the boolean security argument into the 1 or 0 that Participant
 * stores. The two-argument constructor leaves that value at 0.
 */
package com.calvovio.tccall.message.data;

public class SmsRecver extends Participant {

    public SmsRecver(String phoneNumber, String name, String info, boolean isSecurity) {
        super(phoneNumber, name, info);
        this.setIsSecurity(isSecurity ? 1 : 0);
    }

    public SmsRecver(String phoneNumber, String name) {
        super(phoneNumber, name);
    }
}
