/*
 * Caches one wrapper per preferences file name, so all callers using a name share one
 * SharedPreferences handle. Reads return fixed defaults ("", false, 0) when a key is absent. Every
 * write commits synchronously on the calling thread.
 */
package com.calvovio.tccall.libs;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

/**
 * 파일명별 SharedPreferences 래퍼
 */
public class SharedPreferencesUtil {

    /**
     * Entries are never removed; there is one per distinct file name ever requested.
     */
    private static final HashMap<String, SharedPreferencesUtil> sInstances = new HashMap<>();

    private final SharedPreferences mPrefs;

    private SharedPreferencesUtil(Context context, String fileName) {
        // The application context is used, so the cached wrapper does not keep the caller's
        // activity.
        mPrefs = context.getApplicationContext().getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    /**
     * The first Context passed for a name creates the instance; Contexts passed later for that
     * name are ignored.
     */
    public static synchronized SharedPreferencesUtil getInstance(Context context, String fileName) {
        SharedPreferencesUtil instance = sInstances.get(fileName);
        if (instance == null) {
            instance = new SharedPreferencesUtil(context, fileName);
            sInstances.put(fileName, instance);
        }
        return instance;
    }

    // 저장은 commit(): 앱 종료 시 프로세스를 바로 kill 하므로 비동기 apply() 는 유실될 수 있다.

    /**
     * 저장값이 없으면 ""
     */
    public String getString(String key) {
        return mPrefs.getString(key, "");
    }

    public void setString(String key, String value) {
        // commit() blocks until the value is written, so calling it from the main thread waits on
        // disk I/O.
        mPrefs.edit().putString(key, value).commit();
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return mPrefs.getBoolean(key, defValue);
    }

    public void setBoolean(String key, boolean value) {
        mPrefs.edit().putBoolean(key, value).commit();
    }

    public int getInt(String key) {
        // An absent key and a stored 0 read the same.
        return mPrefs.getInt(key, 0);
    }

    public void setInt(String key, int value) {
        mPrefs.edit().putInt(key, value).commit();
    }

    public void delete(String key) {
        mPrefs.edit().remove(key).commit();
    }
}
