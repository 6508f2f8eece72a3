/*
 * Connects the popup layout to CallerInfoService: it fills the caller number and info TextView
 * fields and sends clicks on the close button to removePopup. unbind clears those fields and the
 * listener, and calling it a second time throws IllegalStateException.
 */
package com.calvovio.tccall.callers;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calvovio.tccall.R;

public class CallerInfoService_ViewBinding implements Unbinder {
  private CallerInfoService target;

  private View btnCallerClose;

  public CallerInfoService_ViewBinding(final CallerInfoService target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the layout lacks the id, naming the field or method in the
    // message.
    target.caller_incoming_number = Utils.findRequiredViewAsType(source, R.id.caller_incoming_number, "field 'caller_incoming_number'", TextView.class);
    target.caller_info = Utils.findRequiredViewAsType(source, R.id.caller_info, "field 'caller_info'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btnCallerClose, "method 'removePopup'");
    btnCallerClose = view;
    // The debouncing listener filters out rapid repeat clicks before calling removePopup.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.removePopup();
      }
    });
  }

  @Override
  public void unbind() {
    CallerInfoService target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.caller_incoming_number = null;
    target.caller_info = null;

    btnCallerClose.setOnClickListener(null);
    btnCallerClose = null;
  }
}
