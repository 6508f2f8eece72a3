/*
 * Fills MessageRecentCallActivity's close button and recent-call RecyclerView fields from the view
 * tree, and nulls them on unbind.
 */
package com.calvovio.tccall.message;

import android.view.View;
import android.widget.ImageButton;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calvovio.tccall.R;

public class MessageRecentCallActivity_ViewBinding implements Unbinder {
  private MessageRecentCallActivity target;

  public MessageRecentCallActivity_ViewBinding(MessageRecentCallActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public MessageRecentCallActivity_ViewBinding(MessageRecentCallActivity target, View source) {
    this.target = target;

    // Each lookup throws an exception naming the field if the layout lacks that id or holds a
    // different view type there.
    target.mBtnClose = Utils.findRequiredViewAsType(source, R.id.btnClose, "field 'mBtnClose'", ImageButton.class);
    target.mMessageRecentCallRecyclerView = Utils.findRequiredViewAsType(source, R.id.message_recent_call_recycler_view, "field 'mMessageRecentCallRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    MessageRecentCallActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields makes any later unbind call throw instead of running
    // twice.
    this.target = null;

    target.mBtnClose = null;
    target.mMessageRecentCallRecyclerView = null;
  }
}
