/*
 * Connects an SmsListAdapter row holder to the views in its row layout, and later releases them.
 * The constructor looks up each view by id in the source view, casts it to the expected type and
 * stores it in the matching holder field. unbind clears those same fields. Each binding can be
 * unbound only once.
 */
package com.calvovio.tccall.models;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.beardedhen.androidbootstrap.AwesomeTextView;
import com.beardedhen.androidbootstrap.BootstrapButton;
import com.calvovio.tccall.R;

public class SmsListAdapter$ItemViewHolder_ViewBinding implements Unbinder {
  private SmsListAdapter.ItemViewHolder target;

  @UiThread
  public SmsListAdapter$ItemViewHolder_ViewBinding(SmsListAdapter.ItemViewHolder target,
      View source) {
    this.target = target;

    target.tvCaller = Utils.findRequiredViewAsType(source, R.id.tv_caller, "field 'tvCaller'", TextView.class);
    target.tvMsg = Utils.findRequiredViewAsType(source, R.id.tv_msg, "field 'tvMsg'", TextView.class);
    target.tvRegDate = Utils.findRequiredViewAsType(source, R.id.tv_regdate, "field 'tvRegDate'", TextView.class);
    target.tvCallerType = Utils.findRequiredViewAsType(source, R.id.tv_caller_type, "field 'tvCallerType'", AwesomeTextView.class);
    target.btnReadMsg = Utils.findRequiredViewAsType(source, R.id.btn_read_msg, "field 'btnReadMsg'", BootstrapButton.class);
  }

  @Override
  public void unbind() {
    SmsListAdapter.ItemViewHolder target = this.target;
    // A second unbind call fails here, because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvCaller = null;
    target.tvMsg = null;
    target.tvRegDate = null;
    target.tvCallerType = null;
    target.btnReadMsg = null;
  }
}
