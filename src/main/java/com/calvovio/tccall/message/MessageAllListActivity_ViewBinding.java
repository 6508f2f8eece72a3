/*
 * Fills the conversation-list screen's view fields on MessageAllListActivity by looking each one
 * up by id under a root view, and clears them again in unbind. Construction must come after the
 * activity's layout is in place, because every lookup is required and fails at once when an id is
 * missing. A binding is meant to be unbound exactly once: the target field doubles as the "still
 * bound" flag, and a second unbind throws.
 */
package com.calvovio.tccall.message;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calvovio.tccall.R;

/**
 * 메시지 관리자 (대화방 목록)
 */
public class MessageAllListActivity_ViewBinding implements Unbinder
{
    /**
     * Activity whose fields this binding fills; set to null by unbind, which is how a repeated
     * unbind is detected.
     */
    private MessageAllListActivity target;

    public MessageAllListActivity_ViewBinding(MessageAllListActivity target)
    {
        // Uses the window's decor view as the search root, so the activity's content view must
        // already be set or the first required lookup throws.
        this(target, target.getWindow().getDecorView());
    }

    /**
     * Every lookup below throws IllegalStateException if the id is absent from source or the view
     * there is not of the given class; the quoted field name is only used in that error message.
     */
    public MessageAllListActivity_ViewBinding(MessageAllListActivity target, View source)
    {
        this.target = target;

        target.mTopMenuNormalLayout = Utils.findRequiredViewAsType(source, R.id.top_menu_normal_layout, "field 'mTopMenuNormalLayout'", LinearLayout.class);
        target.mTopMenuNormalBack = Utils.findRequiredViewAsType(source, R.id.top_menu_normal_back, "field 'mTopMenuNormalBack'", ImageButton.class);
        target.mTopMenuNormalSearch = Utils.findRequiredViewAsType(source, R.id.top_menu_normal_search, "field 'mTopMenuNormalSearch'", ImageButton.class);
        target.mTopMenuNormalRecentCall = Utils.findRequiredViewAsType(source, R.id.top_menu_normal_recent_call, "field 'mTopMenuNormalRecentCall'", ImageButton.class);
        target.mTopMenuNormalDelete = Utils.findRequiredViewAsType(source, R.id.top_menu_normal_delete, "field 'mTopMenuNormalDelete'", ImageButton.class);
        target.mTopMenuCheckboxLayout = Utils.findRequiredViewAsType(source, R.id.top_menu_checkbox_layout, "field 'mTopMenuCheckboxLayout'", LinearLayout.class);
        target.mTopMenuCheckboxAllCheck = Utils.findRequiredViewAsType(source, R.id.top_menu_checkbox_all_check, "field 'mTopMenuCheckboxAllCheck'", CheckBox.class);
        target.mTopMenuCheckboxSelectedCount = Utils.findRequiredViewAsType(source, R.id.top_menu_checkbox_selected_count, "field 'mTopMenuCheckboxSelectedCount'", TextView.class);
        // The list, its empty-state text and the new-message button, followed by the bottom delete
        // bar with its submit and close buttons.
        target.mMessageAllListRecyclerView = Utils.findRequiredViewAsType(source, R.id.message_all_list_recycler_view, "field 'mMessageAllListRecyclerView'", RecyclerView.class);
        target.mMessageAllListEmpty = Utils.findRequiredViewAsType(source, R.id.message_all_list_empty, "field 'mMessageAllListEmpty'", TextView.class);
        target.mMessageAllListNew = Utils.findRequiredViewAsType(source, R.id.message_all_list_new, "field 'mMessageAllListNew'", ImageButton.class);
        target.mBottomBarDeleteLayout = Utils.findRequiredViewAsType(source, R.id.bottom_bar_delete_layout, "field 'mBottomBarDeleteLayout'", LinearLayout.class);
        target.mBottomBarDeleteSubmit = Utils.findRequiredViewAsType(source, R.id.bottom_bar_delete_submit, "field 'mBottomBarDeleteSubmit'", Button.class);
        target.mBottomBarDeleteClose = Utils.findRequiredViewAsType(source, R.id.bottom_bar_delete_close, "field 'mBottomBarDeleteClose'", Button.class);
    }

    @Override
    public void unbind()
    {
        // Read into a local first so the field can be cleared before the activity's views are
        // released.
        MessageAllListActivity target = this.target;
        if (target == null)
        {
            throw new IllegalStateException("Bindings already cleared.");
        }

        // Cleared before the views so that any later unbind call hits the null check and throws
        // instead of running twice.
        this.target = null;

        // After this the activity no longer references any bound view; any code touching these
        // fields after unbind gets null.
        target.mTopMenuNormalLayout = null;
        target.mTopMenuNormalBack = null;
        target.mTopMenuNormalSearch = null;
        target.mTopMenuNormalRecentCall = null;
        target.mTopMenuNormalDelete = null;
        target.mTopMenuCheckboxLayout = null;
        target.mTopMenuCheckboxAllCheck = null;
        target.mTopMenuCheckboxSelectedCount = null;
        target.mMessageAllListRecyclerView = null;
        target.mMessageAllListEmpty = null;
        target.mMessageAllListNew = null;
        target.mBottomBarDeleteLayout = null;
        target.mBottomBarDeleteSubmit = null;
        target.mBottomBarDeleteClose = null;
    }
}
