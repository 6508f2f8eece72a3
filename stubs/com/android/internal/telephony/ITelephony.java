package com.android.internal.telephony;

/**
 * Compile-time stand-in for the hidden platform interface that CallFloatingViewService reaches
 * through reflection below API 28. The Android jar of this build no longer has endCall(), so the
 * pom compiles against this file without writing a class for it: at run time the platform's own
 * interface is the one loaded.
 */
public interface ITelephony {

    /**
     * Declares only endCall, unlike the platform interface.
     */
    boolean endCall();
}
