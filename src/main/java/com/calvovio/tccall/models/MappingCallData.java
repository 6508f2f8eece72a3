/*
 * Carries the numbers for one mapped call between Android components. Constructors fill different
 * subsets of the string fields, and setters can change them later. The Parcelable pair,
 * writeToParcel and the Parcel constructor, moves all eight fields through a Parcel. The read
 * order must match the write order exactly, because Parcel values are positional.
 */
package com.calvovio.tccall.models;

import android.os.Parcel;
import android.os.Parcelable;

public class MappingCallData implements Parcelable {
    // 안심번호 ( 고객번호 )
    private String SafetyNumber;
    // 연결번호
    private String LinkNumber;
    // 피통화자명
    private String CalleeName;
    // 피통화자 번호
    private String CalleeNumber;
    // 착신번호
    private String CallerMappingNumber;
    // 휴대전화번호
    private String MobilePhoneNumber;
    /*----- Service -----*/
    // 다중통화 순서
    private int CallIndex;
    /**
     * Written and read by the parcel methods in the same slot as the other strings, between
     * MobilePhoneNumber and CallIndex.
     */
    private String LatestCalleeNumber;

    /**
     * Each constructor leaves the fields it does not take as null, and leaves CallIndex at 0 until
     * setCallIndex is called.
     */
    public MappingCallData(String safetyNumber) {
        this.SafetyNumber = safetyNumber;
    }

    public MappingCallData(String safetyNumber, String calleeName, String calleeNumber) {
        this.SafetyNumber = safetyNumber;
        this.CalleeName = calleeName;
        this.CalleeNumber = calleeNumber;
    }

    public MappingCallData(String safetyNumber, String linkNumber, String calleeNumber, String callerMappingNumber, String mobilePhoneNumber) {
        this.SafetyNumber = safetyNumber;
        this.LinkNumber = linkNumber;
        this.CalleeNumber = calleeNumber;
        this.CallerMappingNumber = callerMappingNumber;
        this.MobilePhoneNumber = mobilePhoneNumber;
    }

    public MappingCallData(String safetyNumber, String linkNumber, String calleeName, String calleeNumber, String callerMappingNumber, String mobilePhoneNumber) {
        this.SafetyNumber = safetyNumber;
        this.LinkNumber = linkNumber;
        this.CalleeName = calleeName;
        this.CalleeNumber = calleeNumber;
        this.CallerMappingNumber = callerMappingNumber;
        this.MobilePhoneNumber = mobilePhoneNumber;
    }

    /**
     * Reads in the same order writeToParcel writes: six strings, then LatestCalleeNumber, then
     * CallIndex. A new field must be added at the same position in both methods, or every later
     * value shifts.
     */
    protected MappingCallData(Parcel in) {
        SafetyNumber = in.readString();
        LinkNumber = in.readString();
        CalleeName = in.readString();
        CalleeNumber = in.readString();
        CallerMappingNumber = in.readString();
        MobilePhoneNumber = in.readString();
        LatestCalleeNumber = in.readString();
        CallIndex = in.readInt();

    }

    /**
     * Required by the Parcelable contract; Android looks up this static field to rebuild single
     * instances and arrays from a Parcel.
     */
    public static final Creator<MappingCallData> CREATOR = new Creator<MappingCallData>() {
        @Override
        public MappingCallData createFromParcel(Parcel in) {
            return new MappingCallData(in);
        }

        @Override
        public MappingCallData[] newArray(int size) {
            return new MappingCallData[size];
        }
    };

    public String getSafetyNumber() {
        return SafetyNumber;
    }

    public void setSafetyNumber(String safetyNumber) {
        SafetyNumber = safetyNumber;
    }

    public String getLinkNumber() {
        return LinkNumber;
    }

    public void setLinkNumber(String linkNumber) {
        LinkNumber = linkNumber;
    }


    public String getCalleeName() {
        return CalleeName;
    }

    public void setCalleeName(String calleeName) {
        CalleeName = calleeName;
    }

    public String getCalleeNumber() {
        return CalleeNumber;
    }

    public void setCalleeNumber(String calleeNumber) {
        CalleeNumber = calleeNumber;
    }

    public String getCallerMappingNumber() {
        return CallerMappingNumber;
    }

    public void setCallerMappingNumber(String callerMappingNumber) {
        CallerMappingNumber = callerMappingNumber;
    }

    public String getMobilePhoneNumber() {
        return MobilePhoneNumber;
    }

    public void setMobilePhoneNumber(String mobilePhoneNumber) {
        MobilePhoneNumber = mobilePhoneNumber;
    }

    public int getCallIndex() {
        return CallIndex;
    }

    public void setCallIndex(int callIndex) {
        CallIndex = callIndex;
    }

    /**
     * Returns 0 because no field is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * flags is ignored; seven strings, which may be null under Parcel.writeString, and one int are
     * written in a fixed order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(SafetyNumber);
        dest.writeString(LinkNumber);
        dest.writeString(CalleeName);
        dest.writeString(CalleeNumber);
        dest.writeString(CallerMappingNumber);
        dest.writeString(MobilePhoneNumber);
        dest.writeString(LatestCalleeNumber);
        dest.writeInt(CallIndex);

    }
}
