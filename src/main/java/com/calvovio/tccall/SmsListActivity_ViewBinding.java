/*
 * View binder for SmsListActivity that looks up the recycler view and assigns it to mSmsListView,
 * failing if the view is missing. The one-argument constructor searches the window's decor view.
 * Calling unbind clears the field, and a second call throws IllegalStateException.
 */
package com.calvovio.tccall;

import android.view.View;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class SmsListActivity_ViewBinding implements Unbinder {
    private SmsListActivity target;

    @UiThread
    public SmsListActivity_ViewBinding(SmsListActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public SmsListActivity_ViewBinding(SmsListActivity target, View source) {
        this.target = target;

        target.mSmsListView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mSmsListView'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        SmsListActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mSmsListView = null;
    }
}
