/*
 * Fills the view fields of a ThreadActivity by looking each one up by id in a source view and
 * casting it to the field's declared type, then clears them again on unbind. The constructor that
 * takes only the activity uses the window's decor view as the source, so it has to run after the
 * activity's content view is set, or the first required lookup fails. Each lookup is required: a
 * missing id, or a view of another class, stops binding with an exception that quotes the field
 * description passed with it. The instance keeps the activity only until unbind, which clears
 * every field it set and refuses a second call.
 */
package com.calvovio.tccall.message;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.emoji2.widget.EmojiEditText;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calvovio.tccall.R;

public class ThreadActivity_ViewBinding implements Unbinder {
  /**
   * The activity whose fields were bound. Unbind sets it to null, and that null is the marker that
   * the bindings have already been cleared.
   */
  private ThreadActivity target;

  public ThreadActivity_ViewBinding(ThreadActivity target) {
    // Searches the whole window hierarchy from the decor view, so any view inside the content
    // layout can be found from this one root.
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Accepts any root view, so the same bindings work against a view other than the window, as long
   * as it contains every id below.
   */
  public ThreadActivity_ViewBinding(ThreadActivity target, View source) {
    this.target = target;

    // Lookups run in field order and stop at the first failure. The fields before it stay assigned
    // and the rest stay untouched. An exception here means the layout lacks one of these ids or
    // declares a different widget class for it.
    target.mTopMenuNormalLayout = Utils.findRequiredViewAsType(source, R.id.top_menu_normal_layout, "field 'mTopMenuNormalLayout'", LinearLayout.class);
    target.mTopMenuNormalBack = Utils.findRequiredViewAsType(source, R.id.top_menu_normal_back, "field 'mTopMenuNormalBack'", ImageButton.class);
    target.mTopMenuNormalIconNormal = Utils.findRequiredViewAsType(source, R.id.top_menu_normal_icon_normal, "field 'mTopMenuNormalIconNormal'", ImageView.class);
    target.mTopMenuNormalIconGroup = Utils.findRequiredViewAsType(source, R.id.top_menu_normal_icon_group, "field 'mTopMenuNormalIconGroup'", ImageView.class);
    target.mTopMenuNormalIcon050 = Utils.findRequiredViewAsType(source, R.id.top_menu_normal_icon_050, "field 'mTopMenuNormalIcon050'", ImageView.class);
    target.mTopMenuNormalIconSafety = Utils.findRequiredViewAsType(source, R.id.top_menu_normal_icon_safety, "field 'mTopMenuNormalIconSafety'", ImageView.class);
    target.mTopMenuNormalIconNameLayout = Utils.findRequiredViewAsType(source, R.id.top_menu_normal_icon_name_layout, "field 'mTopMenuNormalIconNameLayout'", FrameLayout.class);
    target.mTopMenuNormalIconName = Utils.findRequiredViewAsType(source, R.id.top_menu_normal_icon_name, "field 'mTopMenuNormalIconName'", TextView.class);
    target.mTopMenuNormalInfo = Utils.findRequiredViewAsType(source, R.id.top_menu_normal_info, "field 'mTopMenuNormalInfo'", TextView.class);
    target.mTopMenuNormalPhoneNumber = Utils.findRequiredViewAsType(source, R.id.top_menu_normal_phone_number, "field 'mTopMenuNormalPhoneNumber'", TextView.class);
    target.mTopMenuNormalCallBtn = Utils.findRequiredViewAsType(source, R.id.top_menu_normal_call, "field 'mTopMenuNormalCallBtn'", ImageButton.class);
    target.mTopMenuNormalDelete = Utils.findRequiredViewAsType(source, R.id.top_menu_normal_delete, "field 'mTopMenuNormalDelete'", ImageButton.class);
    target.mTopMenuCallParticipants = Utils.findRequiredViewAsType(source, R.id.top_menu_call_participants, "field 'mTopMenuCallParticipants'", ImageButton.class);
    // The checkbox container and the input container are bound together with the normal top bar,
    // whichever one is showing, so each must exist in the layout even while it is hidden.
    target.mTopMenuCheckboxLayout = Utils.findRequiredViewAsType(source, R.id.top_menu_checkbox_layout, "field 'mTopMenuCheckboxLayout'", LinearLayout.class);
    target.mTopMenuCheckboxAllCheck = Utils.findRequiredViewAsType(source, R.id.top_menu_checkbox_all_check, "field 'mTopMenuCheckboxAllCheck'", CheckBox.class);
    target.mTopMenuCheckboxSelectedCount = Utils.findRequiredViewAsType(source, R.id.top_menu_checkbox_selected_count, "field 'mTopMenuCheckboxSelectedCount'", TextView.class);
    target.mTopMenuInputLayout = Utils.findRequiredViewAsType(source, R.id.top_menu_input_layout, "field 'mTopMenuInputLayout'", LinearLayout.class);
    target.mTopMenuInputBack = Utils.findRequiredViewAsType(source, R.id.top_menu_input_back, "field 'mTopMenuInputBack'", ImageButton.class);
    target.mRecverLayout = Utils.findRequiredViewAsType(source, R.id.recver_layout, "field 'mRecverLayout'", ConstraintLayout.class);
    target.mRecverView = Utils.findRequiredViewAsType(source, R.id.recver_view, "field 'mRecverView'", RecyclerView.class);
    target.mAddRecverBtn = Utils.findRequiredViewAsType(source, R.id.top_menu_add_recver, "field 'mAddRecverBtn'", ImageButton.class);
    target.mPhoneBookOpenBtn = Utils.findRequiredViewAsType(source, R.id.top_menu_input_book_phone_number, "field 'mPhoneBookOpenBtn'", ImageButton.class);
    target.mMessageChatConversationListRecyclerView = Utils.findRequiredViewAsType(source, R.id.message_chat_conversation_recycler_view, "field 'mMessageChatConversationListRecyclerView'", RecyclerView.class);
    // The views from here down sit outside the top menu. The RecyclerViews are only looked up
    // here; nothing here gives them an adapter or layout manager.
    target.mBottomBarInputLayout = Utils.findRequiredViewAsType(source, R.id.bottom_bar_input_layout, "field 'mBottomBarInputLayout'", LinearLayout.class);
    target.mReplyNumber = Utils.findRequiredViewAsType(source, R.id.reply_number, "field 'mReplyNumber'", TextView.class);
    // The radio group and each of its four buttons are bound separately, so code can read the
    // checked id from the group or work on one button directly.
    target.mCallbackTypeRadioGroup = Utils.findRequiredViewAsType(source, R.id.callback_type_radio_group, "field 'mCallbackTypeRadioGroup'", RadioGroup.class);
    target.mCallbackTypeSafe = Utils.findRequiredViewAsType(source, R.id.callback_type_safe, "field 'mCallbackTypeSafe'", RadioButton.class);
    target.mCallbackTypeGrp = Utils.findRequiredViewAsType(source, R.id.callback_type_grp, "field 'mCallbackTypeGrp'", RadioButton.class);
    target.mCallbackTypePers = Utils.findRequiredViewAsType(source, R.id.callback_type_pers, "field 'mCallbackTypePers'", RadioButton.class);
    target.mCallbackTypeNormal = Utils.findRequiredViewAsType(source, R.id.callback_type_normal, "field 'mCallbackTypeNormal'", RadioButton.class);
    target.mMessageChatFileRecyclerView = Utils.findRequiredViewAsType(source, R.id.message_chat_file_recycler_view, "field 'mMessageChatFileRecyclerView'", RecyclerView.class);
    // Both inputs are cast to EmojiEditText, so the layout has to declare that class or a subclass
    // for these ids, not a plain EditText.
    target.mInputSubject = Utils.findRequiredViewAsType(source, R.id.input_subject, "field 'mInputSubject'", EmojiEditText.class);
    target.mInputBody = Utils.findRequiredViewAsType(source, R.id.input_body, "field 'mInputBody'", EmojiEditText.class);
    target.mMessageTypeLayout = Utils.findRequiredViewAsType(source, R.id.message_type_layout, "field 'mMessageTypeLayout'", LinearLayout.class);
    target.mMessageTypeView = Utils.findRequiredViewAsType(source, R.id.message_type_view, "field 'mMessageTypeView'", TextView.class);
    target.mMessageSubmit = Utils.findRequiredViewAsType(source, R.id.message_submit, "field 'mMessageSubmit'", ImageButton.class);
    target.mOptionsMenu = Utils.findRequiredViewAsType(source, R.id.options_menu, "field 'mOptionsMenu'", ImageButton.class);
    target.mOptionsMenuLayout = Utils.findRequiredViewAsType(source, R.id.options_menu_layout, "field 'mOptionsMenuLayout'", LinearLayout.class);
    target.mOptionsMenuSubject = Utils.findRequiredViewAsType(source, R.id.options_menu_subject, "field 'mOptionsMenuSubject'", ImageButton.class);
    target.mOptionsMenuAlbum = Utils.findRequiredViewAsType(source, R.id.options_menu_album, "field 'mOptionsMenuAlbum'", ImageButton.class);
    target.mOptionsMenuCamera = Utils.findRequiredViewAsType(source, R.id.options_menu_camera, "field 'mOptionsMenuCamera'", ImageButton.class);
    // The delete bar's container and both of its buttons are required as well, so they must be
    // present in the layout while the input bar is in use.
    target.mBottomBarDeleteLayout = Utils.findRequiredViewAsType(source, R.id.bottom_bar_delete_layout, "field 'mBottomBarDeleteLayout'", LinearLayout.class);
    target.mBottomBarDeleteSubmit = Utils.findRequiredViewAsType(source, R.id.bottom_bar_delete_submit, "field 'mBottomBarDeleteSubmit'", Button.class);
    target.mBottomBarDeleteClose = Utils.findRequiredViewAsType(source, R.id.bottom_bar_delete_close, "field 'mBottomBarDeleteClose'", Button.class);
  }

  @Override
  public void unbind() {
    // Copies the field into a local so the activity's fields can still be cleared after the
    // binding has dropped its own reference.
    ThreadActivity target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Dropping the reference first marks the binding as cleared for any later call.
    this.target = null;

    // Every field assigned in the constructor is nulled here in the same order, 44 in all, so the
    // activity holds no views after unbind. Any field added above needs a matching line here.
    target.mTopMenuNormalLayout = null;
    target.mTopMenuNormalBack = null;
    target.mTopMenuNormalIconNormal = null;
    target.mTopMenuNormalIconGroup = null;
    target.mTopMenuNormalIcon050 = null;
    target.mTopMenuNormalIconSafety = null;
    target.mTopMenuNormalIconNameLayout = null;
    target.mTopMenuNormalIconName = null;
    target.mTopMenuNormalInfo = null;
    target.mTopMenuNormalPhoneNumber = null;
    target.mTopMenuNormalCallBtn = null;
    target.mTopMenuNormalDelete = null;
    target.mTopMenuCallParticipants = null;
    target.mTopMenuCheckboxLayout = null;
    target.mTopMenuCheckboxAllCheck = null;
    target.mTopMenuCheckboxSelectedCount = null;
    target.mTopMenuInputLayout = null;
    target.mTopMenuInputBack = null;
    target.mRecverLayout = null;
    target.mRecverView = null;
    target.mAddRecverBtn = null;
    target.mPhoneBookOpenBtn = null;
    target.mMessageChatConversationListRecyclerView = null;
    target.mBottomBarInputLayout = null;
    target.mReplyNumber = null;
    target.mCallbackTypeRadioGroup = null;
    target.mCallbackTypeSafe = null;
    target.mCallbackTypeGrp = null;
    target.mCallbackTypePers = null;
    target.mCallbackTypeNormal = null;
    target.mMessageChatFileRecyclerView = null;
    target.mInputSubject = null;
    target.mInputBody = null;
    target.mMessageTypeLayout = null;
    target.mMessageTypeView = null;
    target.mMessageSubmit = null;
    target.mOptionsMenu = null;
    target.mOptionsMenuLayout = null;
    target.mOptionsMenuSubject = null;
    target.mOptionsMenuAlbum = null;
    target.mOptionsMenuCamera = null;
    target.mBottomBarDeleteLayout = null;
    target.mBottomBarDeleteSubmit = null;
    target.mBottomBarDeleteClose = null;
  }
}
