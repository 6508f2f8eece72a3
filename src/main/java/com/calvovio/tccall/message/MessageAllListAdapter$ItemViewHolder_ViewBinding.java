/*
 * Fills the view fields of one conversation-list row holder from its inflated row view, and nulls
 * them again on unbind. MessageAllListAdapter.ItemViewHolder creates this through ButterKnife.bind
 * during its own construction, so every row layout must contain all ten ids with the declared view
 * classes. Only one unbind per binding is allowed; a second call throws.
 */
package com.calvovio.tccall.message;

import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.emoji2.widget.EmojiTextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calvovio.tccall.R;

/**
 * Binds the conversation row views by id; each view must exist with the declared type.
 */
public class MessageAllListAdapter$ItemViewHolder_ViewBinding implements Unbinder
{
    /**
     * Holder being filled; null after unbind, which marks the binding as cleared.
     */
    private MessageAllListAdapter.ItemViewHolder target;

    /**
     * source is the row's item view; each required lookup throws if an id is missing or has a
     * different view class, naming the quoted field.
     */
    public MessageAllListAdapter$ItemViewHolder_ViewBinding(MessageAllListAdapter.ItemViewHolder target, View source)
    {
        this.target = target;

        target.itemCheckbox = Utils.findRequiredViewAsType(source, R.id.item_checkbox, "field 'itemCheckbox'", CheckBox.class);
        // Five alternative icons (normal, group, 050, safety, name initial layout) are all bound
        // here; the adapter shows exactly one of them per row.
        target.itemIconNormal = Utils.findRequiredViewAsType(source, R.id.item_icon_normal, "field 'itemIconNormal'", ImageView.class);
        target.itemIconGroup = Utils.findRequiredViewAsType(source, R.id.item_icon_group, "field 'itemIconGroup'", ImageView.class);
        target.itemIcon050 = Utils.findRequiredViewAsType(source, R.id.item_icon_050, "field 'itemIcon050'", ImageView.class);
        target.itemIconSafety = Utils.findRequiredViewAsType(source, R.id.item_icon_safety, "field 'itemIconSafety'", ImageView.class);
        target.itemIconNameLayout = Utils.findRequiredViewAsType(source, R.id.item_icon_name_layout, "field 'itemIconNameLayout'", FrameLayout.class);
        target.itemIconName = Utils.findRequiredViewAsType(source, R.id.item_icon_name, "field 'itemIconName'", TextView.class);
        target.itemTitle = Utils.findRequiredViewAsType(source, R.id.item_title, "field 'itemTitle'", TextView.class);
        target.itemDate = Utils.findRequiredViewAsType(source, R.id.item_date, "field 'itemDate'", TextView.class);
        // The body must be an EmojiTextView, so the row layout has to declare that class for
        // item_body or this lookup fails.
        target.itemBody = Utils.findRequiredViewAsType(source, R.id.item_body, "field 'itemBody'", EmojiTextView.class);
    }

    @Override
    public void unbind()
    {
        // Kept in a local so the field can be nulled before the holder's views are released.
        MessageAllListAdapter.ItemViewHolder target = this.target;
        if (target == null)
        {
            throw new IllegalStateException("Bindings already cleared.");
        }

        // Cleared first so a second unbind fails the null check above.
        this.target = null;

        target.itemCheckbox = null;
        target.itemIconNormal = null;
        target.itemIconGroup = null;
        target.itemIcon050 = null;
        target.itemIconSafety = null;
        target.itemIconNameLayout = null;
        target.itemIconName = null;
        target.itemTitle = null;
        target.itemDate = null;
        target.itemBody = null;
    }
}
