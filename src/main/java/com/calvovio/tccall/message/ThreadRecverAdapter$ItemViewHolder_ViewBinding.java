/*
 * Fills the two view fields of a ThreadRecverAdapter row holder from a row view, and clears them
 * again on unbind. The constructor finds tv_name and ib_delete through Butterknife's required
 * lookup, which throws when a view is missing or has another type.
 */
package com.calvovio.tccall.message;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calvovio.tccall.R;

public class ThreadRecverAdapter$ItemViewHolder_ViewBinding implements Unbinder {
  private ThreadRecverAdapter.ItemViewHolder target;

  public ThreadRecverAdapter$ItemViewHolder_ViewBinding(ThreadRecverAdapter.ItemViewHolder target,
      View source) {
    this.target = target;

    target.recvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'recvName'", TextView.class);
    target.deleteBtn = Utils.findRequiredViewAsType(source, R.id.ib_delete, "field 'deleteBtn'", ImageButton.class);
  }

  @Override
  public void unbind() {
    ThreadRecverAdapter.ItemViewHolder target = this.target;
    // Clearing target before the fields makes any second unbind throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recvName = null;
    target.deleteBtn = null;
  }
}
