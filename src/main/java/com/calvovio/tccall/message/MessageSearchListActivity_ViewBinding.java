/*
 * Connects the search activity's view fields to the views in its layout and releases them again.
 * The one-argument constructor uses the window's decor view as the root to search, so
 * setContentView must already have run, and each lookup requires the view to exist with the
 * expected type. unbind nulls the fields and the stored target, so a second call throws
 * IllegalStateException.
 */
package com.calvovio.tccall.message;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calvovio.tccall.R;

/**
 * 메시지 검색창
 */
public class MessageSearchListActivity_ViewBinding implements Unbinder
{
    private MessageSearchListActivity target;

    /**
     * 생성자
     *
     * @param target
     */
    public MessageSearchListActivity_ViewBinding(MessageSearchListActivity target)
    {
        // The decor view holds the content installed by setContentView, so every bound ID is
        // looked up inside it.
        this(target, target.getWindow().getDecorView());
    }

    /**
     * 생성자
     *
     * @param target
     * @param source
     */
    public MessageSearchListActivity_ViewBinding(MessageSearchListActivity target, View source)
    {
        this.target = target;

        target.mTopMenuNormalBack = Utils.findRequiredViewAsType(source, R.id.top_menu_normal_back, "field 'mTopMenuNormalBack'", ImageButton.class);
        target.mTopMenuNormalSearch = Utils.findRequiredViewAsType(source, R.id.top_menu_normal_search, "field 'mTopMenuNormalSearch'", EditText.class);
        target.mTopMenuNormalClear = Utils.findRequiredViewAsType(source, R.id.top_menu_normal_clear, "field 'mTopMenuNormalClear'", ImageButton.class);
        target.mMessageSearchListRecyclerView = Utils.findRequiredViewAsType(source, R.id.message_search_recycler_view, "field 'mMessageSearchListRecyclerView'", RecyclerView.class);
    }

    @Override
    public void unbind()
    {
        MessageSearchListActivity target = this.target;
        if (target == null)
        {
            throw new IllegalStateException("Bindings already cleared.");
        }

        // Clearing the target first makes the null check above reject any later call.
        this.target = null;

        target.mTopMenuNormalBack = null;
        target.mTopMenuNormalSearch = null;
        target.mTopMenuNormalClear = null;
        target.mMessageSearchListRecyclerView = null;
    }
}
