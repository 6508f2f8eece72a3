/*
 * Splash screen that decides which URL the main screen should open and then hands off to
 * NewMainActivity. A send or sendto intent becomes a message phone-number URL, and otherwise any
 * DEFAULT_URL extra is passed on unchanged. The first launch of each day shows the logo for two
 * seconds; later launches that day go straight through. moveMainActivity records the launch,
 * clears missed-call data and notifications, and stops the foreground service if its popup is open
 * before starting the main screen.
 */
package com.calvovio.tccall;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.calvovio.tccall.callers.CallerMissedService;
import com.calvovio.tccall.libs.DateTimeLib;
import com.calvovio.tccall.libs.MemberMgr;
import com.calvovio.tccall.message.libs.MessageModule;

public class IntroActivity extends AppCompatActivity {
    Context mContext;
    private String defLoadUrl = "";
    private TextView tvAppVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);

        mContext = this;
        Intent intent = getIntent();
        String action = intent.getAction();

        MessageModule messageModule = MessageModule.getInstance(IntroActivity.this);

        // The intent's data string is filtered by MessageModule, and the result becomes the query
        // string of the phone-number URL.
        if (action != null && (action.equals(Intent.ACTION_SEND) || action.equals(Intent.ACTION_SENDTO))) {
            // 넘어온 전화번호 및 인텐트 정보로 SMS/MMS 정보 불러오기
            defLoadUrl = Config.MESSAGE_PHONENUMBER_URL + "?" + messageModule.getPhoneNumberFilter(intent.getDataString());

        } else if (intent.hasExtra(Config.DEFAULT_URL)) {
            defLoadUrl = intent.getStringExtra(Config.DEFAULT_URL);
        }

        // 앱 버전 출력
        tvAppVersion = findViewById(R.id.tv_app_version);
        tvAppVersion.setText(String.format("Version : %s", Config.VERSION_NAME));

        String lastExecutedDate = MemberMgr.getInstance(this).getLastExecutedDate();
        String currentDate = DateTimeLib.getCurrentDate();

        // An empty stored date, as on the very first run, counts as a new day and takes the
        // delayed path.
        if (!TextUtils.isEmpty(lastExecutedDate) && currentDate.equals(lastExecutedDate)) {
            moveMainActivity();
        } else {
            // The runnable is posted to this thread's looper and runs 2000 ms later.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    moveMainActivity(); // 로고 시간
                }
            }, 2000);
        }
    }

    /**
     * Sends the task to the back, finishes, and then kills this process.
     */
    public void applicationExit() {
        moveTaskToBack(true);
        finish();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    private void moveMainActivity() {
        // Today's date is saved before leaving, so the check in onCreate skips the delay on the
        // next launch the same day.
        MemberMgr.getInstance(mContext).setLastExecutedDate(DateTimeLib.getCurrentDate());
        MemberMgr.getInstance(mContext).increaseAppExecutionTime();

        CallerMissedService.setMissedDataReset(); // 부재중 데이터 초기화

        // 실행 시점에 푸시 알림메시지 지울 수 있도록 처리
        NotificationManager notificationManager;
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes every notification this app has posted.
        notificationManager.cancelAll();

        if (CallerMissedService.isPopupOpen) {
            // 실행 시점에 서비스(알림바 표시) 중지
            try {
                // The service is started with the stop action so that it leaves the foreground
                // itself; any exception is only logged and navigation still goes ahead.
                Intent intent = new Intent(IntroActivity.this, CallerMissedService.class);
                intent.setAction(Config.STOP_FOREGROUND_ACTION);
                startService(intent);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Intent intent = new Intent(IntroActivity.this, NewMainActivity.class);
        // CLEAR_TOP removes any activities above an existing NewMainActivity in the task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // The extra is added only when a URL was found, so NewMainActivity sees no key at all
        // rather than an empty string.
        if (!TextUtils.isEmpty(defLoadUrl)) {
            intent.putExtra(Config.DEFAULT_URL, defLoadUrl);
        }
        startActivity(intent);
        // Finishing here keeps Back from returning to the splash screen.
        finish();
    }
}
