/*
 * Binds the four views of a group row to the holder's fields by resource id, then clears them
 * again in unbind. The constructor fails when a view is missing from the row layout or has another
 * type. unbind may run once per binding, because target is emptied first and a second call finds
 * it null.
 */
package com.calvovio.tccall.message;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calvovio.tccall.R;

public class PBGroupListAdapter$ItemViewHolder_ViewBinding implements Unbinder {
  private PBGroupListAdapter.ItemViewHolder target;

  public PBGroupListAdapter$ItemViewHolder_ViewBinding(PBGroupListAdapter.ItemViewHolder target,
      View source) {
    this.target = target;

    target.itemRow = Utils.findRequiredViewAsType(source, R.id.item_row, "field 'itemRow'", LinearLayout.class);
    target.itemCheckbox = Utils.findRequiredViewAsType(source, R.id.item_checkbox, "field 'itemCheckbox'", CheckBox.class);
    target.itemName = Utils.findRequiredViewAsType(source, R.id.item_name, "field 'itemName'", TextView.class);
    target.itemCount = Utils.findRequiredViewAsType(source, R.id.item_count, "field 'itemCount'", TextView.class);
  }

  @Override
  public void unbind() {
    PBGroupListAdapter.ItemViewHolder target = this.target;
    // The local copy lets the fields be cleared after this.target is nulled, and a null target
    // means unbind already ran.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.itemRow = null;
    target.itemCheckbox = null;
    target.itemName = null;
    target.itemCount = null;
  }
}
