// Stand-in for LovelyDialog (com.yarolegovich.lovelydialog), which no registry here serves:
// the coloured-top dialog around a caller's own view, whose buttons it wires to listeners.
package com.yarolegovich.lovelydialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public class LovelyCustomDialog extends AbsLovelyDialog<LovelyCustomDialog> {
    private View mView;

    public LovelyCustomDialog(Context context) {
        super(context);
    }

    public LovelyCustomDialog setView(int layoutRes) {
        return setView(LayoutInflater.from(mContext).inflate(layoutRes, mBody, false));
    }

    public LovelyCustomDialog setView(View view) {
        mBody.removeAllViews();
        mBody.addView(view);
        mView = view;
        return this;
    }

    /** Calls the listener (if any) when the view with this id is clicked, then closes the dialog if asked to. */
    public LovelyCustomDialog setListener(int viewId, boolean closeOnClick, View.OnClickListener listener) {
        mView.findViewById(viewId).setOnClickListener(v -> {
            if (listener != null) listener.onClick(v);
            if (closeOnClick) mDialog.dismiss();
        });
        return this;
    }
}
