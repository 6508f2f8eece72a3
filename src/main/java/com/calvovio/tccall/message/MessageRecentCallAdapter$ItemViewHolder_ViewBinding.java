/*
 * Fills the eleven view fields of a recent-call row holder from its item view, and nulls them on
 * unbind. ItemViewHolder's constructor triggers this binding with the row view as the source.
 * onBindViewHolder then shows, hides and fills these views for each call-log entry.
 */
package com.calvovio.tccall.message;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calvovio.tccall.R;

public class MessageRecentCallAdapter$ItemViewHolder_ViewBinding implements Unbinder {
  private MessageRecentCallAdapter.ItemViewHolder target;

  /**
   * Only the two-argument form exists, because a row holder has no window; the inflated row view
   * is the search root.
   */
  public MessageRecentCallAdapter$ItemViewHolder_ViewBinding(MessageRecentCallAdapter.ItemViewHolder target, View source) {
    this.target = target;

    // Required lookups throw if the row layout lacks an id or holds another view type there, so
    // every id bound here must exist in the row layout the adapter inflates.
    target.itemType = Utils.findRequiredViewAsType(source, R.id.item_type, "field 'itemType'", ImageView.class);
    target.itemIconNormal = Utils.findRequiredViewAsType(source, R.id.item_icon_normal, "field 'itemIconNormal'", ImageView.class);
    target.itemIcon050 = Utils.findRequiredViewAsType(source, R.id.item_icon_050, "field 'itemIcon050'", ImageView.class);
    target.itemIconSafety = Utils.findRequiredViewAsType(source, R.id.item_icon_safety, "field 'itemIconSafety'", ImageView.class);
    target.itemIconNameLayout = Utils.findRequiredViewAsType(source, R.id.item_icon_name_layout, "field 'itemIconNameLayout'", FrameLayout.class);
    target.itemIconName = Utils.findRequiredViewAsType(source, R.id.item_icon_name, "field 'itemIconName'", TextView.class);
    target.itemTitle = Utils.findRequiredViewAsType(source, R.id.item_title, "field 'itemTitle'", TextView.class);
    // The id of item_call is also the value the activity's click callback switches on to choose
    // the call action.
    target.itemCall = Utils.findRequiredViewAsType(source, R.id.item_call, "field 'itemCall'", ImageView.class);
    target.itemMessage = Utils.findRequiredViewAsType(source, R.id.item_message, "field 'itemMessage'", ImageView.class);
    target.itemDuration = Utils.findRequiredViewAsType(source, R.id.item_duration, "field 'itemDuration'", TextView.class);
    target.itemDate = Utils.findRequiredViewAsType(source, R.id.item_date, "field 'itemDate'", TextView.class);
  }

  @Override
  public void unbind() {
    MessageRecentCallAdapter.ItemViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target first means a second unbind throws rather than clearing fields that are
    // already cleared.
    this.target = null;

    target.itemType = null;
    target.itemIconNormal = null;
    target.itemIcon050 = null;
    target.itemIconSafety = null;
    target.itemIconNameLayout = null;
    target.itemIconName = null;
    target.itemTitle = null;
    target.itemCall = null;
    target.itemMessage = null;
    target.itemDuration = null;
    target.itemDate = null;
  }
}
