/*
 * Dialog-style activity with no title bar that shows the text from the "msg" extra and closes when
 * its button is pressed. The launching intent must carry extras, or getExtras() returns null and
 * onCreate fails.
 */
package com.calvovio.tccall;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class SystemAlertDialogActivity extends Activity {
    private String notiMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The window feature must be requested before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        notiMessage = getIntent().getExtras().getString("msg");

        setContentView(R.layout.activity_system_alert_dialog);

        TextView message = findViewById(R.id.tv_message);
        message.setText(notiMessage);

        Button submit_button = findViewById(R.id.btn_submit);
        submit_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
