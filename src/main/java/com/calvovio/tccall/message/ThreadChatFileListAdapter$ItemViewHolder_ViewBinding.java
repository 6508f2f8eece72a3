/*
 * Binds a file-list row holder's image and delete icon by id from the row view, and fails with an
 * exception if either one is missing or of another class. Unbind nulls both fields again.
 */
package com.calvovio.tccall.message;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calvovio.tccall.R;

public class ThreadChatFileListAdapter$ItemViewHolder_ViewBinding implements Unbinder {
  private ThreadChatFileListAdapter.ItemViewHolder target;

  public ThreadChatFileListAdapter$ItemViewHolder_ViewBinding(
      ThreadChatFileListAdapter.ItemViewHolder target, View source) {
    this.target = target;

    target.itemImage = Utils.findRequiredViewAsType(source, R.id.item_image, "field 'itemImage'", ImageView.class);
    target.itemDelete = Utils.findRequiredViewAsType(source, R.id.item_delete, "field 'itemDelete'", ImageView.class);
  }

  @Override
  public void unbind() {
    ThreadChatFileListAdapter.ItemViewHolder target = this.target;
    // Unbinding twice throws, because the first call already cleared the holder reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.itemImage = null;
    target.itemDelete = null;
  }
}
