/*
 * Connects each view field of MessageDetailActivity to the view with the matching id in its
 * layout, and clears those fields again on unbind. All lookups happen once, in the constructor, so
 * the layout must already be set; MessageDetailActivity calls ButterKnife.bind right after
 * setContentView. The target reference is kept only so unbind can reach the fields.
 */
package com.calvovio.tccall.message;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.emoji2.widget.EmojiTextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calvovio.tccall.R;

public class MessageDetailActivity_ViewBinding implements Unbinder {
  private MessageDetailActivity target;

  /**
   * Searches the activity's window decor view, which holds the content set by setContentView.
   */
  public MessageDetailActivity_ViewBinding(MessageDetailActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * findRequiredViewAsType throws when an id is absent or its view has another type, and the
   * quoted field name goes into that error message, so a layout change that drops or retypes any
   * of these nineteen views fails here during onCreate instead of later at first use.
   */
  public MessageDetailActivity_ViewBinding(MessageDetailActivity target, View source) {
    this.target = target;

    target.mTopMenuNormalBack = Utils.findRequiredViewAsType(source, R.id.top_menu_normal_back, "field 'mTopMenuNormalBack'", ImageButton.class);
    target.mTopMenuNormalIconNormal = Utils.findRequiredViewAsType(source, R.id.top_menu_normal_icon_normal, "field 'mTopMenuNormalIconNormal'", ImageView.class);
    target.mTopMenuNormalIcon050 = Utils.findRequiredViewAsType(source, R.id.top_menu_normal_icon_050, "field 'mTopMenuNormalIcon050'", ImageView.class);
    target.mTopMenuNormalIconSafety = Utils.findRequiredViewAsType(source, R.id.top_menu_normal_icon_safety, "field 'mTopMenuNormalIconSafety'", ImageView.class);
    target.mTopMenuNormalIconNameLayout = Utils.findRequiredViewAsType(source, R.id.top_menu_normal_icon_name_layout, "field 'mTopMenuNormalIconNameLayout'", FrameLayout.class);
    target.mTopMenuNormalIconName = Utils.findRequiredViewAsType(source, R.id.top_menu_normal_icon_name, "field 'mTopMenuNormalIconName'", TextView.class);
    target.mTopMenuNormalInfo = Utils.findRequiredViewAsType(source, R.id.top_menu_normal_info, "field 'mTopMenuNormalInfo'", TextView.class);
    target.mTopMenuNormalPhoneNumber = Utils.findRequiredViewAsType(source, R.id.top_menu_normal_phone_number, "field 'mTopMenuNormalPhoneNumber'", TextView.class);
    target.mTopMenuNormalCall = Utils.findRequiredViewAsType(source, R.id.top_menu_normal_call, "field 'mTopMenuNormalCall'", ImageButton.class);
    target.mTopMenuNormalDelete = Utils.findRequiredViewAsType(source, R.id.top_menu_normal_delete, "field 'mTopMenuNormalDelete'", ImageButton.class);
    target.mItemSubjectLayout = Utils.findRequiredViewAsType(source, R.id.item_subject_layout, "field 'mItemSubjectLayout'", LinearLayout.class);
    target.mItemSubject = Utils.findRequiredViewAsType(source, R.id.item_subject, "field 'mItemSubject'", EmojiTextView.class);
    target.mItemBody = Utils.findRequiredViewAsType(source, R.id.item_body, "field 'mItemBody'", EmojiTextView.class);
    target.mItemImage1 = Utils.findRequiredViewAsType(source, R.id.item_image_1, "field 'mItemImage1'", ImageView.class);
    target.mItemImage2 = Utils.findRequiredViewAsType(source, R.id.item_image_2, "field 'mItemImage2'", ImageView.class);
    target.mItemImage3 = Utils.findRequiredViewAsType(source, R.id.item_image_3, "field 'mItemImage3'", ImageView.class);
    target.mItemImage4 = Utils.findRequiredViewAsType(source, R.id.item_image_4, "field 'mItemImage4'", ImageView.class);
    target.mItemImage5 = Utils.findRequiredViewAsType(source, R.id.item_image_5, "field 'mItemImage5'", ImageView.class);
    target.mItemDate = Utils.findRequiredViewAsType(source, R.id.item_date, "field 'mItemDate'", TextView.class);
  }

  @Override
  public void unbind() {
    // The target is read and cleared before the fields are nulled; a second call finds null and
    // throws, so each binding can be unbound only once.
    MessageDetailActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this the activity's view fields are null, so no listener or lifecycle code that
    // touches them may run afterwards.
    target.mTopMenuNormalBack = null;
    target.mTopMenuNormalIconNormal = null;
    target.mTopMenuNormalIcon050 = null;
    target.mTopMenuNormalIconSafety = null;
    target.mTopMenuNormalIconNameLayout = null;
    target.mTopMenuNormalIconName = null;
    target.mTopMenuNormalInfo = null;
    target.mTopMenuNormalPhoneNumber = null;
    target.mTopMenuNormalCall = null;
    target.mTopMenuNormalDelete = null;
    target.mItemSubjectLayout = null;
    target.mItemSubject = null;
    target.mItemBody = null;
    target.mItemImage1 = null;
    target.mItemImage2 = null;
    target.mItemImage3 = null;
    target.mItemImage4 = null;
    target.mItemImage5 = null;
    target.mItemDate = null;
  }
}
