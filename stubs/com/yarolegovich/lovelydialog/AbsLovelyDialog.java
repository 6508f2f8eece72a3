// Stand-in for LovelyDialog (com.yarolegovich.lovelydialog), which no registry here serves:
// the part both dialogs share, an android.app.Dialog with a coloured top band holding the icon,
// and a body below it.
package com.yarolegovich.lovelydialog;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

public abstract class AbsLovelyDialog<T extends AbsLovelyDialog<T>> {
    protected final Context mContext;
    protected final Dialog mDialog;
    protected final LinearLayout mBody;
    private final ImageView mIconView;

    AbsLovelyDialog(Context context) {
        this.mContext = context;
        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        mIconView = new ImageView(context);
        mIconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        mIconView.setPadding(dp(16), dp(16), dp(16), dp(16));
        root.addView(mIconView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(96)));
        mBody = new LinearLayout(context);
        mBody.setOrientation(LinearLayout.VERTICAL);
        root.addView(mBody, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mDialog.setContentView(root);
    }

    /**
     * Only resource ids are taken for colour and icon here; the library also accepts a colour int
     * and a Drawable or Bitmap.
     */
    public T setTopColorRes(int colorRes) {
        mIconView.setBackgroundColor(ContextCompat.getColor(mContext, colorRes));
        return self();
    }

    public T setIcon(int iconRes) {
        mIconView.setImageResource(iconRes);
        return self();
    }

    public T setCancelable(boolean cancelable) {
        mDialog.setCancelable(cancelable);
        return self();
    }

    public Dialog show() {
        mDialog.show();
        return mDialog;
    }

    int dp(int value) {
        return (int) (value * mContext.getResources().getDisplayMetrics().density);
    }

    @SuppressWarnings("unchecked")
    private T self() {
        return (T) this;
    }
}
