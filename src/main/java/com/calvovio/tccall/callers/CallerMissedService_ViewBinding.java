/*
 * Connects a CallerMissedService to its inflated popup. The constructor finds the caller_info text
 * view and stores it in the target. It also keeps the close and confirm buttons and gives each a
 * debouncing click listener that calls removePopup or setCallerConfirm on the target. unbind
 * undoes this exactly once; a second call finds the target already null and throws.
 */
package com.calvovio.tccall.callers;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calvovio.tccall.R;

public class CallerMissedService_ViewBinding implements Unbinder {
  private CallerMissedService target;

  private View btnCallerClose;

  private View btnCallerConfirm;

  public CallerMissedService_ViewBinding(final CallerMissedService target, View source) {
    this.target = target;

    View view;
    target.caller_info = Utils.findRequiredViewAsType(source, R.id.caller_info, "field 'caller_info'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btnCallerClose, "method 'removePopup'");
    btnCallerClose = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.removePopup();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnCallerConfirm, "method 'setCallerConfirm'");
    btnCallerConfirm = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setCallerConfirm();
      }
    });
  }

  @Override
  public void unbind() {
    CallerMissedService target = this.target;
    // Clearing the target first makes a repeated unbind fail here rather than reach buttons it has
    // already nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.caller_info = null;

    btnCallerClose.setOnClickListener(null);
    btnCallerClose = null;
    btnCallerConfirm.setOnClickListener(null);
    btnCallerConfirm = null;
  }
}
