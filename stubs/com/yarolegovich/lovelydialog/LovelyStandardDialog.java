// Stand-in for LovelyDialog (com.yarolegovich.lovelydialog), which no registry here serves:
// the coloured-top dialog with a title, a message and up to two buttons.
package com.yarolegovich.lovelydialog;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

public class LovelyStandardDialog extends AbsLovelyDialog<LovelyStandardDialog> {
    private final TextView mTitleView;
    private final TextView mMessageView;
    private final Button mNegativeButton;
    private final Button mPositiveButton;

    public LovelyStandardDialog(Context context) {
        super(context);
        mTitleView = new TextView(context);
        mTitleView.setTypeface(Typeface.DEFAULT_BOLD);
        mTitleView.setVisibility(View.GONE);
        mTitleView.setPadding(dp(24), dp(16), dp(24), 0);
        mMessageView = new TextView(context);
        mMessageView.setVisibility(View.GONE);
        mMessageView.setPadding(dp(24), dp(12), dp(24), dp(8));
        mBody.addView(mTitleView);
        mBody.addView(mMessageView);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        buttons.setPadding(dp(8), 0, dp(8), dp(8));
        mNegativeButton = addButton(buttons);
        mPositiveButton = addButton(buttons);
        mBody.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private Button addButton(LinearLayout bar) {
        Button button = new Button(mContext, null, android.R.attr.buttonBarButtonStyle);
        button.setVisibility(View.GONE);
        bar.addView(button);
        return button;
    }

    public LovelyStandardDialog configureTitleView(ViewConfigurator<TextView> configurator) {
        configurator.configureView(mTitleView);
        return this;
    }

    public LovelyStandardDialog configureMessageView(ViewConfigurator<TextView> configurator) {
        configurator.configureView(mMessageView);
        return this;
    }

    public LovelyStandardDialog setTitle(int stringRes) {
        return setTitle(mContext.getString(stringRes));
    }

    public LovelyStandardDialog setTitle(String title) {
        mTitleView.setText(title);
        mTitleView.setVisibility(View.VISIBLE);
        return this;
    }

    public LovelyStandardDialog setMessage(int stringRes) {
        return setMessage(mContext.getString(stringRes));
    }

    public LovelyStandardDialog setMessage(String message) {
        mMessageView.setText(message);
        mMessageView.setVisibility(View.VISIBLE);
        return this;
    }

    public LovelyStandardDialog setPositiveButton(int stringRes, View.OnClickListener listener) {
        return setPositiveButton(mContext.getString(stringRes), listener);
    }

    public LovelyStandardDialog setPositiveButton(String text, View.OnClickListener listener) {
        setButton(mPositiveButton, text, listener);
        return this;
    }

    /**
     * Only a resource id is taken for the negative text here, and there is no neutral button; the
     * library has a String overload and setNeutralButton.
     */
    public LovelyStandardDialog setNegativeButton(int stringRes, View.OnClickListener listener) {
        setButton(mNegativeButton, mContext.getString(stringRes), listener);
        return this;
    }

    public LovelyStandardDialog setPositiveButtonColor(int color) {
        mPositiveButton.setTextColor(color);
        return this;
    }

    public LovelyStandardDialog setButtonsColorRes(int colorRes) {
        int color = ContextCompat.getColor(mContext, colorRes);
        mPositiveButton.setTextColor(color);
        mNegativeButton.setTextColor(color);
        return this;
    }

    private void setButton(Button button, String text, View.OnClickListener listener) {
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(v -> {
            if (listener != null) listener.onClick(v);
            mDialog.dismiss();
        });
    }
}
