/*
 * Shows one stored message, chosen by the "id" extra: a header for the sender, the subject and
 * body, up to five attachment thumbnails and the date. onCreate checks the extras, inflates and
 * binds the layout and wires the buttons. onStart checks the forced-close flag and member auth,
 * reloads the row from MessageDb, marks it read once and fills the views. The static target name
 * and number written in onStart are what showCallMappingService hands to DialPadActivity, whose
 * result returns through onActivityResult. Deleting removes the message, updates its chat and
 * posts a MSG_DELETE event before closing.
 */
package com.calvovio.tccall.message;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.emoji2.bundled.BundledEmojiCompatConfig;
import androidx.emoji2.text.EmojiCompat;
import androidx.emoji2.widget.EmojiTextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.orhanobut.logger.Logger;
import com.squareup.picasso.Picasso;
import com.calvovio.tccall.NewMainActivity;
import com.calvovio.tccall.R;
import com.calvovio.tccall.libs.MsgBox;
import com.calvovio.tccall.message.data.BusEvent;
import com.calvovio.tccall.message.data.BusEventType;
import com.calvovio.tccall.message.data.MessageAttachment;
import com.calvovio.tccall.message.data.MessageHistory;
import com.calvovio.tccall.message.libs.MessageDb;
import com.calvovio.tccall.message.libs.MessageModule;
import com.calvovio.tccall.models.MappingCallData;
import com.calvovio.tccall.tnms.DialPadActivity;

