/*
 * Connects the six view fields of a ThreadSmsRecverAdapter row holder to the views of an inflated
 * contact row, and clears them on unbind. Each lookup in the constructor is required and typed. A
 * layout that lacks one of these ids, or holds another view class under it, fails when the holder
 * is built.
 */
package com.calvovio.tccall.message;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calvovio.tccall.R;

public class ThreadSmsRecverAdapter$ItemViewHolder_ViewBinding implements Unbinder {
  private ThreadSmsRecverAdapter.ItemViewHolder target;

  public ThreadSmsRecverAdapter$ItemViewHolder_ViewBinding(
      ThreadSmsRecverAdapter.ItemViewHolder target, View source) {
    this.target = target;

    // The adapter later sets its click listener on this row layout.
    target.rowLayout = Utils.findRequiredViewAsType(source, R.id.ly_row, "field 'rowLayout'", LinearLayout.class);
    target.nameLayout = Utils.findRequiredViewAsType(source, R.id.ly_icon_name, "field 'nameLayout'", FrameLayout.class);
    target.securityIcon = Utils.findRequiredViewAsType(source, R.id.iv_050_img, "field 'securityIcon'", ImageView.class);
    target.iconNameView = Utils.findRequiredViewAsType(source, R.id.tv_icon_name, "field 'iconNameView'", TextView.class);
    target.nameView = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'nameView'", TextView.class);
    target.phoneNumberView = Utils.findRequiredViewAsType(source, R.id.tv_phone_number, "field 'phoneNumberView'", TextView.class);
  }

  @Override
  public void unbind() {
    ThreadSmsRecverAdapter.ItemViewHolder target = this.target;
    // target is nulled before the fields, so unbinding twice throws instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rowLayout = null;
    target.nameLayout = null;
    target.securityIcon = null;
    target.iconNameView = null;
    target.nameView = null;
    target.phoneNumberView = null;
  }
}
