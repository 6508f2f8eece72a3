/*
 * Binds an address row holder to its views: the constructor looks up four required views by id in
 * the inflated row and stores each, cast to its type, in the holder's field, and unbind later sets
 * those fields back to null.
 */
package com.calvovio.tccall.message;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calvovio.tccall.R;

public class PBAddressListAdapter$ItemViewHolder_ViewBinding implements Unbinder {
    private PBAddressListAdapter.ItemViewHolder target;

    public PBAddressListAdapter$ItemViewHolder_ViewBinding(PBAddressListAdapter.ItemViewHolder target, View source) {
        this.target = target;
        target.itemCheckbox = Utils.findRequiredViewAsType(source, R.id.item_checkbox, "field 'itemCheckbox'", CheckBox.class);
        target.itemName = Utils.findRequiredViewAsType(source, R.id.item_name, "field 'itemName'", TextView.class);
        target.itemGroup = Utils.findRequiredViewAsType(source, R.id.item_group, "field 'itemGroup'", TextView.class);
        target.itemBody = Utils.findRequiredViewAsType(source, R.id.item_body, "field 'itemBody'", TextView.class);
    }

    @Override
    public void unbind() {
        PBAddressListAdapter.ItemViewHolder target = this.target;
        // A second unbind finds target already null and throws, so each binding can be cleared
        // only once.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.itemCheckbox = null;
        target.itemName = null;
        target.itemGroup = null;
        target.itemBody = null;
    }
}
