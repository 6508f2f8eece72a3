/*
 * Lazily creates one process-wide Volley RequestQueue and hands the same queue to every caller.
 * RETRY_POLICY is a shared policy with a 15-second timeout and no retries that requests can apply.
 */
package com.calvovio.tccall.libs;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.Volley;

/**
 * 앱 전체에서 하나의 Volley RequestQueue 를 사용
 */
public class VolleySingleton {

    /**
     * 모든 요청이 같은 인스턴스를 공유하므로 재시도 없음, backoff 0 (공유 상태가 변하지 않도록).
     */
    public static final RetryPolicy RETRY_POLICY = new DefaultRetryPolicy(15000, 0, 0f);

    /**
     * Created by the first getInstance call, under the class lock.
     */
    private static VolleySingleton sInstance;

    private final RequestQueue mRequestQueue;

    private VolleySingleton(Context context) {
        // The application context is used, so the queue does not keep the caller's activity.
        mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public static synchronized VolleySingleton getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new VolleySingleton(context);
        }
        return sInstance;
    }

    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }
}
