/*
 * Registers Android-Bootstrap's default icon fonts once per process, in Application.onCreate,
 * before any activity draws bootstrap icon views.
 */
package com.calvovio.tccall;

import android.app.Application;

import com.beardedhen.androidbootstrap.TypefaceProvider;

/**
 * 앱 시작 시 한 번만 하는 라이브러리 설정
 */
public class TcCallApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        // Android-Bootstrap 아이콘(FontAwesome 등) 폰트 등록
        TypefaceProvider.registerDefaultIconSets();
    }
}
