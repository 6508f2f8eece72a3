/*
 * Hands each result to whichever listener is set, on the Handler given at construction; with none
 * set, results are dropped. Setting null detaches a screen without changing the receiver the
 * services hold.
 */
package com.calvovio.tccall.tnms;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

/**
 * CallValidateService 의 결과(STATUS_VALIDATE_*)를 등록된 Receiver 로 전달
 */
public class ValidateResultReceiver extends ResultReceiver {

    public interface Receiver {
        void onReceiveResult(int resultCode, Bundle resultData);
    }

    private Receiver mReceiver;

    public ValidateResultReceiver(Handler handler) {
        super(handler);
    }

    public void setReceiver(Receiver receiver) {
        mReceiver = receiver;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        if (mReceiver != null) {
            mReceiver.onReceiveResult(resultCode, resultData);
        }
    }
}