import java.text.SimpleDateFormat;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MessageDetailActivity extends AppCompatActivity {
	private Context mContext;

	/**
	 * Intent extra key for the message row id; onCreate closes the screen unless it is present and
	 * at least 1.
	 */
	public static final String ID = "id";

	@BindView(R.id.top_menu_normal_back)
	ImageButton mTopMenuNormalBack;
	@BindView(R.id.top_menu_normal_icon_normal)
	ImageView mTopMenuNormalIconNormal;
	@BindView(R.id.top_menu_normal_icon_050)
	ImageView mTopMenuNormalIcon050;
	@BindView(R.id.top_menu_normal_icon_safety)
	ImageView mTopMenuNormalIconSafety;
	@BindView(R.id.top_menu_normal_icon_name_layout)
	FrameLayout mTopMenuNormalIconNameLayout;
	@BindView(R.id.top_menu_normal_icon_name)
	TextView mTopMenuNormalIconName;
	@BindView(R.id.top_menu_normal_info)
	TextView mTopMenuNormalInfo;
	@BindView(R.id.top_menu_normal_phone_number)
	TextView mTopMenuNormalPhoneNumber;

	@BindView(R.id.top_menu_normal_call)
	ImageButton mTopMenuNormalCall;
	@BindView(R.id.top_menu_normal_delete)
	ImageButton mTopMenuNormalDelete;

	@BindView(R.id.item_subject_layout)
	LinearLayout mItemSubjectLayout;
	@BindView(R.id.item_subject)
	EmojiTextView mItemSubject;
	@BindView(R.id.item_body)
	EmojiTextView mItemBody;
	@BindView(R.id.item_image_1)
	ImageView mItemImage1;
	@BindView(R.id.item_image_2)
	ImageView mItemImage2;
	@BindView(R.id.item_image_3)
	ImageView mItemImage3;
	@BindView(R.id.item_image_4)
	ImageView mItemImage4;
	@BindView(R.id.item_image_5)
	ImageView mItemImage5;
	@BindView(R.id.item_date)
	TextView mItemDate;

	private long mId = 0;
	/**
	 * From the optional "chat_id" extra, 0 when absent; used only as the id carried by the
	 * MSG_DELETE event.
	 */
	private long mChatId = 0;
	/**
	 * format is given the message date as epoch milliseconds; the pattern prints month, day, hour
	 * and minute without leading zeros, so 9:05 shows hour 9 and minute 5.
	 */
	private final SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy년 M월 d일 H시 m분");
	/**
	 * Static, so every instance shares it: it holds the number from whichever detail screen last
	 * ran onStart, and showCallMappingService reads it from here rather than from mMessageHistory.
	 */
	public static String mTargetPhoneNumber = "";
	public static String mTargetName = "";
	private MessageDb mMessageDb;
	private MessageHistory mMessageHistory;
	private MessageModule mMessageModule;
	/**
	 * Set on the first successful load, so the read flag is written at most once per instance even
	 * though onStart runs again each time the screen returns.
	 */
	private boolean mIsReadUpdate = false;
	/**
	 * Five slots matching the five image views; filled in onStart and read at click time by the
	 * image listeners.
	 */
	private String[] mImageUriList;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = this;
		mMessageModule = MessageModule.getInstance(this);

		Intent intent = getIntent();
		if (intent.hasExtra(ID)) {
			mId = intent.getLongExtra(ID, 0);
		} else {
			Logger.e("필수 인수값이 없다! [ID]");
			finish();
			return;
		}
		if (intent.hasExtra("chat_id")) {
			mChatId = intent.getLongExtra("chat_id", 0);
		}

		// A missing id is also rejected here. Finishing before setContentView is enough, since
		// after finish() in onCreate Android skips onStart and goes to onDestroy, so the unbound
		// views are never touched.
		if (mId < 1) {
			Logger.e("필수 인수값이 1보다 작다! [ID]");
			finish();
			return;
		}

		setTitle(getString(R.string.title_activity_message_detail));
		setContentView(R.layout.activity_message_detail);

		// Set up before any EmojiTextView gets text in onStart, using fonts bundled in the app.
		EmojiCompat.init(new BundledEmojiCompatConfig(mContext));

		// Must follow setContentView, because the binding looks views up in the window's decor
		// view.
		ButterKnife.bind(this);

		// DB 객체 가져오기
		mMessageDb = MessageDb.getInstance(mContext);

		// 뷰 초기화
		initializeView();
	}

	@Override
	protected void onStart() {
		super.onStart();

		try {
			// When the static flag on MessageModule is set, the screen closes without loading; a
			// failing validateMemberAuth shows its message and closes on dismiss.
			if (MessageModule.mIsMessageForcedClose) {
				finish();
				return;
			}

			mMessageModule.validateMemberAuth();
		} catch (Exception e) {
			MsgBox.alert(mContext, e.getMessage(), (dialog, which) -> finish());
			return;
		}

		// try-with-resources closes the cursor on every path; a null cursor or empty result
		// becomes the not-found alert in the catch below.
		try (Cursor cursor = mMessageDb.getMessage(mId)) {
			if (cursor == null || !cursor.moveToFirst()) {
				throw new Exception(getString(R.string.msg_information_not_found));
			}

			mMessageHistory = mMessageDb.getCursorToMessageData(cursor);

			if (!mIsReadUpdate) {
				mIsReadUpdate = true;

				// Writes only when the stored read value is not 1, so an already read message
				// causes no DB update.
				if (mMessageHistory.getRead() != 1) {
					mMessageDb.setMessageRead(mMessageHistory, true);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			MsgBox.alert(mContext, getString(R.string.msg_information_not_found), (dialog, which) -> finish());
			return;
		}

		String phoneNumber = mMessageHistory.getPhoneNumber();
		String subject = mMessageHistory.getSubject();
		String body = mMessageHistory.getBody();
		String name = mMessageHistory.getName();
		String info = mMessageHistory.getInfo();
		long date = mMessageHistory.getDate();

		MessageDetailActivity.mTargetPhoneNumber = phoneNumber;
		MessageDetailActivity.mTargetName = name;
		String dateString = mDateFormat.format(date);

		// Safety numbers get their own icon and label and hide both the call button and the
		// number; otherwise the icon depends on which of info or name is non-empty, info checked
		// first.
		if (mMessageModule.isSafetyPhoneNumber(phoneNumber)) {
			String label = mMessageModule.getSafetySubject(phoneNumber);
			mTopMenuNormalIconNormal.setVisibility(View.GONE);
			mTopMenuNormalIcon050.setVisibility(View.GONE);
			mTopMenuNormalIconSafety.setVisibility(View.VISIBLE);
			mTopMenuNormalIconNameLayout.setVisibility(View.GONE);
			mTopMenuNormalCall.setVisibility(View.GONE);
			mTopMenuNormalInfo.setText(label);
			mTopMenuNormalInfo.setVisibility(View.VISIBLE);
			mTopMenuNormalPhoneNumber.setVisibility(View.GONE);
		} else {
			if (!TextUtils.isEmpty(info)) {
				mTopMenuNormalIconNormal.setVisibility(View.GONE);
				mTopMenuNormalIcon050.setVisibility(View.VISIBLE);
				mTopMenuNormalIconSafety.setVisibility(View.GONE);
				mTopMenuNormalIconNameLayout.setVisibility(View.GONE);

				name = info;
			} else if (!TextUtils.isEmpty(name)) {
				mTopMenuNormalIconNormal.setVisibility(View.GONE);
				mTopMenuNormalIcon050.setVisibility(View.GONE);
				mTopMenuNormalIconSafety.setVisibility(View.GONE);
				// First character as the avatar letter, e.g. "Kim" shows "K".
				mTopMenuNormalIconName.setText(name.substring(0, 1));
				mTopMenuNormalIconNameLayout.setVisibility(View.VISIBLE);
			} else {
				mTopMenuNormalIconNormal.setVisibility(View.VISIBLE);
				mTopMenuNormalIcon050.setVisibility(View.GONE);
				mTopMenuNormalIconSafety.setVisibility(View.GONE);
				mTopMenuNormalIconNameLayout.setVisibility(View.GONE);

				name = "";
			}

			// With no name the number is the only header line and is shown larger, 16 instead of
			// 12.
			if (TextUtils.isEmpty(name)) {
				mTopMenuNormalPhoneNumber.setTextSize(16);
			} else {
				mTopMenuNormalInfo.setText(name);
				mTopMenuNormalInfo.setVisibility(View.VISIBLE);
				mTopMenuNormalPhoneNumber.setTextSize(12);
			}


			if(TextUtils.isEmpty(phoneNumber)) {
				mTopMenuNormalCall.setVisibility(View.GONE);
				// Without a number there is nobody to call, so the call button is hidden and a
				// fixed placeholder is shown.
				phoneNumber = "[알수없는번호]";
			} else {
				phoneNumber = PhoneNumberUtils.formatNumber(phoneNumber);
			}

			mTopMenuNormalPhoneNumber.setText(phoneNumber);
		}
		
		List<MessageAttachment> attachments = mMessageHistory.getAttachments();
		// 이미지 뷰 클릭 시 사용할 첨부 URI (5번째 이후는 마지막 뷰에 표시된 것)
		mImageUriList = new String[5];
		// For 7 attachments, items 1 to 4 fill slots 0 to 3 and views 1 to 4; items 5, 6 and 7 all
		// write slot 4 and load into view 5, and since each new Picasso request into a view
		// replaces the earlier one, item 7 is both shown and opened on click. With no attachments
		// every view stays hidden.
		int attachItem = 1;
		for (MessageAttachment attachment : attachments) {
			mImageUriList[Math.min(attachItem, 5) - 1] = attachment.getMsgUri();
			if (attachItem == 1) {
				showImageView(mItemImage1, attachment.getMsgUri());
				mItemImage1.setVisibility(View.VISIBLE);
			} else if (attachItem == 2) {
				showImageView(mItemImage2, attachment.getMsgUri());
				mItemImage2.setVisibility(View.VISIBLE);
			} else if (attachItem == 3) {
				showImageView(mItemImage3, attachment.getMsgUri());
				mItemImage3.setVisibility(View.VISIBLE);
			} else if (attachItem == 4) {
				showImageView(mItemImage4, attachment.getMsgUri());
				mItemImage4.setVisibility(View.VISIBLE);
			} else {
				showImageView(mItemImage5, attachment.getMsgUri());
				mItemImage5.setVisibility(View.VISIBLE);
			}

			attachItem++;
		}

		// A subject equal to the literal "[제목없음]" counts as no subject and leaves the subject
		// layout hidden.
		if(!TextUtils.isEmpty(subject) && !subject.equals("[제목없음]")) {
			mItemSubject.setText(subject);
			mItemSubjectLayout.setVisibility(View.VISIBLE);
		}
		if(!TextUtils.isEmpty(body)) {
			mItemBody.setText(body);
			mItemBody.setVisibility(View.VISIBLE);
		}

		mItemDate.setText(dateString);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The request code used by showCallMappingService. When the call screen returns OK
		// with a non-empty req_url, that value is passed on to this screen's caller and this
		// screen closes.
		if(requestCode == NewMainActivity.REQ_CALL_MAPPING_SVC) {
			if(resultCode == android.app.Activity.RESULT_OK) {
				String reqUrl = data.getStringExtra("req_url");
				if(!TextUtils.isEmpty(reqUrl)) {
					Intent intent = new Intent();
					intent.putExtra("req_url", reqUrl);
					setResult(android.app.Activity.RESULT_OK, intent);
					finish();
				}
			}
		}
	}

	/**
	 * Called once from onCreate after binding; the listeners read mMessageHistory and
	 * mImageUriList only when clicked, after onStart has filled them.
	 */
	public void initializeView() {
		try {
			mTopMenuNormalBack.setOnClickListener(v -> finish());
			mTopMenuNormalCall.setOnClickListener(v -> showCallMappingService());
			mTopMenuNormalDelete.setOnClickListener(v -> {
				// When checkDefaultSmsPackage returns false, nothing is asked or deleted.
				if(!MessageModule.checkDefaultSmsPackage(mContext, "")) {
					return;
				}

				MsgBox.confirm(mContext, getString(R.string.label_delete), "정말 삭제 하시겠습니까?", (dialogInterface, which) -> {
					// Deletes the row, then calls setChatDelete, then refreshes the chat of the
					// message's own chat id; the event that follows carries mChatId from the
					// intent, which is 0 if that extra was absent.
					mMessageDb.setMessageDelete(mMessageHistory);
					mMessageDb.setChatDelete();
					mMessageDb.setChatContentUpdate(mMessageHistory.getChatId());

					EventBus.getDefault().post(new BusEvent(BusEventType.MSG_DELETE, mChatId, 0L));
					finish();
				});
			});
			mItemImage1.setOnClickListener(v -> showPhotoView(mImageUriList[0]));
			mItemImage2.setOnClickListener(v -> showPhotoView(mImageUriList[1]));
			mItemImage3.setOnClickListener(v -> showPhotoView(mImageUriList[2]));
			mItemImage4.setOnClickListener(v -> showPhotoView(mImageUriList[3]));
			mItemImage5.setOnClickListener(v -> showPhotoView(mImageUriList[4]));
		} catch (Exception e) {
			e.printStackTrace();
			MsgBox.showToast(mContext, mContext.getString(R.string.msg_err_unknown_n_retry));
			finish();
		}
	}

	private void showImageView(ImageView imageView, String uri) {
		try {
			// resize with centerInside fits the picture within 700x1050 keeping its aspect ratio,
			// e.g. 1400x1400 becomes 700x700; the wait drawable shows while loading, the alert
			// drawable on failure.
			Picasso.get()
					.load(uri)
					.placeholder(R.drawable.ic_wait128)
					.error(R.drawable.ic_alert128)
					.resize(700, 1050)
					.centerInside()
					.into(imageView);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * MessagePhotoActivity closes itself at once if this path is null or empty.
	 */
	public void showPhotoView(String photoPath) {
		Intent intent = new Intent(mContext, MessagePhotoActivity.class);
		intent.putExtra(MessagePhotoActivity.PHOTO_PATH, photoPath);
		mContext.startActivity(intent);
	}

	/**
	 * Uses the static target fields set in onStart; the result for this request code is handled in
	 * onActivityResult.
	 */
	public void showCallMappingService() {
		MappingCallData mappingCallData = new MappingCallData(MessageModule.mUserId, MessageDetailActivity.mTargetName, MessageDetailActivity.mTargetPhoneNumber);

		Intent intent = new Intent(mContext, DialPadActivity.class);
		intent.putExtra("call_data", mappingCallData);
		startActivityForResult(intent, NewMainActivity.REQ_CALL_MAPPING_SVC);
	}
}
