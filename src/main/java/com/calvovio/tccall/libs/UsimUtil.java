/*
 * Tells whether a SIM card is present and collects the device's phone numbers in national format
 * without dashes, so a number entered elsewhere can be matched against them. havePhoneNumber calls
 * getPhoneNumbers, which reads the number of each active subscription or the line-one number and
 * normalises every one through toNationalFormat using the device locale's region.
 */
package com.calvovio.tccall.libs;

import android.content.Context;
import android.os.Build;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class UsimUtil {
    private Context mContext;

    public UsimUtil(Context context) {
        this.mContext = context;
    }

    /**
     * 유심 장착 여부 확인
     */
    public boolean checkUsim() {
        TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);

        // Only states that mean no usable card return false; locked, PIN and PUK states still
        // count as inserted, and any other state, such as not ready, falls to default and also
        // returns true.
        switch (telephonyManager.getSimState()) {
            case TelephonyManager.SIM_STATE_ABSENT:     //유심없음
            case TelephonyManager.SIM_STATE_UNKNOWN:    //상태
            case TelephonyManager.SIM_STATE_CARD_IO_ERROR:  //오류
            case TelephonyManager.SIM_STATE_CARD_RESTRICTED:    //정지
            case TelephonyManager.SIM_STATE_PERM_DISABLED:
                return false;
            case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
            case TelephonyManager.SIM_STATE_PIN_REQUIRED:
            case TelephonyManager.SIM_STATE_PUK_REQUIRED:
            case TelephonyManager.SIM_STATE_READY:
            default:
                return true;
        }
    }

    private String toNationalFormat(String phoneNumber) {
        PhoneNumberUtil instance = PhoneNumberUtil.getInstance();
        // The region comes from the default locale, so a number without a country code is read as
        // local to that region.
        String currentRegion = Locale.getDefault().getCountry();

        try {
            Phonenumber.PhoneNumber parsedNumber = instance.parse(phoneNumber, currentRegion);
            String nationalNumber = instance.format(parsedNumber, PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
            // For example, +821012345678 formats as 010-1234-5678 and is returned as 01012345678;
            // spaces or brackets used by other national formats are kept, and a parse failure
            // yields an empty string.
            nationalNumber = nationalNumber.replace("-", "");
            return nationalNumber;
        } catch (NumberParseException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 유심의 전화번호 리스트
     */
    public ArrayList<String> getPhoneNumbers() {
        ArrayList<String> arrNumbers = new ArrayList<>();

        TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            SubscriptionManager subscriptionManager = (SubscriptionManager) mContext.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
            List<SubscriptionInfo> sis = subscriptionManager.getActiveSubscriptionInfoList();
            if (sis == null) return arrNumbers; // no active subscription

            // A subscription without its own number falls back to the line-one number once and
            // then stops the loop, so later subscriptions are not read.
            for(SubscriptionInfo info : sis){
                if (!TextUtils.isEmpty(info.getNumber())) {
                    arrNumbers.add(toNationalFormat(info.getNumber()));
                } else if (!TextUtils.isEmpty(telephonyManager.getLine1Number())) {
                    arrNumbers.add(toNationalFormat(telephonyManager.getLine1Number()));
                    break;
                }
            }
        } else {
            if (!TextUtils.isEmpty(telephonyManager.getLine1Number())) {
                arrNumbers.add(toNationalFormat(telephonyManager.getLine1Number()));
            }
        }

        return arrNumbers;
    }

    /**
     * 유심의 전화번호 매칭 여부 확인
     *
     * @param trgPhoneNumber
     */
    public boolean havePhoneNumber(String trgPhoneNumber) {
        // Matching is an exact string comparison against the normalised list, so the target must
        // already be in the same dash-free national form.
        ArrayList<String> arrNumbers = getPhoneNumbers();
        for (String phoneNumber : arrNumbers) {
            if (phoneNumber.equals(trgPhoneNumber)) {
                return true;
            }
        }

        return false;
    }
}
