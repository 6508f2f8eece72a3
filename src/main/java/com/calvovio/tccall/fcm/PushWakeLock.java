/*
 * Keeps at most one screen-waking wake lock for push handling in a static field, guarded by the
 * class lock. The lock lapses by itself after 10 seconds even if releaseCpuLock is never called.
 */
package com.calvovio.tccall.fcm;

import android.content.Context;
import android.os.PowerManager;

/**
 * 푸시 수신 시 화면을 깨운다. ON_AFTER_RELEASE 로 해제 후에도 잠시 화면이 켜져 있다.
 */
public class PushWakeLock {
    private static final long WAKE_LOCK_TIMEOUT = 10 * 1000L;

    private static PowerManager.WakeLock sCpuWakeLock;

    public static synchronized void acquireCpuWakeLock(Context context) {
        // A second acquire while a lock is stored does nothing, so the 10-second timer is not
        // restarted.
        if (sCpuWakeLock != null) {
            return;
        }

        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        sCpuWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP
                | PowerManager.ON_AFTER_RELEASE, "tccall:PushWakeLock");
        sCpuWakeLock.acquire(WAKE_LOCK_TIMEOUT);
    }

    public static synchronized void releaseCpuLock() {
        if (sCpuWakeLock != null) {
            // The timeout may already have released the lock, so it is released only while still
            // held.
            if (sCpuWakeLock.isHeld()) {
                sCpuWakeLock.release();
            }
            // Cleared so that the next acquire builds a new lock.
            sCpuWakeLock = null;
        }
    }
}
