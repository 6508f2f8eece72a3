/*
 * Binds the five views of a participant row holder by id from the row view: the initial container
 * and its text, the icon, the name and the number. A missing id or a view of another class stops
 * binding with an exception that quotes the field description. Unbinding a second time throws,
 * because the holder reference is already null by then.
 */
package com.calvovio.tccall.message;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calvovio.tccall.R;

public class ThreadParticipantsAdapter$ItemViewHolder_ViewBinding implements Unbinder {
  private ThreadParticipantsAdapter.ItemViewHolder target;

  public ThreadParticipantsAdapter$ItemViewHolder_ViewBinding(
      ThreadParticipantsAdapter.ItemViewHolder target, View source) {
    this.target = target;

    target.itemNameLayout = Utils.findRequiredViewAsType(source, R.id.item_icon_name_layout, "field 'itemNameLayout'", FrameLayout.class);
    target.itemIconName = Utils.findRequiredViewAsType(source, R.id.item_icon_name, "field 'itemIconName'", TextView.class);
    target.itemIcon = Utils.findRequiredViewAsType(source, R.id.item_icon, "field 'itemIcon'", ImageView.class);
    target.itemName = Utils.findRequiredViewAsType(source, R.id.item_name, "field 'itemName'", TextView.class);
    target.itemNumber = Utils.findRequiredViewAsType(source, R.id.item_number, "field 'itemNumber'", TextView.class);
  }

  @Override
  public void unbind() {
    ThreadParticipantsAdapter.ItemViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls the same five fields the constructor set.
    target.itemNameLayout = null;
    target.itemIconName = null;
    target.itemIcon = null;
    target.itemName = null;
    target.itemNumber = null;
  }
}
