/*
 * Binds the four views of a contact row to the holder's fields by resource id, then clears them
 * again in unbind. The constructor fails when a view is missing from the row layout or has another
 * type. unbind may run once per binding, because it empties target first and a second call finds
 * it null.
 */
package com.calvovio.tccall.message;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calvovio.tccall.R;

public class PBContactListAdapter$ItemViewHolder_ViewBinding implements Unbinder {
  private PBContactListAdapter.ItemViewHolder target;

  public PBContactListAdapter$ItemViewHolder_ViewBinding(PBContactListAdapter.ItemViewHolder target,
      View source) {
    this.target = target;

    target.itemCheckbox = Utils.findRequiredViewAsType(source, R.id.item_checkbox, "field 'itemCheckbox'", CheckBox.class);
    target.itemIconName = Utils.findRequiredViewAsType(source, R.id.item_icon_name, "field 'itemIconName'", TextView.class);
    target.itemName = Utils.findRequiredViewAsType(source, R.id.item_name, "field 'itemName'", TextView.class);
    target.itemBody = Utils.findRequiredViewAsType(source, R.id.item_body, "field 'itemBody'", TextView.class);
  }

  @Override
  public void unbind() {
    PBContactListAdapter.ItemViewHolder target = this.target;
    // Reading target into a local first lets the fields be cleared after this.target has been
    // nulled, which is what makes a second unbind fail here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.itemCheckbox = null;
    target.itemIconName = null;
    target.itemName = null;
    target.itemBody = null;
  }
}
