// Stand-in for SimpleArcLoader (com.leo.simplearcloader), which no registry here serves:
// a loading dialog with a spinning loader and the configured text beside it.
package com.leo.simplearcloader;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SimpleArcDialog extends Dialog {
    private ArcConfiguration mConfiguration;

    public SimpleArcDialog(Context context) {
        super(context);
    }

    public void setConfiguration(ArcConfiguration configuration) {
        this.mConfiguration = configuration;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        int pad = (int) (20 * getContext().getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(pad, pad, pad, pad);
        // The loader ignores the configuration's style here; the library's dialog styles its
        // loader from it.
        layout.addView(new SimpleArcLoader(getContext()));

        String text = mConfiguration != null ? mConfiguration.getText() : null;
        if (!TextUtils.isEmpty(text)) {
            TextView textView = new TextView(getContext());
            textView.setText(text);
            textView.setPadding(pad, 0, 0, 0);
            layout.addView(textView);
        }
        setContentView(layout);
    }
}
