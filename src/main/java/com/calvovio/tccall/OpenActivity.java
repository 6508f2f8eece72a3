/*
 * Activity with no layout that forwards any DEFAULT_URL extra to MessageModule.openApp, clears
 * missed-call data on the way, and then closes itself. When no extra is present, an empty string
 * is passed instead.
 */
package com.calvovio.tccall;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.calvovio.tccall.callers.CallerMissedService;
import com.calvovio.tccall.message.libs.MessageModule;

public class OpenActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            Intent intent = getIntent();
            String strDefaultUrl = "";

            // 전달된 기본 URL 처리
            if (intent.hasExtra(Config.DEFAULT_URL)) {
                strDefaultUrl = intent.getStringExtra(Config.DEFAULT_URL);
            }

            // 부재중 데이터 초기화
            CallerMissedService.setMissedDataReset();
            MessageModule.openApp(OpenActivity.this, strDefaultUrl);
            finish();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
