/*
 * Fills the view fields of a CallerSmsSendService from its inflated popup and clears them again.
 * The constructor looks up the sender-number text, the six head toggles, the three body toggles,
 * the message layout and the master layout by id and type, so a missing view or a wrong type fails
 * at bind time. It sets no listeners; the service attaches its own in initialize. unbind may run
 * once: it drops the target reference and then nulls every field, and a second call throws
 * IllegalStateException.
 */
package com.calvovio.tccall.callers;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calvovio.tccall.R;

import me.rishabhkhanna.customtogglebutton.CustomToggleButton;

public class CallerSmsSendService_ViewBinding implements Unbinder {
  private CallerSmsSendService target;

  /**
   * Must run before the service's initialize, which toggles btnMsgHead01 and sets listeners on all
   * nine toggles through these fields.
   */
  public CallerSmsSendService_ViewBinding(CallerSmsSendService target, View source) {
    this.target = target;

    target.callbackNumberView = Utils.findRequiredViewAsType(source, R.id.tv_callback_number, "field 'callbackNumberView'", TextView.class);
    target.btnMsgHead01 = Utils.findRequiredViewAsType(source, R.id.btnMsghead01, "field 'btnMsgHead01'", CustomToggleButton.class);
    target.btnMsgHead02 = Utils.findRequiredViewAsType(source, R.id.btnMsghead02, "field 'btnMsgHead02'", CustomToggleButton.class);
    target.btnMsgHead03 = Utils.findRequiredViewAsType(source, R.id.btnMsghead03, "field 'btnMsgHead03'", CustomToggleButton.class);
    target.btnMsgHead04 = Utils.findRequiredViewAsType(source, R.id.btnMsghead04, "field 'btnMsgHead04'", CustomToggleButton.class);
    target.btnMsgHead05 = Utils.findRequiredViewAsType(source, R.id.btnMsghead05, "field 'btnMsgHead05'", CustomToggleButton.class);
    target.btnMsgHead06 = Utils.findRequiredViewAsType(source, R.id.btnMsghead06, "field 'btnMsgHead06'", CustomToggleButton.class);
    target.btnMsgBody01 = Utils.findRequiredViewAsType(source, R.id.btnMsgBody01, "field 'btnMsgBody01'", CustomToggleButton.class);
    target.btnMsgBody02 = Utils.findRequiredViewAsType(source, R.id.btnMsgBody02, "field 'btnMsgBody02'", CustomToggleButton.class);
    target.btnMsgBody03 = Utils.findRequiredViewAsType(source, R.id.btnMsgBody03, "field 'btnMsgBody03'", CustomToggleButton.class);
    target.msgLayout = Utils.findRequiredViewAsType(source, R.id.msg_layout, "field 'msgLayout'", LinearLayout.class);
    target.masterLayout = Utils.findRequiredViewAsType(source, R.id.master_layout, "field 'masterLayout'", ConstraintLayout.class);
  }

  @Override
  public void unbind() {
    CallerSmsSendService target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // After this the service's view fields are null, so methods that use them, such as
    // resetBodyButtons, must not run afterwards.
    this.target = null;

    target.callbackNumberView = null;
    target.btnMsgHead01 = null;
    target.btnMsgHead02 = null;
    target.btnMsgHead03 = null;
    target.btnMsgHead04 = null;
    target.btnMsgHead05 = null;
    target.btnMsgHead06 = null;
    target.btnMsgBody01 = null;
    target.btnMsgBody02 = null;
    target.btnMsgBody03 = null;
    target.msgLayout = null;
    target.masterLayout = null;
  }
}
