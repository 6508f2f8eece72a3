/*
 * Connects each child view of a message row to the matching field of
 * ThreadListAdapter.ItemViewHolder. The constructor looks up every view by id and stores it in the
 * holder, and unbind drops all of those references. Only one unbind is allowed; a second call
 * throws.
 */
package com.calvovio.tccall.message;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.emoji2.widget.EmojiTextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calvovio.tccall.R;

/**
 * Unbinder lets the caller undo the binding later through unbind.
 */
public class ThreadListAdapter$ItemViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder whose fields were filled; set to null by unbind, which is how a second unbind call is
   * detected.
   */
  private ThreadListAdapter.ItemViewHolder target;

  /**
   * source must be the inflated row root that contains every id below, since each lookup is a
   * required one.
   */
  public ThreadListAdapter$ItemViewHolder_ViewBinding(ThreadListAdapter.ItemViewHolder target, View source) {
    this.target = target;

    // Each lookup fails with an exception naming the quoted field if the id is missing or the view
    // is not the expected class, so the layout and these types must change together.
    target.itemCheckbox = Utils.findRequiredViewAsType(source, R.id.item_checkbox, "field 'itemCheckbox'", CheckBox.class);
    target.itemLineLayout = Utils.findRequiredViewAsType(source, R.id.item_line_layout, "field 'itemLineLayout'", LinearLayout.class);
    target.itemLineDate = Utils.findRequiredViewAsType(source, R.id.item_line_date, "field 'itemLineDate'", TextView.class);
    target.itemSendLayout = Utils.findRequiredViewAsType(source, R.id.item_send_layout, "field 'itemSendLayout'", RelativeLayout.class);
    target.itemSendInfoLayout = Utils.findRequiredViewAsType(source, R.id.item_send_info_layout, "field 'itemSendInfoLayout'", LinearLayout.class);
    target.itemSendHolder = Utils.findRequiredViewAsType(source, R.id.item_send_holder, "field 'itemSendHolder'", LinearLayout.class);
    target.itemSendBody = Utils.findRequiredViewAsType(source, R.id.item_send_body, "field 'itemSendBody'", EmojiTextView.class);
    target.itemSendTime = Utils.findRequiredViewAsType(source, R.id.item_send_time, "field 'itemSendTime'", TextView.class);
    // The view with id item_send_type goes into itemSendCallbackType.
    target.itemSendCallbackType = Utils.findRequiredViewAsType(source, R.id.item_send_type, "field 'itemSendCallbackType'", TextView.class);
    target.itemFailureBtn = Utils.findRequiredViewAsType(source, R.id.item_failure_btn, "field 'itemFailureBtn'", Button.class);
    target.itemGroupResend = Utils.findRequiredViewAsType(source, R.id.item_group_resend, "field 'itemGroupResend'", Button.class);
    target.itemResendOrDelete = Utils.findRequiredViewAsType(source, R.id.item_resend_or_delete, "field 'itemResendOrDelete'", Button.class);
    target.itemStatusString = Utils.findRequiredViewAsType(source, R.id.item_status_string, "field 'itemStatusString'", TextView.class);
    target.itemReceiveLayout = Utils.findRequiredViewAsType(source, R.id.item_receive_layout, "field 'itemReceiveLayout'", RelativeLayout.class);
    target.itemReceiveHolder = Utils.findRequiredViewAsType(source, R.id.item_receive_holder, "field 'itemReceiveHolder'", LinearLayout.class);
    target.itemReceiveBody = Utils.findRequiredViewAsType(source, R.id.item_receive_body, "field 'itemReceiveBody'", EmojiTextView.class);
    target.itemReceiveTime = Utils.findRequiredViewAsType(source, R.id.item_receive_time, "field 'itemReceiveTime'", TextView.class);
    target.itemReceiveMessagePlayIcon = Utils.findRequiredViewAsType(source, R.id.item_receive_message_play, "field 'itemReceiveMessagePlayIcon'", ImageView.class);
    target.itemSendMessagePlayIcon = Utils.findRequiredViewAsType(source, R.id.item_send_message_play, "field 'itemSendMessagePlayIcon'", ImageView.class);
  }

  @Override
  public void unbind() {
    // A local copy keeps the holder reachable after the field is cleared below.
    ThreadListAdapter.ItemViewHolder target = this.target;
    // A repeated unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the views so the binding counts as released even before its fields are reset.
    this.target = null;

    // Nulling each field releases the holder's references to the row's views.
    target.itemCheckbox = null;
    target.itemLineLayout = null;
    target.itemLineDate = null;
    target.itemSendLayout = null;
    target.itemSendInfoLayout = null;
    target.itemSendHolder = null;
    target.itemSendBody = null;
    target.itemSendTime = null;
    target.itemSendCallbackType = null;
    target.itemFailureBtn = null;
    target.itemGroupResend = null;
    target.itemResendOrDelete = null;
    target.itemStatusString = null;
    target.itemReceiveLayout = null;
    target.itemReceiveHolder = null;
    target.itemReceiveBody = null;
    target.itemReceiveTime = null;
    target.itemReceiveMessagePlayIcon = null;
    target.itemSendMessagePlayIcon = null;
  }
}
