/*
 * Binds a CallerSmsService to its popup. The constructor stores the tv_send_sms text view in the
 * target and gives btnClose a debouncing click listener that calls removePopup. unbind may run
 * once: it nulls the text view field and removes and drops the close listener, and a second call
 * throws.
 */
package com.calvovio.tccall.callers;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calvovio.tccall.R;

public class CallerSmsService_ViewBinding implements Unbinder {
  private CallerSmsService target;

  private View btnClose;

  public CallerSmsService_ViewBinding(final CallerSmsService target, View source) {
    this.target = target;

    View view;
    target.sendSmsView = Utils.findRequiredViewAsType(source, R.id.tv_send_sms, "field 'sendSmsView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btnClose, "method 'removePopup'");
    btnClose = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.removePopup();
      }
    });
  }

  @Override
  public void unbind() {
    CallerSmsService target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.sendSmsView = null;

    btnClose.setOnClickListener(null);
    btnClose = null;
  }
}
