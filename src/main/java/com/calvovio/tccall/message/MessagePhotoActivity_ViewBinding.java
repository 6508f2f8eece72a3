/*
 * Binds MessagePhotoActivity's back button, download button and photo view to its fields, looking
 * each one up by resource id under a root view, and clears them again on unbind.
 */
package com.calvovio.tccall.message;

import android.view.View;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.github.chrisbanes.photoview.PhotoView;
import com.calvovio.tccall.R;

public class MessagePhotoActivity_ViewBinding implements Unbinder {
  private MessagePhotoActivity target;

  public MessagePhotoActivity_ViewBinding(MessagePhotoActivity target) {
    // Without an explicit root, the activity window's decor view is searched, so the content view
    // must already be set when this runs.
    this(target, target.getWindow().getDecorView());
  }

  public MessagePhotoActivity_ViewBinding(MessagePhotoActivity target, View source) {
    this.target = target;

    target.mTopMenuNormalBack = Utils.findRequiredViewAsType(source, R.id.top_menu_normal_back, "field 'mTopMenuNormalBack'", ImageButton.class);
    target.mTopMenuNormalDownload = Utils.findRequiredViewAsType(source, R.id.top_menu_normal_download, "field 'mTopMenuNormalDownload'", ImageButton.class);
    target.mPhotoView = Utils.findRequiredViewAsType(source, R.id.photo_view, "field 'mPhotoView'", PhotoView.class);
  }

  @Override
  public void unbind() {
    MessagePhotoActivity target = this.target;
    // A second unbind throws, because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTopMenuNormalBack = null;
    target.mTopMenuNormalDownload = null;
    target.mPhotoView = null;
  }
}
