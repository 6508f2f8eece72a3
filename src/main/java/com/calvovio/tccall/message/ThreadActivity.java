/*
 * Shows one SMS or MMS conversation, or composes a new one. onCreate reads the intent,
 * initializeView wires the lists and buttons, and initializeLoader resolves the chat record on a
 * worker thread before loadMessagesAsync and refreshMessage fill ThreadListAdapter; mLoadedMaxDate
 * marks how far the list is loaded. Recipients live in PhoneNumbersViewModel, whose observer
 * recomputes the chat type and, when composing, mPhoneNumber and the recipient chips. sendMessage
 * goes through the device for the NORMAL callback type and through MessageApi otherwise. Most
 * EventBus events received between onStart and onStop reload the list, and worker threads post
 * back through runOnUiThread guarded by isValidActivity.
 */
package com.calvovio.tccall.message;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Telephony;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;
import androidx.emoji2.bundled.BundledEmojiCompatConfig;
import androidx.emoji2.text.EmojiCompat;
import androidx.emoji2.widget.EmojiEditText;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.klinker.android.send_message.Message;
import com.klinker.android.send_message.Settings;
import com.klinker.android.send_message.Transaction;
import com.orhanobut.logger.Logger;
import com.calvovio.tccall.Config;
import com.calvovio.tccall.Interface.PaginationCallback;
import com.calvovio.tccall.Interface.SmsRowSelector;
import com.calvovio.tccall.NewMainActivity;
import com.calvovio.tccall.R;
import com.calvovio.tccall.libs.BitmapHelper;
import com.calvovio.tccall.libs.FileUtils;
import com.calvovio.tccall.libs.MemberMgr;
import com.calvovio.tccall.libs.MsgBox;
import com.calvovio.tccall.libs.RegularExp;
import com.calvovio.tccall.libs.SharedPreferencesUtil;
import com.calvovio.tccall.libs.SimpleAsyncTask;
import com.calvovio.tccall.message.data.BusEvent;
import com.calvovio.tccall.message.data.BusEventType;
import com.calvovio.tccall.message.data.CallbackTypeEnum;
import com.calvovio.tccall.message.data.MessageAttachment;
import com.calvovio.tccall.message.data.MessageBookAddress;
import com.calvovio.tccall.message.data.MessageChat;
import com.calvovio.tccall.message.data.MessageContact;
import com.calvovio.tccall.message.data.MessageHistory;
import com.calvovio.tccall.message.data.Participant;
import com.calvovio.tccall.message.data.ResultCallback;
import com.calvovio.tccall.message.data.ResultCallbackData;
import com.calvovio.tccall.message.data.ResultCallbackList;
import com.calvovio.tccall.message.data.SmsRecver;
import com.calvovio.tccall.message.libs.ContactsHelper;
import com.calvovio.tccall.message.libs.ConversationHelper;
import com.calvovio.tccall.message.libs.MessageApi;
import com.calvovio.tccall.message.libs.MessageDb;
import com.calvovio.tccall.message.libs.MessageModule;
import com.calvovio.tccall.message.libs.WebMessageHelper;
import com.calvovio.tccall.message.receiver.SmsStatusDeliveredReceiver;
import com.calvovio.tccall.message.receiver.SmsStatusSentReceiver;
import com.calvovio.tccall.models.MappingCallData;
import com.calvovio.tccall.models.RequestObjectResult;
import com.calvovio.tccall.tnms.DialPadActivity;
import com.yarolegovich.lovelydialog.LovelyCustomDialog;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * PaginationCallback is implemented with an empty loadNextPage, so a paging request reaching this
 * screen does nothing; the conversation is loaded whole or incrementally by date instead.
 */
public class ThreadActivity extends AppCompatActivity implements PaginationCallback {

    /**
     * Intent extra keys. onCreate gives CHAT_ID priority when it is 1 or more, then THREAD_ID,
     * then PHONE_NUMBER; when IS_NEW_MESSAGE is true none of the three is read. openNewThread
     * reuses PHONE_NUMBER to open a one-to-one conversation.
     */
    public static final String SCROLL_TO_ID = "scroll_to_id";
    public static final String THREAD_ID = "thread_id";
    public static final String CHAT_ID = "chat_id";
    public static final String PHONE_NUMBER = "phone_number";
    public static final String IS_NEW_MESSAGE = "is_new_message";
    /**
     * Request codes for onActivityResult, matched there alongside those of MessageModule and
     * NewMainActivity.
     */
    private static final int REQ_PICK_FROM_ALBUM = 3;
    private static final int REQ_PICK_FROM_CAMERA = 4;
    /**
     * Preference key holding the name of the last chosen CallbackTypeEnum constant; the radio
     * group listener writes it and initializeLoader reads it back.
     */
    private static final String SHARED_MESSAGE_CALLBACK_TYPE = "callback_type";
    /**
     * Cap on attached images. The album and camera buttons refuse to open a picker at this count,
     * and sendMessage reads at most the first two adapter items as photoFile1 and photoFile2.
     */
    private static final int MAX_FILE_UPLOAD_COUNT = 2;

    private Context mContext;

    /**
     * Holds the recipient list. It is created through ViewModelProvider, so it survives a
     * configuration change of this screen, and its LiveData drives the observer registered in
     * onCreate.
     */
    private PhoneNumbersViewModel mPhoneNumbersViewModel;
    /**
     * The conversation record in MessageDb. It is null while composing until a stored conversation
     * is found or the first send creates one; several worker threads assign it.
     */
    private MessageChat mMessageChat;

    @BindView(R.id.input_subject)
    EmojiEditText mInputSubject;

    @BindView(R.id.input_body)
    EmojiEditText mInputBody;

    @BindView(R.id.message_submit)
    ImageButton mMessageSubmit;

    @BindView(R.id.options_menu)
    ImageButton mOptionsMenu;

    @BindView(R.id.options_menu_subject)
    ImageButton mOptionsMenuSubject;

    @BindView(R.id.options_menu_album)
    ImageButton mOptionsMenuAlbum;

    @BindView(R.id.options_menu_camera)
    ImageButton mOptionsMenuCamera;

    @BindView(R.id.options_menu_layout)
    LinearLayout mOptionsMenuLayout;

    @BindView(R.id.message_chat_conversation_recycler_view)
    RecyclerView mMessageChatConversationListRecyclerView;

    @BindView(R.id.message_chat_file_recycler_view)
    RecyclerView mMessageChatFileRecyclerView;

    @BindView(R.id.bottom_bar_input_layout)
    LinearLayout mBottomBarInputLayout;

    @BindView(R.id.bottom_bar_delete_layout)
    LinearLayout mBottomBarDeleteLayout;

    @BindView(R.id.top_menu_normal_layout)
    LinearLayout mTopMenuNormalLayout;


    @BindView(R.id.top_menu_checkbox_layout)
    LinearLayout mTopMenuCheckboxLayout;

    @BindView(R.id.top_menu_input_layout)
    LinearLayout mTopMenuInputLayout;


    @BindView(R.id.bottom_bar_delete_close)
    Button mBottomBarDeleteClose;

    @BindView(R.id.bottom_bar_delete_submit)
    Button mBottomBarDeleteSubmit;

    @BindView(R.id.top_menu_normal_icon_name_layout)
    FrameLayout mTopMenuNormalIconNameLayout;

    @BindView(R.id.top_menu_normal_icon_050)
    ImageView mTopMenuNormalIcon050;

    @BindView(R.id.top_menu_normal_icon_normal)
    ImageView mTopMenuNormalIconNormal;

    @BindView(R.id.top_menu_normal_icon_group)
    ImageView mTopMenuNormalIconGroup;

    @BindView(R.id.top_menu_normal_icon_safety)
    ImageView mTopMenuNormalIconSafety;

    @BindView(R.id.top_menu_normal_icon_name)
    TextView mTopMenuNormalIconName;

    @BindView(R.id.top_menu_normal_info)
    TextView mTopMenuNormalInfo;

    @BindView(R.id.top_menu_normal_phone_number)
    TextView mTopMenuNormalPhoneNumber;

    @BindView(R.id.top_menu_normal_call)
    ImageButton mTopMenuNormalCallBtn;

    @BindView(R.id.top_menu_call_participants)
    ImageButton mTopMenuCallParticipants;

    @BindView(R.id.top_menu_checkbox_all_check)
    CheckBox mTopMenuCheckboxAllCheck;

    @BindView(R.id.top_menu_input_back)
    ImageButton mTopMenuInputBack;

    @BindView(R.id.top_menu_add_recver)
    ImageButton mAddRecverBtn;

    @BindView(R.id.top_menu_normal_delete)
    ImageButton mTopMenuNormalDelete;

    @BindView(R.id.top_menu_normal_back)
    ImageButton mTopMenuNormalBack;

    @BindView(R.id.top_menu_checkbox_selected_count)
    TextView mTopMenuCheckboxSelectedCount;

    @BindView(R.id.top_menu_input_book_phone_number)
    ImageButton mPhoneBookOpenBtn;

    @BindView(R.id.callback_type_radio_group)
    RadioGroup mCallbackTypeRadioGroup;

    @BindView(R.id.callback_type_normal)
    RadioButton mCallbackTypeNormal;

    @BindView(R.id.callback_type_pers)
    RadioButton mCallbackTypePers;

    @BindView(R.id.callback_type_grp)
    RadioButton mCallbackTypeGrp;

    @BindView(R.id.callback_type_safe)
    RadioButton mCallbackTypeSafe;

    /**
     * Shows the sender number chosen through the callback-type radio group; setReplyNumber writes
     * it.
     */
    @BindView(R.id.reply_number)
    TextView mReplyNumber;

    /**
     * Recipient chips in compose mode, laid out by a FlexboxLayoutManager so they wrap into rows.
     */
    @BindView(R.id.recver_view)
    RecyclerView mRecverView;

    @BindView(R.id.recver_layout)
    ConstraintLayout mRecverLayout;

    @BindView(R.id.message_type_layout)
    LinearLayout mMessageTypeLayout;

    /**
     * Shows either the remaining EUC-KR byte count for an SMS or the word LMS or MMS, as computed
     * in getMessageType.
     */
    @BindView(R.id.message_type_view)
    TextView mMessageTypeView;

    private SharedPreferencesUtil mSharedPreferencesUtil;
    private ContactsHelper mContactsHelper;
    private Handler mMainHandler;
    private MessageDb mMessageDb;
    /**
     * Pending task on mMainHandler; onStop removes it when set and drops the reference.
     */
    private Runnable mSyncRunnable = null;
    /**
     * Loaded conversation rows. refreshMessage and loadStoredMessageListAsync write it from worker
     * threads and loadMessagesAsync from its completion step.
     */
    private ArrayList<MessageHistory> mMessageHistoryList = new ArrayList<>();

    /**
     * -1 until a chat is known. setChatId keeps it equal to MessageModule.ACTIVE_CHAT_ID, and
     * onDestroy sets both to 0. sendMessage refuses to send while it is below 1.
     */
    private long mChatId = -1;
    /**
     * Thread id in the Android message provider; 0 means none is known yet. A device send looks it
     * up through ConversationHelper when the chat record lacks it.
     */
    private long mThreadId = 0;
    /**
     * Recipient numbers as one comma-separated string. For an existing chat it comes from the chat
     * record; while composing the observer rebuilds it from the recipients.
     */
    private String mPhoneNumber = "";
    /**
     * Date of the last loaded row. -1 means nothing has loaded, so onResume does not refresh; 0
     * makes refreshMessage replace the whole list; a larger value makes it append the rows
     * returned for that date.
     */
    private long mLoadedMaxDate = -1;
    /**
     * True in compose mode. It turns false after the first successful send or when
     * loadStoredMessageListAsync finds a stored conversation for the typed recipients.
     */
    private boolean mIsNewMessage = true;
    /**
     * Set from MessageModule.isSafetyPhoneNumber for an existing chat; setTopMenuBarLayout then
     * prefers the safety header over the secure and person headers, though a group chat still
     * takes precedence.
     */
    private boolean mIsSafetyMessage = false;
    /**
     * Static, so the value is shared by every instance of this screen and outlives it;
     * initializeLoader resets it for a new message and overwrites it from the chat record.
     */
    public static boolean mIsSecurity = false;
    /**
     * Recomputed on each send: true only when the callback type is NORMAL, which sends through the
     * device instead of the web API.
     */
    private boolean mIsClientSend = true;
    /**
     * Name of a CallbackTypeEnum constant. getReplyNumber replaces an empty or unknown value with
     * SAFE.
     */
    private String mCallbackType = "";
    private ThreadRecverAdapter mRecverAdapter;
    private ThreadSmsRecverAdapter mSmsRecverAdapter;
    private ThreadListAdapter mThreadListAdapter;
    private ThreadChatFileListAdapter mThreadChatFileListAdapter;
    private ThreadParticipantsAdapter mParticipantsAdapter;
    /**
     * The add-recipient dialog opened by showInputRecverWindow; picking a suggestion dismisses it.
     */
    private Dialog mRecverInputDlg;
    /**
     * Temp file the camera app writes into. onActivityResult sets it back to null after every
     * result, so a stale file is never reused for a later capture.
     */
    private File mCameraFile = null;
    private int mPageNum = 1;
    private boolean mPageLoadable = true;
    public static boolean mIsDataChangedXXX = false;
    /**
     * Static and public, so shared by every instance: 0 or 1 recipients give the normal type, more
     * give the group type, and a loaded chat record overwrites it.
     */
    public static int mChatType;
    private String inputPhoneNumber = "";
    private MessageModule mMessageModule;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.mContext = this;
        mMessageModule = MessageModule.getInstance(mContext);

        // Handler on the main looper, used for delayed refresh events and the delayed recipient
        // search.
        mMainHandler = new Handler(Looper.getMainLooper());
        setTitle(getString(R.string.title_activity_message_chat_list));
        setContentView(R.layout.activity_message_chat);
        EmojiCompat.init(new BundledEmojiCompatConfig(this));
        // Binding must follow setContentView, because ButterKnife looks the annotated views up in
        // the inflated layout.
        ButterKnife.bind(this);

        mSharedPreferencesUtil = mMessageModule.getSharedPreferences();
        mMessageDb = MessageDb.getInstance(mContext);
        mContactsHelper = ContactsHelper.getInstance(mContext);

        Intent intent = getIntent();
        // A missing extra reads as false, so the screen opens an existing conversation unless the
        // caller asks for a new message.
        mIsNewMessage = intent.getBooleanExtra(IS_NEW_MESSAGE, false);

        if (!mIsNewMessage) {
            long paramChatId = intent.getLongExtra(CHAT_ID, -1);
            // A chat id below 1 falls back to the thread id, then the phone number; the chat
            // record itself is resolved later in initializeLoader.
            if (paramChatId < 1) {
                if (intent.hasExtra(THREAD_ID)) {
                    mThreadId = intent.getLongExtra(THREAD_ID, 0);
                } else if (intent.hasExtra(PHONE_NUMBER)) {
                    mPhoneNumber = mMessageModule.getPhoneNumberFilter(intent.getStringExtra(PHONE_NUMBER));
                }

                // Runs after both branches; when the thread id branch was taken, mPhoneNumber is
                // still the initial empty string.
                mPhoneNumber = mMessageModule.sortPhoneNumberString(mPhoneNumber);
                Log.e("threadId", String.valueOf(mThreadId));
            } else {
                setChatId(paramChatId);
            }
        }

        mPhoneNumbersViewModel = new ViewModelProvider(this).get(PhoneNumbersViewModel.class);
        // LiveData calls this on the main thread for each change of the recipient list while the
        // screen is active, and once with the current value when it becomes active.
        mPhoneNumbersViewModel.mLiveItems.observe(this, new Observer<ArrayList<Participant>>() {
            @Override
            public void onChanged(ArrayList<Participant> users) {
                int usersSize = users.size();
                // For example 0 or 1 recipients give the normal type and 3 give the group type;
                // the header code reads the static field afterwards.
                mChatType = (usersSize <= 1) ? MessageDb.MESSAGE_CHAT_TYPE_NORMAL : MessageDb.MESSAGE_CHAT_TYPE_GROUP;
                ArrayList<String> phoneNumberList = new ArrayList<>();
                for (Participant user : mPhoneNumbersViewModel.getList()) {
                    phoneNumberList.add(user.getPhoneNumber());
                }

                // Only compose mode rebuilds mPhoneNumber from the recipients; an existing chat
                // keeps the string from its record.
                if (mIsNewMessage) {
                    mPhoneNumber = TextUtils.join(",", phoneNumberList);
                    mPhoneNumber = mMessageModule.sortPhoneNumberString(mPhoneNumber);
                }

                if (mIsNewMessage) {
                    updateReceiverPhoneNumberList();

                    // The check runs on a worker thread, so mIsSecurity may turn true after this
                    // callback has returned.
                    if (!mIsSecurity) {
                        isDetectSecurityNumber(phoneNumberList);
                    }
                }
            }
        });

        // initializeView must run first: initializeLoader sets the reply radio buttons and may
        // start loadMessagesAsync, which fills the mThreadListAdapter created there.
        initializeView();
        initializeLoader();
    }

    /**
     * Sets the static mIsSecurity when any of the numbers is registered as a security number in
     * MessageDb. It returns at once when the chat record is marked secure (security 1) or the flag
     * is already set, and it never clears the flag. Unlike changeSecurityTopLayout it does not
     * redraw the header.
     */
    public void isDetectSecurityNumber(ArrayList<String> arrPhoneNumber) {
        if ((mMessageChat != null && mMessageChat.getSecurity() == 1) || mIsSecurity) {
            return;
        }

        // 백그라운드 스레드에서 보안 번호 여부 확인
        new Thread(() -> {
            for (String phoneNumber : arrPhoneNumber) {
                // Stops at the first match, so for three numbers where the first matches only one
                // lookup is made.
                if (mMessageDb.isSecurityPhoneNumber(phoneNumber)) {
                    mIsSecurity = true;
                    break;
                }
            }
        }).start();
    }

    /**
     * Like isDetectSecurityNumber, but it always ends by redrawing the header through
     * setTopMenuBarLayout: at once when the chat is already known to be secure, otherwise on the
     * main thread after the lookups finish.
     */
    public void changeSecurityTopLayout(ArrayList<String> arrPhoneNumber) {
        if ((mMessageChat != null && mMessageChat.getSecurity() == 1) || mIsSecurity) {
            setTopMenuBarLayout();
            return;
        }

        // 백그라운드 스레드에서 보안 번호 여부 확인
        new Thread(() -> {
            for (String phoneNumber : arrPhoneNumber) {
                if (mMessageDb.isSecurityPhoneNumber(phoneNumber)) {
                    mIsSecurity = true;
                    break;
                }
            }

            // The screen may be closing by the time the lookups end, hence the isValidActivity
            // guard.
            runOnUiThread(() -> {
                if (!isValidActivity())
                    return;

                setTopMenuBarLayout();
            });

        }).start();
    }

    /**
     * Turns a comma-separated number string into Participant records and appends them to the view
     * model on the main thread. Each entry is reduced with RegularExp.extractNumber and passed to
     * MessageDb.convertParticipant; entries giving null are dropped. An empty string calls back
     * false at once on the calling thread; a string yielding no participants calls back false with
     * an empty message.
     */
    private void appendParticipantsByPhoneStringAsync(String phoneNumbers, ResultCallback callback) {
        if (TextUtils.isEmpty(phoneNumbers)) {
            if (callback != null) {
                callback.onCallback(false, "전화번호가 누락되었습니다.");
            }
            return;
        }

        new Thread(() -> {
            ArrayList<Participant> list = new ArrayList<>();
            String[] numberList = phoneNumbers.split(",");
            for (String number : numberList) {
                Participant participant = mMessageDb.convertParticipant(RegularExp.extractNumber(number));
                if (participant != null) {
                    list.add(participant);
                }
            }

            String name = "";
            // The confirmation names only the first participant: its info text, else its name,
            // else its formatted number. For "A,B" where A has a name but no info, A's name is
            // used.
            if (list.size() > 0) {
                Participant participant = list.get(0);
                name = (!TextUtils.isEmpty(participant.getInfo()))
                        ? participant.getInfo()
                        : (!TextUtils.isEmpty(participant.getName()))
                        ? participant.getName()
                        : PhoneNumberUtils.formatNumber(participant.getPhoneNumber());
            }

            // Built even when no participant was found; then the name part is empty and the
            // message is not passed on.
            final String message = name + " 수신자로 등록되었습니다.";
            runOnUiThread(() -> {
                if (!isValidActivity())
                    return;

                if (list.size() == 0) {
                    if (callback != null) {
                        callback.onCallback(false, "");
                    }
                } else {
                    // Adding to the view model fires the onCreate observer, which refreshes the
                    // chips and, while composing, mPhoneNumber.
                    mPhoneNumbersViewModel.addList(list);

                    if (callback != null) {
                        callback.onCallback(true, message);
                    }
                }
            });

        }).start();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Registering here and unregistering in onStop limits EventBus delivery to the time the
        // screen is visible.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Without the default SMS role the screen closes with an error toast.
        if (!MessageModule.isDefaultSmsPackage(mContext)) {
            MsgBox.showErrorToast(mContext, "티처콜 문자모듈은 티처콜 앱을 기본 SMS앱으로 설정하셔야 이용가능합니다.");
            finish();
        }

        MessageDb.validateDatabase();

        // 보안 상, 접속자 권한 확인
        try {
            // A module-wide forced-close flag ends this screen before the member check.
            if (MessageModule.mIsMessageForcedClose) {
                finish();
                return;
            }

            // validateMemberAuth signals failure by throwing; the exception message is shown and
            // the screen closes when the dialog button is pressed.
            mMessageModule.validateMemberAuth();
        } catch (Exception ex) {
            MsgBox.alert(mContext, ex.getMessage(), (dialog, which) -> {
                finish();
            });

            return;
        }

        // Only an existing conversation that has completed a first load refreshes here, on a new
        // thread because refreshMessage queries the database directly. The first resume after
        // onCreate usually still finds mLoadedMaxDate at -1.
        if (!mIsNewMessage && mLoadedMaxDate >= 0) {
            new Thread(() -> {
                refreshMessage(mLoadedMaxDate);
            }).start();
        }
    }

    /**
     * Loads rows for mChatId with maxDate and merges them: maxDate 0 or below replaces the list, a
     * larger value appends. Callers run it off the main thread; the adapter update is posted to
     * the main thread. An empty result changes nothing, not even mLoadedMaxDate. An SQLException
     * is printed and ignored.
     */
    public void refreshMessage(long maxDate) {
        try (Cursor cursor = mMessageDb.getMessageChatList(mChatId, maxDate)) {
            final ArrayList<MessageHistory> messageHistoryList = mMessageDb.getCursorToMessageDataList(cursor);
            if (messageHistoryList.size() > 0) {
                if (maxDate <= 0) {
                    mMessageHistoryList = messageHistoryList;
                } else {
                    mMessageHistoryList.addAll(messageHistoryList);
                }

                runOnUiThread(() -> {
                    if (!isValidActivity())
                        return;

                    if (maxDate <= 0) {
                        mThreadListAdapter.setList(messageHistoryList);
                    } else {
                        mThreadListAdapter.addList(messageHistoryList);
                    }
                });

                // The last returned row's date becomes mLoadedMaxDate; for rows dated 10, 20 and
                // 30 the next incremental call passes 30.
                mLoadedMaxDate = messageHistoryList.get(messageHistoryList.size() - 1).getDate();
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * EventBus ASYNC mode delivers on a background thread, so the database work below runs off the
     * main thread. WEB_MSG_DOWNLOAD events are ignored.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEventBusMessage(BusEvent busEvent) {
        BusEventType eventType = busEvent.getEventType();
        if (eventType == BusEventType.WEB_MSG_DOWNLOAD) {
            return;
        }

        // Send-status events first copy the Android provider's conversation into the local
        // database: this thread when its id is known, otherwise all new conversations. Failures
        // are printed and the reload still happens.
        if (eventType == BusEventType.MSG_SENT_STAT_UPDATE
                || eventType == BusEventType.MSG_SENT_RESULT
                || eventType == BusEventType.MMS_SENT) {
            // 발송 결과 상태 업데이트를 위해 안드로이드 메시지 읽기 처리
            try {
                if (mThreadId > 0)
                    ConversationHelper.getInstance(mContext).transferConversation(mThreadId);
                else
                    ConversationHelper.getInstance(mContext).transferNewConversations();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // A status change can affect rows already shown, so these events reload the whole list
        // from 0; other events only append from mLoadedMaxDate.
        if (eventType == BusEventType.MSG_SENT_STAT_UPDATE
                || eventType == BusEventType.MSG_SENT_RESULT
                || eventType == BusEventType.MMS_SENT) {

            mLoadedMaxDate = 0;
            refreshMessage(0);
        } else {
            refreshMessage(mLoadedMaxDate);
        }
    }

    /**
     * Keeps the first message of each chat id in input order. For chat ids 3, 3, 5, 3 it returns
     * the first message of chat 3 and the message of chat 5. The List.contains check makes it
     * quadratic in the list size.
     */
    public ArrayList<MessageHistory> getMessageDataListFilter(ArrayList<MessageHistory> messageHistoryList) {
        List<Long> chatIds = new ArrayList<>();
        ArrayList<MessageHistory> list = new ArrayList<>();
        for (MessageHistory messageData : messageHistoryList) {
            long chatId = messageData.getChatId();
            if (!chatIds.contains(chatId)) {
                chatIds.add(chatId);
                list.add(messageData);
            }
        }

        return list;
    }

    @Override
    protected void onStop() {
        super.onStop();

        EventBus.getDefault().unregister(this);

        // The pending sync task is dropped so it cannot run while the screen is stopped.
        try {
            if (mSyncRunnable != null) {
                mMainHandler.removeCallbacks(mSyncRunnable);
                mSyncRunnable = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Resets both mChatId and the shared MessageModule.ACTIVE_CHAT_ID to 0.
        setChatId(0);

        // The view model outlives a configuration change (rotation), so the recipients are kept
        // for the recreated screen then.
        if (!isChangingConfigurations()) {
            mPhoneNumbersViewModel.clear();
        }
    }

    /**
     * With no recipients, the chip list is left as it is. The chips get a copy: clearing or
     * removing a chip must not change the recipients behind the view model's notice.
     */
    private void updateReceiverPhoneNumberList() {
        if (mPhoneNumbersViewModel.getCount() == 0)
            return;
        mRecverAdapter.setList(new ArrayList<>(mPhoneNumbersViewModel.getList()));
    }

    /**
     * Handles the album, camera, address book, message detail and dial pad results. Any exception
     * thrown while handling shows a retry toast, and mCameraFile is cleared after every result,
     * whichever branch ran.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            switch (requestCode) {
                case REQ_PICK_FROM_ALBUM:
                    if (resultCode == RESULT_OK) {
                        // The picked item is queried for its DATA column and each row becomes a
                        // File. A null Intent or cursor here throws and reaches the outer catch
                        // and its toast.
                        Uri uri = data.getData();
                        String[] proj = {MediaStore.Images.Media.DATA};
                        try (Cursor cursor = getContentResolver().query(uri, proj, null, null, null)) {
                            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                            if (cursor.moveToFirst()) {
                                ArrayList<File> files = new ArrayList<>();
                                do {
                                    files.add(new File(cursor.getString(columnIndex)));
                                } while (cursor.moveToNext());

                                if (files.size() > 0) {
                                    addFileList(files);
                                }
                            }
                        } catch (IllegalArgumentException ex) {
                            ex.printStackTrace();
                            MsgBox.showToast(mContext, "이미지 처리 오류! 다시 시도 해주세요.");
                        }
                    } else {
                        // A cancelled album pick schedules any leftover camera file for deletion
                        // when the VM exits, not now.
                        if (mCameraFile != null && mCameraFile.exists()) {
                            mCameraFile.deleteOnExit();
                        }
                    }

                    // The attachments may have changed, so the type label is recalculated.
                    getMessageType();

                    break;
                case REQ_PICK_FROM_CAMERA:
                    if (resultCode == RESULT_OK) {
                        try {
                            // The new photo goes to MessageModule.setScanFile before it is
                            // attached; a failure there skips attaching and shows a toast.
                            mMessageModule.setScanFile(mCameraFile);

                            ArrayList<File> files = new ArrayList<>();
                            files.add(mCameraFile);
                            addFileList(files);
                        } catch (Exception e) {
                            e.printStackTrace();
                            MsgBox.showToast(mContext, "이미지 처리 오류! 다시 시도 해주세요.");
                        }
                    } else {
                        // The capture was cancelled: the empty file made for it goes now.
                        if (mCameraFile != null && mCameraFile.exists()) {
                            mCameraFile.delete();
                        }
                    }

                    getMessageType();

                    break;
                case MessageModule.REQ_OPEN_MESSAGE_BOOK:
                    if (resultCode == RESULT_OK) {
                        // Address-book picks apply only while composing; the result carries an
                        // ArrayList of MessageBookAddress under "phoneNumberList".
                        if (mIsNewMessage) {
                            addParticipantsFromPhoneBookWindow((ArrayList<MessageBookAddress>) data.getExtras().get("phoneNumberList"));
                        }
                    }
                    break;
                case MessageModule.REQ_OPEN_MESSAGE_DETAIL:
                    // The detail screen may have deleted its message: onResume reloads the list.
                    if (mLoadedMaxDate > 0) mLoadedMaxDate = 0;
                // Message detail and the dial pad share this handling. A returned
                // "req_url" is passed up to this screen's caller and the screen closes; otherwise
                // the list is redrawn.
                case NewMainActivity.REQ_CALL_MAPPING_SVC:
                    if (resultCode == RESULT_OK) {
                        String msgUrl = data.getStringExtra("req_url");
                        if (!TextUtils.isEmpty(msgUrl)) {
                            Intent intent = new Intent();
                            intent.putExtra("req_url", msgUrl);
                            setResult(RESULT_OK, intent);
                            finish();
                            return;
                        }
                    }

                    // No URL came back, so the rows are redrawn from the adapter's current data.
                    mThreadListAdapter.notifyDataSetChanged();

                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            MsgBox.showToast(mContext, "처리 오류! 다시 시도 해주세요.");
        }

        mCameraFile = null;
    }

    public void initializeView() {
        // Tapping a chip removes it from the chips and from the view model. The view model change
        // fires the observer, which rebuilds the chips from its list unless no recipient is left.
        mRecverAdapter = new ThreadRecverAdapter(mContext, new SmsRowSelector() {
            @Override
            public void doSelect(View v, int position) {
                Participant participant = mRecverAdapter.getItem(position);
                mRecverAdapter.removeItem(position);
                mPhoneNumbersViewModel.remove(participant);
            }
        });
        FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(mContext);
        layoutManager.setFlexDirection(FlexDirection.ROW);
        layoutManager.setJustifyContent(JustifyContent.FLEX_START);
        mRecverView.setLayoutManager(layoutManager);
        mRecverView.setAdapter(mRecverAdapter);


        try {
            // Row clicks are dispatched on the clicked view's id; any other id opens the message
            // detail screen.
            mThreadListAdapter = new ThreadListAdapter(mContext, mMessageChatConversationListRecyclerView, mMessageDb, (v, position) -> {
                MessageHistory messageHistory = mThreadListAdapter.getItem(position);

                switch (v.getId()) {
                    case R.id.item_checkbox:
                        // The checkbox state is copied into the row and the header count is
                        // recomputed from the adapter.
                        messageHistory.setSelected(((CheckBox) v).isChecked());
                        viewSelectedCount(mThreadListAdapter.getSelectedCount());
                        break;
                    case R.id.item_failure_btn:
                        String failureResultCode = messageHistory.getFailureCode();
                        if (!TextUtils.isEmpty(failureResultCode)) {
                            // Each comma-separated entry is "number:code", as the resend dialogs read it.
                            String[] codes = TextUtils.split(failureResultCode, ",");

                            ArrayList<String> list = new ArrayList<>();
                            for (String code : codes) {
                                // For "01012345678:3,01099998888:5" the alert lists the result
                                // text for code 3, then for code 5; the number part is not shown
                                // in this alert.
                                list.add(mMessageModule.getMessageRsltString(Integer.parseInt(code.split(":")[1])));
                            }

                            MsgBox.alert(mContext, "전송 실패 정보", TextUtils.join("\n", list));
                        }

                        break;

                    case R.id.item_group_resend:
                        confirmMessageGroupResend(position, messageHistory);
                        break;

                    case R.id.item_resend_or_delete:
                        confirmMessageResendOrDelete(position, messageHistory);
                        break;

                    default:
                        openMessageDetail(messageHistory.getId());
                }
            });
            mMessageChatConversationListRecyclerView.setAdapter(mThreadListAdapter);
            LinearLayoutManager conversationLayoutManager = new LinearLayoutManager(this);
            // Stacking from the end keeps the last rows, the newest loaded ones, in view when the
            // list opens.
            conversationLayoutManager.setStackFromEnd(true);
            mMessageChatConversationListRecyclerView.setLayoutManager(conversationLayoutManager);

            // Tapping an image opens the full-size preview; delete removes the attachment and
            // recalculates the type label.
            mThreadChatFileListAdapter = new ThreadChatFileListAdapter(mContext, (v, position) -> {
                switch (v.getId()) {
                    case R.id.item_image:
                        File file = mThreadChatFileListAdapter.getItem(position);
                        showPhotoView(file);
                        break;
                    case R.id.item_delete:
                        mThreadChatFileListAdapter.removeItem(position);
                        getMessageType();
                        break;
                }
            });

            mMessageChatFileRecyclerView.setAdapter(mThreadChatFileListAdapter);
            mMessageChatFileRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

            mTopMenuNormalBack.setOnClickListener(view -> {
                finish();
            });

            mTopMenuNormalCallBtn.setOnClickListener(view -> {
                showCallMappingService();
            });

            mTopMenuCallParticipants.setOnClickListener(view -> {
                showParticipantsWindow();
            });

            mTopMenuNormalDelete.setOnClickListener(view -> {
                // checkDefaultSmsPackage returns false without the default SMS role, and delete
                // mode is then not entered.
                if (!MessageModule.checkDefaultSmsPackage(mContext, "")) {
                    return;
                }

                mThreadListAdapter.showCheckbox(true);
                setTopMenuViewType("checkbox");
                viewBottomBar("delete");
            });

            mTopMenuCheckboxAllCheck.setOnClickListener(view -> {
                boolean checked = ((CheckBox) view).isChecked();
                mThreadListAdapter.setSelectAll(checked);
                viewSelectedCount(mThreadListAdapter.getSelectedCount());
            });

            mBottomBarDeleteSubmit.setOnClickListener(view -> {
                ArrayList<MessageHistory> list = mThreadListAdapter.getSelectedList();
                if (list.size() > 0) {
                    MsgBox.confirm(mContext, getString(R.string.label_delete), "정말 삭제 하시겠습니까?", (dialog, which) -> {
                        // The selected rows are deleted, then setChatDelete and
                        // setChatContentUpdate refresh the chat records, before the adapter drops
                        // the same rows and MSG_DELETE is broadcast. Deleting the last row closes
                        // the screen.
                        mMessageDb.setMessageDelete(list);
                        mMessageDb.setChatDelete();
                        mMessageDb.setChatContentUpdate(mChatId);

                        mThreadListAdapter.setSelectedDelete();
                        mThreadListAdapter.showCheckbox(false);
                        setTopMenuViewType("normal");
                        viewBottomBar("input");
                        viewSelectedCount(0);

                        MessageModule.sendRefreshEvent(BusEventType.MSG_DELETE, mChatId, 0);

                        if (mThreadListAdapter.getItemCount() == 0) {
                            finish();
                        }
                    });
                } else {
                    MsgBox.showToast(mContext, "하나 이상 선택하세요.");
                }
            });

            mBottomBarDeleteClose.setOnClickListener(view -> {
                // Leaving delete mode also clears every selection, so nothing carries over into
                // the next delete.
                mThreadListAdapter.showCheckbox(false);
                setTopMenuViewType("normal");
                viewBottomBar("input");
                mThreadListAdapter.setSelectAll(false);
                viewSelectedCount(0);
            });

            mTopMenuInputBack.setOnClickListener(view -> {
                finish();
            });

            mInputSubject.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable s) {
                    getMessageType();
                }

                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {

                }
            });

            mInputBody.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable s) {
                    getMessageType();
                }

                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {

                }

                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                    // In compose mode every keystroke either warns that no recipient is set or
                    // asks loadStoredMessageListAsync to look for a stored conversation with the
                    // current recipients; that call returns at once when a chat is already known.
                    if (mIsNewMessage) {
                        if (mPhoneNumbersViewModel.getCount() == 0) {
                            MsgBox.showWarningToast(mContext, "받는 사람의 전화번호를 입력해주세요.");
                        } else {
                            loadStoredMessageListAsync();
                        }
                    }
                }
            });

            // 주소록 불러오기
            mPhoneBookOpenBtn.setOnClickListener(view -> {
                // The address book opens only while composing; its result arrives under
                // REQ_OPEN_MESSAGE_BOOK.
                if (mIsNewMessage)
                    openMessageBookTab();
            });

            // 수신자 추가
            mAddRecverBtn.setOnClickListener(view -> {
                showInputRecverWindow();
            });

            // 메시지 전송
            mMessageSubmit.setOnClickListener(view -> {
                sendMessage();
            });

            // 회신번호 설정
            mCallbackTypeRadioGroup.setOnCheckedChangeListener((group, checkedId) -> {
                setReplyNumber(checkedId);
                // The choice is persisted so the next screen starts with the same callback type.
                mSharedPreferencesUtil.setString(SHARED_MESSAGE_CALLBACK_TYPE, mCallbackType);
            });

            mOptionsMenu.setOnClickListener(v -> {
                mOptionsMenuLayout.setVisibility(mOptionsMenuLayout.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
            });

            mOptionsMenuSubject.setOnClickListener(v -> {
                // Hiding the subject also clears it, so a hidden subject is never sent.
                if (mInputSubject.getVisibility() == View.GONE) {
                    mInputSubject.setVisibility(View.VISIBLE);
                } else {
                    mInputSubject.setText("");
                    mInputSubject.setVisibility(View.GONE);
                }

                mOptionsMenuLayout.setVisibility(View.GONE);
            });

            mOptionsMenuAlbum.setOnClickListener(v -> {
                // With two attachments already present the picker is not opened and the limit is
                // shown instead.
                if (mThreadChatFileListAdapter.getItemCount() >= MAX_FILE_UPLOAD_COUNT) {
                    MsgBox.alert(mContext, String.format(getString(R.string.msg_max_file_upload_count), MAX_FILE_UPLOAD_COUNT));
                    return;
                }

                mOptionsMenuLayout.setVisibility(View.GONE);
                openAlbum();
            });

            mOptionsMenuCamera.setOnClickListener(v -> {
                if (mThreadChatFileListAdapter.getItemCount() >= MAX_FILE_UPLOAD_COUNT) {
                    MsgBox.alert(mContext, String.format(getString(R.string.msg_max_file_upload_count), MAX_FILE_UPLOAD_COUNT));
                    return;
                }

                mOptionsMenuLayout.setVisibility(View.GONE);
                openCamera();
            });
        } catch (Exception ex) {
            // Any failure while wiring the views closes the screen after a toast.
            ex.printStackTrace();
            MsgBox.showToast(mContext, mContext.getString(R.string.msg_err_unknown_n_retry));
            finish();
        }
    }

    /**
     * Checks the member session, restores the reply number choice, then either prepares compose
     * mode or resolves the existing chat on a worker thread. The lookup order is chat id, then
     * thread id through getChatAndNew, then phone number through findAndroidStoredMessages. A
     * found chat fills the chat fields, marks its messages read and, on the main thread, draws the
     * header and loads messages; if none is found an error dialog closes the screen. Auth failures
     * reach the catch and close it too.
     */
    private void initializeLoader() {
        try {
            mMessageModule.validateMemberAuth();
            if (MemberMgr.getInstance(mContext).getMember() == null) {
                throw new Exception(mContext.getString(R.string.msg_relogin_required));
            }

            // 회신번호 셋팅
            if (TextUtils.isEmpty(MessageModule.mMbSmsCallbackNumber)
                    || MessageModule.mMbSmsCallbackNumber.startsWith("050")) {
                // The personal callback option is hidden when the member has no SMS callback
                // number or it starts with 050.
                mCallbackTypePers.setVisibility(View.GONE);
            } else {
                mCallbackTypePers.setVisibility(View.VISIBLE);
            }

            mCallbackType = mSharedPreferencesUtil.getString(SHARED_MESSAGE_CALLBACK_TYPE);
            // setReplyNumber falls back to SAFE when the saved value is empty or not an enum name.
            setReplyNumber(mCallbackType);

            if (mIsNewMessage) {
                // The shared flag may still hold an earlier screen's secure chat.
                mIsSecurity = false;
                setTopMenuViewType("Input");
            } else {
                // The recipients are rebuilt from the chat record below, so any the view model
                // still holds are dropped first.
                mPhoneNumbersViewModel.clear();

                new Thread(() -> {
                    if (mChatId > 0) {
                        mMessageChat = getMessageChat(mChatId);
                    } else {
                        if (mThreadId > 0) {
                            mMessageChat = mMessageDb.getChatAndNew(mPhoneNumber, mThreadId, false);
                        } else if (!TextUtils.isEmpty(mPhoneNumber)) {
                            mMessageChat = findAndroidStoredMessages(mPhoneNumber);
                        }
                    }

                    if (mMessageChat != null) {
                        // The record's security mark overrides the static flag before the header
                        // is drawn.
                        mIsSecurity = (mMessageChat.getSecurity() == 1);

                        mPhoneNumber = mMessageChat.getPhoneNumber();
                        // Starts its own thread and fills the view model later, which in turn
                        // fires the observer.
                        appendParticipantsByPhoneStringAsync(mPhoneNumber, null);

                        setChatId(mMessageChat.getId());
                        mThreadId = mMessageChat.getThreadId();
                        mChatType = mMessageChat.getType();
                        mIsSafetyMessage = mMessageModule.isSafetyPhoneNumber(mPhoneNumber);

                        // Opening the conversation marks its messages read in MessageDb.
                        mMessageDb.setMessageRead(mChatId, true);

                        runOnUiThread(() -> {
                            if (!isValidActivity())
                                return;

                            setTopMenuViewType("Normal");

                            setTopMenuBarLayout();
                            loadMessagesAsync();

                            String phoneNumberString = mMessageChat.getPhoneNumber();
                            String[] phoneNumberList = TextUtils.split(phoneNumberString, ",");
                            // Rechecks the record's numbers for security and redraws the header
                            // again once that finishes.
                            changeSecurityTopLayout(new ArrayList<String>(Arrays.asList(phoneNumberList)));
                        });
                    } else {
                        runOnUiThread(() -> {
                            if (!isValidActivity())
                                return;

                            MsgBox.error(mContext, "문자 마스터 정보를 찾을 수 없습니다.", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            });
                        });
                    }
                }).start();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            MsgBox.error(mContext, "문자내용을 불러오는데 실패했습니다. \n (*" + ex.getMessage() + ")", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
        }
    }

    /**
     * Keeps mChatId and the static MessageModule.ACTIVE_CHAT_ID equal; every chat id change in
     * this class goes through here.
     */
    public void setChatId(long chatId) {
        MessageModule.ACTIVE_CHAT_ID = chatId;
        mChatId = chatId;
    }

    /**
     * Reads one chat row by id, or returns null when the id is not positive or no row matches. The
     * query binds mChatId while the argument only gates the lookup; its one caller passes mChatId.
     */
    private MessageChat getMessageChat(long chatId) {
        MessageChat messageChat = null;

        if (chatId > 0) {
            String selection = "_id = ?";
            String[] selectionArgs = {String.valueOf(mChatId)};

            try (Cursor cursor = mMessageDb.getChatSelect(selection, selectionArgs)) {
                if (cursor != null && cursor.moveToFirst()) {
                    messageChat = mMessageDb.getCursorToMessageChat(cursor);
                }
            }
        }

        return messageChat;
    }

    /**
     * Loads the conversation from the current mLoadedMaxDate behind a progress dialog. A null
     * result, from an SQLException, shows an error that closes the screen. Afterwards
     * mLoadedMaxDate is 0 for an empty conversation or the last row's date, which lets onResume
     * refresh from then on.
     */
    private void loadMessagesAsync() {
        new SimpleAsyncTask<ArrayList<MessageHistory>>(mContext, "로딩중입니다.") {
            @Override
            protected ArrayList<MessageHistory> doInBackground(Void... params) {
                try {
                    try (Cursor cursor = mMessageDb.getMessageChatList(mChatId, mLoadedMaxDate)) {
                        return mMessageDb.getCursorToMessageDataList(cursor);
                    }
                } catch (SQLException ex) {
                    ex.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(final ArrayList<MessageHistory> messageHistoryList) {
                super.onPostExecute(messageHistoryList);

                if (messageHistoryList == null) {
                    MsgBox.error(mContext, "문자내역을 가져오는데 실패했습니다.", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
                    return;
                }

                mLoadedMaxDate = 0;
                if (messageHistoryList != null && messageHistoryList.size() > 0) {
                    mMessageHistoryList = messageHistoryList;
                    mThreadListAdapter.setList(mMessageHistoryList);
                    if (mMessageHistoryList.size() > 0) {
                        mLoadedMaxDate = mMessageHistoryList.get(mMessageHistoryList.size() - 1).getDate();
                    }
                }
            }
        }.execute();
    }

    /**
     * Finds or creates the chat for a number string and copies its Android conversation into the
     * local database. A stored chat that already has a thread id is returned as is. Otherwise the
     * thread id is looked up; a missing chat is created with it, an existing one gets it saved.
     * When the chat then has a thread id the conversation is transferred, with failures printed.
     * It blocks, so callers run it on worker threads.
     */
    private MessageChat findAndroidStoredMessages(String phoneNumber) {
        // 대화방을 찾을 수 없을 경우, 스레드 아이디를 이용하여 안드로이드 문자에서 가져온다.
        MessageChat messageChat = mMessageDb.getMessageChat(phoneNumber);
        if (messageChat != null) {
            if (messageChat.getThreadId() > 0) {
                return messageChat;
            }
        }

        // Only a value above 0 is treated as a thread id below.
        long threadId = ConversationHelper.getInstance(mContext).findThreadId(phoneNumber);
        if (messageChat == null) {
            messageChat = mMessageDb.getChatAndNew(phoneNumber, threadId, false);
        } else if (threadId > 0) {
            messageChat.setThreadId(threadId);
            mMessageDb.setChatUpdate(messageChat);
        }

        if (messageChat.getThreadId() > 0) {
            try {
                ConversationHelper.getInstance(mContext).transferConversation(threadId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return messageChat;
    }

    /**
     * Worker-thread variant that reports through the callback on that worker thread. When no
     * thread id above 0 is found the callback is not called; a transfer failure calls it with
     * false and null.
     */
    private void findAndroidStoredMessagesAsync(String phoneNumber, ResultCallbackData<MessageChat> callback) {
        // 대화방을 찾을 수 없을 경우, 스레드 아이디를 이용하여 안드로이드 문자에서 가져온다.
        new Thread(() -> {
            MessageChat messageChat = mMessageDb.getMessageChat(phoneNumber);
            if (mMessageChat != null) {
                callback.onCallback(true, messageChat);
                return;
            }

            long threadId = ConversationHelper.getInstance(mContext).findThreadId(phoneNumber);
            if (threadId <= 0) {
                return;
            }

            try {
                ConversationHelper.getInstance(mContext).transferConversation(threadId);
                MessageChat chat = mMessageDb.getChatAndNew(mPhoneNumber, mThreadId, false);
                callback.onCallback(true, chat);
            } catch (Exception e) {
                callback.onCallback(false, null);
                e.printStackTrace();
            }

        }).start();
    }

    /**
     * Looks for a stored conversation with the recipients being typed to, only while composing and
     * before any chat is known. When findAndroidStoredMessages returns a chat, the whole
     * conversation is loaded, compose mode ends and the normal header is shown.
     */
    private void loadStoredMessageListAsync() {
        // 대화방을 찾을 수 없을 경우, 스레드 아이디를 이용하여 안드로이드 문자에서 가져온다.
        if (mChatId > 0) return;
        if (!mIsNewMessage) return;
        if (mMessageChat != null) return;

        new Thread(() -> {
            // findAndroidStoredMessages blocks on database and provider work, hence the worker
            // thread.
            mMessageChat = findAndroidStoredMessages(mPhoneNumber);
            if (mMessageChat == null)
                return;

            setChatId(mMessageChat.getId());
            mThreadId = mMessageChat.getThreadId();

            try (Cursor cursor = mMessageDb.getMessageChatList(mChatId)) {
                mMessageHistoryList = mMessageDb.getCursorToMessageDataList(cursor);
            } catch (SQLException e) {
                e.printStackTrace();
            }

            runOnUiThread(() -> {
                if (!isValidActivity())
                    return;

                // Finding a stored conversation ends compose mode, so later keystrokes stop
                // triggering this lookup.
                mIsNewMessage = false;
                mThreadListAdapter.setList(mMessageHistoryList);
                if (mMessageHistoryList.size() > 0) {
                    // mLoadedMaxDate continues from the last row, so later refreshes append.
                    mLoadedMaxDate = mMessageHistoryList.get(mMessageHistoryList.size() - 1).getDate();
                }

                setTopMenuViewType("Normal");

                setTopMenuBarLayout();
            });

        }).start();
    }

    /**
     * Builds a header title from device contacts: the first number with a contact name gives that
     * name plus the count of the other numbers, else the first number formatted. For three numbers
     * where only the second has a contact named Kim the title is "Kim외 2명".
     */
    public String getGroupMessageTitle(String[] phoneNumbers) {
        String subject = "";
        String name = "";

        for (String phoneNumber : phoneNumbers) {
            name = ContactsHelper.getInstance(mContext).getNameFromPhoneNumber(phoneNumber);
            if (!TextUtils.isEmpty(name)) {
                break;
            }
        }

        if (!TextUtils.isEmpty(name)) {
            subject = name + "외 " + String.valueOf(phoneNumbers.length - 1) + "명";
        }

        if (TextUtils.isEmpty(subject)) {
            subject = PhoneNumberUtils.formatNumber(phoneNumbers[0]) + "외 " + String.valueOf(phoneNumbers.length - 1) + "명";
        }


        return subject;
    }

    /**
     * Same shape as getGroupMessageTitle, but the name comes from the app's own address book in
     * MessageDb, combined by getMessageInfo from the two name fields of the first number found
     * there.
     */
    public String getGroupMessageTitleForSecurity(String[] phoneNumbers) {
        String subject = "";
        MessageBookAddress messageBookAddressData = null;

        for (String phoneNumber : phoneNumbers) {
            messageBookAddressData = mMessageDb.getMessageBookAddress(phoneNumber);
            if (messageBookAddressData != null)
                break;
        }

        if (messageBookAddressData != null) {
            subject = mMessageModule.getMessageInfo(messageBookAddressData.getBg_name(), messageBookAddressData.getBk_name()) + "외 " + String.valueOf(phoneNumbers.length - 1) + "명";
        }

        if (TextUtils.isEmpty(subject)) {
            subject = PhoneNumberUtils.formatNumber(phoneNumbers[0]) + "외 " + String.valueOf(phoneNumbers.length - 1) + "명";
        }


        return subject;
    }

    /**
     * Group header. The group icon differs for secure chats, the title is computed on a worker
     * thread because it queries contacts or MessageDb, and the call button and single number line
     * are hidden.
     */
    private void setGroupView(boolean bIsSecurity) {
        mTopMenuNormalIconNormal.setVisibility(View.GONE);
        mTopMenuNormalIconGroup.setVisibility(View.VISIBLE);

        if(bIsSecurity) {
            mTopMenuNormalIconGroup.setImageResource(R.drawable.ic_row_teachercall_group144);
        } else {
            mTopMenuNormalIconGroup.setImageResource(R.drawable.ic_chat_group);
        }
        mTopMenuNormalIcon050.setVisibility(View.GONE);
        mTopMenuNormalIconSafety.setVisibility(View.GONE);
        mTopMenuNormalIconNameLayout.setVisibility(View.GONE);

        new Thread(() -> {
            final String typeTitle;
            if( bIsSecurity ) {
                typeTitle = getGroupMessageTitleForSecurity(mPhoneNumber.split(","));
            } else {
                typeTitle = getGroupMessageTitle(mPhoneNumber.split(","));
            }

            runOnUiThread(() -> {
                if (!isValidActivity())
                    return;

                mTopMenuNormalInfo.setText(typeTitle);

            });
        }).start();

        // These run before the worker thread's title arrives, so the info line is visible with its
        // earlier text until then.
        mTopMenuNormalCallBtn.setVisibility(View.GONE);
        mTopMenuNormalInfo.setVisibility(View.VISIBLE);
        mTopMenuNormalPhoneNumber.setVisibility(View.GONE);
    }

    /**
     * Safety header built synchronously from getSafetySubject; the call button and number line are
     * hidden.
     */
    private void setViewTypeSafety() {
        String subject = mMessageModule.getSafetySubject(mPhoneNumber);

        mTopMenuNormalIconNormal.setVisibility(View.GONE);
        mTopMenuNormalIconGroup.setVisibility(View.GONE);
        mTopMenuNormalIcon050.setVisibility(View.GONE);
        mTopMenuNormalIconSafety.setVisibility(View.VISIBLE);
        mTopMenuNormalIconNameLayout.setVisibility(View.GONE);

        mTopMenuNormalCallBtn.setVisibility(View.GONE);
        mTopMenuNormalInfo.setText(subject);
        mTopMenuNormalInfo.setVisibility(View.VISIBLE);
        mTopMenuNormalPhoneNumber.setVisibility(View.GONE);
    }

    /**
     * Secure one-to-one header with the 050 icon. The address-book name is fetched on a worker
     * thread; with a name the name line shows and the number shrinks to 12, without one the number
     * alone shows at 16.
     */
    private void setViewTypeSecurity() {
        mTopMenuNormalIconNormal.setVisibility(View.GONE);
        mTopMenuNormalIconGroup.setVisibility(View.GONE);
        mTopMenuNormalIcon050.setVisibility(View.VISIBLE);
        mTopMenuNormalIconSafety.setVisibility(View.GONE);
        mTopMenuNormalIconNameLayout.setVisibility(View.GONE);

        new Thread(() -> {
            MessageBookAddress addressData = mMessageDb.getMessageBookAddress(mPhoneNumber);

            final String name;
            if (addressData != null) {
                name = mMessageModule.getMessageInfo(addressData.getBg_name(), addressData.getBk_name());
            } else {
                name = "";
            }

            runOnUiThread(() -> {
                if (!isValidActivity())
                    return;

                if (TextUtils.isEmpty(name)) {
                    mTopMenuNormalPhoneNumber.setTextSize(16);
                } else {
                    mTopMenuNormalInfo.setVisibility(View.VISIBLE);
                    mTopMenuNormalPhoneNumber.setTextSize(12);
                    mTopMenuNormalInfo.setText(name);
                }

                mTopMenuNormalPhoneNumber.setText(PhoneNumberUtils.formatNumber(mPhoneNumber));
            });

        }).start();
    }

    /**
     * One-to-one header from device contacts, fetched on a worker thread. A contact photo is
     * loaded into the icon; without a photo but with a name, the icon is replaced by the name's
     * first character, so "Lee" shows "L". Name and number sizing follow the same 12 and 16 rule
     * as the secure header.
     */
    private void setViewTypePerson() {
        mTopMenuNormalIconNormal.setVisibility(View.VISIBLE);
        mTopMenuNormalIconGroup.setVisibility(View.GONE);
        mTopMenuNormalIcon050.setVisibility(View.GONE);
        mTopMenuNormalIconSafety.setVisibility(View.GONE);
        mTopMenuNormalIconNameLayout.setVisibility(View.GONE);

        new Thread(() -> {
            final String name = ContactsHelper.getInstance(mContext).getNameFromPhoneNumber(mPhoneNumber);
            final String thumbnailUri = ContactsHelper.getInstance(mContext).getPhotoUriFromPhoneNumber(mPhoneNumber);

            runOnUiThread(() -> {
                if (!isValidActivity())
                    return;


                if (!TextUtils.isEmpty(thumbnailUri)) {
                    ContactsHelper.getInstance(mContext).loadContactImage(mContext, thumbnailUri, mTopMenuNormalIconNormal);
                } else {
                    if (!TextUtils.isEmpty(name)) {
                        mTopMenuNormalIconNormal.setVisibility(View.GONE);
                        mTopMenuNormalIconName.setText(name.substring(0, 1));
                        mTopMenuNormalIconNameLayout.setVisibility(View.VISIBLE);
                    }
                }

                if (TextUtils.isEmpty(name)) {
                    mTopMenuNormalPhoneNumber.setTextSize(16);
                } else {
                    mTopMenuNormalInfo.setVisibility(View.VISIBLE);
                    mTopMenuNormalPhoneNumber.setTextSize(12);
                    mTopMenuNormalInfo.setText(name);
                }

                mTopMenuNormalPhoneNumber.setText(PhoneNumberUtils.formatNumber(mPhoneNumber));
            });

        }).start();
    }

    /**
     * Resets the icons to the plain person icon, then picks a header: group first, then safety,
     * then secure, else the contact header. A group chat therefore never gets the safety or secure
     * one-to-one header.
     */
    private void setTopMenuBarLayout() {
        mTopMenuNormalIconNormal.setVisibility(View.VISIBLE);
        mTopMenuNormalIconGroup.setVisibility(View.GONE);
        mTopMenuNormalIcon050.setVisibility(View.GONE);
        mTopMenuNormalIconSafety.setVisibility(View.GONE);
        mTopMenuNormalIconNameLayout.setVisibility(View.GONE);

        if (mChatType == MessageDb.MESSAGE_CHAT_TYPE_GROUP) {
            setGroupView(mIsSecurity);
        } else if (mIsSafetyMessage) {
            setViewTypeSafety();
        } else {
            if(mIsSecurity) {
                setViewTypeSecurity();
            } else {
                setViewTypePerson();
            }
        }
    }

    /**
     * Returns "sms", "lms" or "mms" and updates the size label. Any attachment makes it MMS.
     * Otherwise the body is measured in EUC-KR bytes against 90: above that the type is LMS, else
     * the label shows remaining/limit. With an empty body and no attachment the label is hidden
     * and "sms" is returned.
     */
    private String getMessageType() {
        String messageType = "sms";
        try {
            String strBody = mInputBody.getText().toString().trim();
            int fileCount = mThreadChatFileListAdapter.getItemCount();

            if (TextUtils.isEmpty(strBody) && fileCount == 0) {
                mMessageTypeLayout.setVisibility(View.GONE);
            } else {
                String strSubject = mInputSubject.getText().toString().trim();
                int limitSize = 90;

                String byteMessage;
                if (fileCount > 0) {
                    messageType = "mms";
                    byteMessage = messageType.toUpperCase();
                } else {
                    // EUC-KR uses two bytes per Hangul syllable and one per ASCII character, so a
                    // body of two Hangul syllables shows 86/90 and 91 ASCII characters switch to
                    // LMS.
                    int bodySize = strBody.getBytes("euc-kr").length;
                    if (bodySize > limitSize) {
                        messageType = "lms";
                        byteMessage = messageType.toUpperCase();
                    } else {
                        byteMessage = (limitSize - bodySize) + "/" + limitSize;
                    }
                }

                mMessageTypeView.setText(byteMessage);
                mMessageTypeLayout.setVisibility(View.VISIBLE);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return messageType;
    }

    /**
     * Maps mCallbackType to the sender number held in MessageModule and checks the matching radio
     * button. GRP uses mMg2, PERS the member callback number, NORMAL the member phone, and SAFE or
     * anything unknown uses mUserId.
     */
    private String getReplyNumber() {
        String replyNumber = "";
        CallbackTypeEnum replyType;
        try {
            // valueOf throws IllegalArgumentException for an empty or unknown name such as ""; the
            // type then becomes SAFE and is written back.
            replyType = CallbackTypeEnum.valueOf(mCallbackType);
        } catch (IllegalArgumentException ex) {
            replyType = CallbackTypeEnum.SAFE;
            mCallbackType = replyType.name();
        }

        switch (replyType) {
            case GRP:
                replyNumber = MessageModule.mMg2;
                // Checking a button that was not checked fires the radio group listener, which
                // re-enters setReplyNumber and saves the type; the button is checked by then, so
                // the nested call does not fire it again.
                mCallbackTypeGrp.setChecked(true);
                break;
            case PERS:
                replyNumber = MessageModule.mMbSmsCallbackNumber;
                mCallbackTypePers.setChecked(true);
                break;
            case NORMAL:
                replyNumber = MessageModule.mMbHp;
                mCallbackTypeNormal.setChecked(true);
                break;
            default:
                replyNumber = MessageModule.mUserId;
                mCallbackTypeSafe.setChecked(true);
                break;
        }

        return replyNumber;
    }

    /**
     * Maps a radio button id to a callback type; any other id, including -1 when the group has no
     * selection, gives SAFE.
     */
    private void setReplyNumber(int id) {
        CallbackTypeEnum replyType;
        switch (id) {
            case R.id.callback_type_grp:
                replyType = CallbackTypeEnum.GRP;
                break;
            case R.id.callback_type_pers:
                replyType = CallbackTypeEnum.PERS;
                break;
            case R.id.callback_type_normal:
                replyType = CallbackTypeEnum.NORMAL;
                break;
            default:
                replyType = CallbackTypeEnum.SAFE;
                break;
        }

        setReplyNumber(replyType.name());
    }

    private void setReplyNumber(String callbackType) {

        if (TextUtils.isEmpty(mCallbackType)) {
            mCallbackType = CallbackTypeEnum.SAFE.name();
        } else {
            mCallbackType = callbackType;
        }

        String replyNumber = getReplyNumber();
        // An empty number leaves the label blank; otherwise it shows the prefix followed by the
        // formatted number.
        replyNumber = TextUtils.isEmpty(replyNumber) ? "" : "발신:" + PhoneNumberUtils.formatNumber(replyNumber);
        mReplyNumber.setText(replyNumber);
    }

    /**
     * Validates and sends the typed message. The channel and recipient format follow the callback
     * type, and the web channel refuses recipients starting with 050. It stops with a toast when
     * there is no target, nothing to send, or no chat id. A new conversation gets its chat record
     * once, at the first send. Success clears the inputs and ends compose mode; failure shows the
     * thrown message.
     */
    private void sendMessage() {
        try {
            String subject = mInputSubject.getText().toString().trim();
            String body = mInputBody.getText().toString().trim();
            String phoneNumberTo;

            mIsClientSend = mCallbackType.equals(CallbackTypeEnum.NORMAL.name());
            if (mIsClientSend) {
                // Device send: numbers joined by spaces, e.g. "01011112222 01033334444".
                phoneNumberTo = getPhoneNumberToSendListClientFormat();
            } else {
                // 웹 전송인 경우, 050 번호에 대하여 전송 불가
                for (Participant participant : mPhoneNumbersViewModel.getList()) {
                    String prefix = "050";
                    String number = participant.getPhoneNumber();
                    if (!TextUtils.isEmpty(number) && number.startsWith(prefix)) {
                        // 수신번호에 050번호가 포함된 경우 전송불가 안내 출력
                        MsgBox.showToast(mContext, getString(R.string.msg_message_cannot_send_to_050_number));
                        return;
                    }
                }

                // Web send: "h" followed by name:number entries joined by commas.
                phoneNumberTo = getPhoneNumberToSendListApiFormat();
            }

            if (TextUtils.isEmpty(phoneNumberTo)) {
                MsgBox.showToast(mContext, "대상 전화번호가 없습니다.");
                return;
            }

            String messageType;
            File photoFile1;
            File photoFile2;

            int fileCount = mThreadChatFileListAdapter.getItemCount();

            if (TextUtils.isEmpty(body) && fileCount == 0) {
                MsgBox.showToast(mContext, "전송할 메시지를 입력하세요.");
                return;
            }

            // 새 메시지인 경우 대화방을 한 번만 생성
            if (mIsNewMessage && mMessageChat == null) {
                String phoneNumbers = TextUtils.join(",", mPhoneNumbersViewModel.getPhoneNumberList());
                mMessageChat = generateMessageChat(phoneNumbers);
                if (mMessageChat != null) {
                    setChatId(mMessageChat.getId());
                    mThreadId = mMessageChat.getThreadId();
                }
            }

            // Also reached when generateMessageChat returned null after an SQLException.
            if (mChatId < 1) {
                MsgBox.showToast(mContext, "대화키 생성에 실패하였습니다. 앱을 종료 후 재시도하세요.");
                return;
            }

            // Only the first two attachments are read, matching MAX_FILE_UPLOAD_COUNT.
            photoFile1 = (fileCount > 0) ? mThreadChatFileListAdapter.getItem(0) : null;
            photoFile2 = (fileCount > 1) ? mThreadChatFileListAdapter.getItem(1) : null;

            // Recomputed at send time so the type matches the current body and attachments.
            messageType = getMessageType();

            new SimpleAsyncTask<Boolean>(mContext, "전송중입니다.") {
                String errorMsg = "";

                @Override
                protected Boolean doInBackground(Void... params) {
                    try {
                        if (mIsClientSend) {
                            // A reserve date of 0 means send now.
                            return sendMessageByAndroidSync(messageType, phoneNumberTo, subject, body, photoFile1, photoFile2, 0);
                        } else {
                            return sendMessageByWebSync(messageType, phoneNumberTo, subject, body, photoFile1, photoFile2, 0, false, false, mCallbackType);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        this.errorMsg = ex.getMessage();
                        return false;
                    }
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    super.onPostExecute(result);

                    if (!result) {
                        MsgBox.error(mContext, this.errorMsg);
                        return;
                    }

                    if (result) {
                        mInputSubject.setText("");
                        mInputBody.setText("");
                        mThreadChatFileListAdapter.clear();
                        getMessageType();
                    }

                    // The first send turns the compose screen into a normal conversation view.
                    if (mIsNewMessage) {
                        mRecverAdapter.clear();
                        mIsNewMessage = false;
                        setTopMenuBarLayout();
                        setTopMenuViewType("Normal");
                    }
                }
            }.execute();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sends through the web API synchronously, so it must run off the main thread. It throws when
     * there is no response, the HTTP call fails, or the server reports result_stat false with its
     * own message; these reach sendMessage's error dialog. On success it reads wr_no, file_path,
     * send_timestamp and msg_key, pulls sent web messages down at once, and posts WEB_MSG_SENT 300
     * ms later.
     */
    private boolean sendMessageByWebSync(String messageType
            , String to
            , String subject
            , String message
            , File photoFile1
            , File photoFile2
            , long reserveDate
            , boolean insertGroup
            , boolean allianceChat
            , String callbackType) throws Exception {

        MessageApi messageApi = new MessageApi(mContext);
        Response<RequestObjectResult> response = messageApi.getMessageSendSetApiSync(messageType
                , to
                , subject
                , message
                , photoFile1
                , photoFile2
                , reserveDate
                , insertGroup
                , allianceChat
                , callbackType);

        if (response == null || !response.isSuccessful())
            throw new Exception("인터넷이 가능한지 확인해주세요.");

        RequestObjectResult messageResult = response.body();
        if (!messageResult.isResult_stat()) {
            throw new Exception(messageResult.getResult_msg());
        }

        HashMap<String, String> map = messageResult.getResult_obj();
        String wrNoParam = map.get("wr_no");
        String filePathParam = map.get("file_path");
        String sendTimestampParam = map.get("send_timestamp");
        String msgKeyParam = map.get("msg_key");

        // A missing or non-numeric value throws NumberFormatException, which the caller reports
        // like any other failure.
        long wr_no = Long.parseLong(wrNoParam);
        // The server timestamp is in seconds; times 1000 gives milliseconds, so 1700000000 becomes
        // 1700000000000.
        long sendTimestamp = Long.parseLong(sendTimestampParam) * 1000;
        long msg_key = Long.parseLong(msgKeyParam);

        MessageHistory messageData = new MessageHistory();
        messageData.setChatId(mMessageChat.getId());
        messageData.setMessageId(msg_key);
        messageData.setMessageType(messageType);
        messageData.setWriteId(wr_no);
        messageData.setType(Telephony.Sms.MESSAGE_TYPE_SENT);
        messageData.setPhoneNumber(mPhoneNumber);
        messageData.setCallbackType(callbackType);
        messageData.setSubject(subject);
        messageData.setBody(message);

        ArrayList<MessageAttachment> attachments = new ArrayList<>();
        if (!TextUtils.isEmpty(filePathParam)) {
            // file_path may hold several paths separated by semicolons; each becomes an attachment
            // typed with FileUtils.getMimeType.
            for (String filePath : TextUtils.split(filePathParam, ";")) {
                String mimeType = FileUtils.getMimeType(filePath);
                MessageAttachment attachment = new MessageAttachment(msg_key, 0, filePath, mimeType);
                attachments.add(attachment);
            }
        }

        if (attachments.size() > 0)
            messageData.addAttachments(attachments);

        messageData.setDate(sendTimestamp);
        messageData.setStatus(MessageDb.MESSAGE_STATUS_PROGRESS);

        // 즉시 리스트 업데이트를 위해 강제로 웹문자 수신을 호출한다.
        WebMessageHelper.getInstance(mContext).downloadWebSentMessage();

        // The refresh event is posted 300 ms later on the main handler, after the download has
        // already run.
        mMainHandler.postDelayed(() -> {
            MessageModule.sendRefreshEvent(BusEventType.WEB_MSG_SENT, mMessageChat.getId(), 0);
        }, 300);

        return true;
    }

    /**
     * Resends a failed group message by its write id. On success the row is marked done with the
     * current time, saved in two columns and redrawn, then sent web messages are downloaded on a
     * worker thread before a toast and a WEB_MSG_SENT refresh. A false result_stat shows the
     * server message; HTTP errors and call failures show a connection error.
     */
    private void getMessageResendGroupApiAsync(int position, MessageHistory messageHistory, String callbackType) {
        try {
            MessageApi messageApi = new MessageApi(mContext);
            messageApi.getMessageResendGroupApi(messageHistory.getWriteId(), callbackType, new Callback<RequestObjectResult>() {
                @Override
                public void onResponse(Call<RequestObjectResult> call, Response<RequestObjectResult> response) {
                    if (response.isSuccessful()) {
                        try {
                            RequestObjectResult body = response.body();
                            if (body == null) {
                                throw new Exception("인터넷이 가능한지 확인해주세요.(*response is null)");
                            }

                            if (body.isResult_stat()) {     // true or false
                                // The local row is updated before the download, so the list shows
                                // the done state at once.
                                messageHistory.setStatus(MessageDb.MESSAGE_STATUS_DONE);
                                messageHistory.setStatusLastUpdate(System.currentTimeMillis());

                                ContentValues values = new ContentValues();
                                values.put("status", messageHistory.getStatus());
                                values.put("status_last_update", messageHistory.getStatusLastUpdate());
                                mMessageDb.setHistoryUpdate(values, messageHistory.getId());

                                mThreadListAdapter.setItem(position, messageHistory);

                                // 업데이트 된 메시지 고려하여, 다시 웹문자 다운로드
                                new Thread(() -> {
                                    WebMessageHelper.getInstance(mContext).downloadWebSentMessage();
                                    runOnUiThread(() -> {
                                        MsgBox.showInfoToast(mContext, "정상적으로 재전송 완료했습니다.");
                                        MessageModule.sendRefreshEvent(BusEventType.WEB_MSG_SENT, mChatId, 0);
                                    });
                                }).start();
                            } else {
                                MsgBox.showToast(mContext, body.getResult_msg());
                                Logger.e("getMessageResendGroupApiAsync.onResponse > Error: " + body.getResult_msg());
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            MsgBox.error(mContext, ex.getMessage());
                        } finally {
                            Logger.w("getMessageResendGroupApiAsync.onResponse: End");
                        }
                    } else {
                        MsgBox.error(mContext, "인터넷이 가능한지 확인해주세요.");
                        Logger.e("getMessageResendGroupApiAsync.onResponse > code: " + response.code());
                    }
                }

                @Override
                public void onFailure(Call<RequestObjectResult> call, Throwable t) {
                    MsgBox.error(mContext, "인터넷이 가능한지 확인해주세요.");
                    Logger.e("getMessageResendGroupApiAsync.onFailure > " + t.getMessage());
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Resends one message by its message id. Unlike the group variant it leaves the local row
     * unchanged; the fresh download and the WEB_MSG_SENT refresh bring the new state into the
     * list.
     */
    private void getMessageResendSetApiAsync(int position, MessageHistory messageHistory, String callbackType) {
        try {
            MessageApi messageApi = new MessageApi(mContext);
            messageApi.getMessageResendSetApi(messageHistory.getMessageId(), callbackType, new Callback<RequestObjectResult>() {
                @Override
                public void onResponse(Call<RequestObjectResult> call, Response<RequestObjectResult> response) {
                    if (response.isSuccessful()) {
                        try {
                            RequestObjectResult body = response.body();
                            if (body == null) {
                                throw new Exception("인터넷이 가능한지 확인해주세요.(*response is null)");
                            }

                            if (body.isResult_stat()) {     // true or false
                                new Thread(() -> {
                                    WebMessageHelper.getInstance(mContext).downloadWebSentMessage();
                                    runOnUiThread(() -> {
                                        MsgBox.showInfoToast(mContext, "정상적으로 재전송 완료했습니다.");
                                        MessageModule.sendRefreshEvent(BusEventType.WEB_MSG_SENT, mChatId, 0);
                                    });
                                }).start();
                            } else {
                                MsgBox.showToast(mContext, body.getResult_msg());
                                Logger.e("getMessageResendSetApiAsync.onResponse > Error: " + body.getResult_msg());
                            }
                        } catch (Exception ex) {
                            MsgBox.error(mContext, ex.getMessage());
                            ex.printStackTrace();
                        } finally {
                            Logger.w("getMessageResendSetApiAsync.onResponse: End");
                        }
                    } else {
                        MsgBox.error(mContext, "인터넷이 가능한지 확인해주세요.");
                        Logger.e("getMessageResendSetApiAsync.onResponse > code: " + response.code());
                    }
                }

                @Override
                public void onFailure(Call<RequestObjectResult> call, Throwable t) {
                    MsgBox.error(mContext, "인터넷이 가능한지 확인해주세요.");
                    Logger.e("getMessageResendSetApiAsync.onFailure > " + t.getMessage());
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * True when the number is not yet a recipient. The comparison is exact, so "010-1234-5678"
     * does not match a stored "01012345678".
     */
    public boolean isInputPhoneNumberCheck(String strNumbers) {
        for (Participant participant : mPhoneNumbersViewModel.getList()) {
            if (participant.getPhoneNumber().equals(strNumbers))
                return false;
        }
        return true;
    }

    /**
     * Parses comma-separated entries of the form number(name) into participants. For
     * "010-1234-5678(Kim), 01099998888" the first entry gives 01012345678 named Kim unless
     * MessageDb already knows a name; the second has no parenthesis, so it takes the digits-only
     * branch. An entry with an empty number part, such as "(Kim)", is skipped.
     */
    public ArrayList<Participant> makePhoneNumberListForInputView(String numbers) {
        String[] phoneNumbers = TextUtils.split(numbers, ",");
        // Group 1 takes digits, hyphens and spaces before the opening parenthesis; group 2 takes
        // everything up to the closing one, which may be absent.
        Pattern pattern = Pattern.compile("([0-9\\-\\s]*)\\(([^)]*)\\)?");
        ArrayList<Participant> list = new ArrayList<>();
        for (String number : phoneNumbers) {
            Participant participant = null;

            Matcher matcher = pattern.matcher(number.trim());
            if (matcher.find()) {
                String phoneNumber = matcher.group(1);
                String name = matcher.group(2);
                if (TextUtils.isEmpty(phoneNumber)) {
                    continue;
                }

                phoneNumber = phoneNumber.replaceAll("[^0-9]", "");

                if (TextUtils.isEmpty(name)) {
                    name = "";
                } else {
                    name = name.trim();
                }

                participant = mMessageDb.convertParticipant(phoneNumber);
                if (!TextUtils.isEmpty(name)) {
                    if (TextUtils.isEmpty(participant.getName())) {
                        participant.setName(name);
                    }
                }
            } else {
                participant = mMessageDb.convertParticipant(number.replaceAll("[^0-9]", ""));
            }

            if (participant != null) {
                list.add(participant);
            }

        }

        return list;
    }

    /**
     * Runs off the UI thread and appends the results on the UI thread. Non-digits are stripped
     * first. Numbers rejected by isHpNumber, and numbers already among the recipients, are
     * skipped. Entries within the same batch are not compared here; addList drops repeats.
     */
    public void addParticipantsFromPhoneBookWindow(ArrayList<MessageBookAddress> list) {
        new Thread(() -> {
            ArrayList<Participant> participants = new ArrayList<>();
            for (MessageBookAddress messageBookAddressData : list) {
                String number = messageBookAddressData.getBk_hp();
                number = number.replaceAll("[^0-9]", "");

                if (!MessageModule.isHpNumber(number))
                    continue;

                if (!TextUtils.isEmpty(number) && isInputPhoneNumberCheck(number)) {
                    String name = messageBookAddressData.getBk_name();
                    // The removed characters are separators elsewhere: comma and colon in
                    // getPhoneNumberToSendListApiFormat, parentheses in the number(name) form.
                    name = name.replaceAll("[,:)(/]", "");
                    Participant participant = mMessageDb.convertParticipant(number);
                    if (!TextUtils.isEmpty(name)) {
                        if (TextUtils.isEmpty(participant.getName())) {
                            participant.setName(name);
                        }
                    }

                    if (participant != null) {
                        participants.add(participant);
                    }
                }
            }

            runOnUiThread(() -> {
                if (!isValidActivity())
                    return;

                mPhoneNumbersViewModel.addList(participants);
            });
        }).start();
    }

    /**
     * Space-separated numbers for the device send; no recipients give an empty string.
     */
    public String getPhoneNumberToSendListClientFormat() {
        String phoneNumberTo = "";
        try {
            ArrayList<String> list = new ArrayList<>();
            for (Participant participant : mPhoneNumbersViewModel.getList()) {
                list.add(participant.getPhoneNumber());
            }

            // 공백으로 구분
            phoneNumberTo = TextUtils.join(" ", list);
        } catch (Exception e) {
        }

        return phoneNumberTo;
    }

    /**
     * Comma-separated API target list: "h" first, then name:number per recipient, e.g.
     * "h,Kim:01012345678". With no recipients the list holds only "h", the size check throws, and
     * the empty result makes sendMessage stop.
     */
    public String getPhoneNumberToSendListApiFormat() {
        String phoneNumberTo = "";
        try {
            ArrayList<String> list = new ArrayList<>();
            list.add("h");

            for (Participant participant : mPhoneNumbersViewModel.getList()) {
                list.add(participant.getName() + ":" + participant.getPhoneNumber());
            }

            if (list.size() < 2) {
                throw new Exception();
            }

            // 쉼표로 구분
            phoneNumberTo = TextUtils.join(",", list);
        } catch (Exception e) {
        }

        return phoneNumberTo;
    }

    /**
     * Creates or fetches the chat for the joined numbers with thread id 0; an SQLException yields
     * null.
     */
    public MessageChat generateMessageChat(String phoneNumbers) {
        try {
            return mMessageDb.getChatAndNew(phoneNumbers, 0, false);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return null;
    }

    private void getMessageInfoXXX() {
        if (TextUtils.isEmpty(mPhoneNumber))
            return;

        try {
            String selection = "phone_number = ?";
            String[] selectionArgs = {mPhoneNumber};

            try (Cursor cursor = mMessageDb.getParticipantsSelect(selection, selectionArgs)) {
                if (cursor != null && cursor.moveToFirst()) {
                    mMessageDb.getCursorToMessageInfo(cursor);
                }
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Picks an image from the gallery; the result comes back under REQ_PICK_FROM_ALBUM.
     */
    private void openAlbum() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("vnd.android.cursor.dir/image");
        startActivityForResult(intent, REQ_PICK_FROM_ALBUM);
    }

    /**
     * Starts only when some app handles image capture. The photo goes into a temp file in the DCIM
     * storage directory, named IMG, the current time as yyyyMMddHHmmss, an underscore,
     * createTempFile's random part and .jpg. The camera app receives a FileProvider URI whose
     * authority must match a provider declared by the app. An IOException resets mCameraFile and
     * shows a toast.
     */
    private void openCamera() {
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (intent.resolveActivity(getPackageManager()) != null) {
                String imageFileName = "IMG" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + "_";
                File storageDir = new File(Config.STORAGE_DCIM_PATH);
                if (!storageDir.exists())
                    storageDir.mkdirs();

                mCameraFile = File.createTempFile(imageFileName, ".jpg", storageDir);
                Uri photoURI = FileProvider.getUriForFile(mContext, "com.calvovio.tccall.fileprovider", mCameraFile);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(intent, REQ_PICK_FROM_CAMERA);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            MsgBox.showToast(mContext, "이미지 처리 오류! 다시 시도 해주세요.");
            mCameraFile = null;
        }
    }

    private void openMessageBookTab() {
        Intent intent = new Intent(mContext, PhoneBookMainActivity.class);
        startActivityForResult(intent, MessageModule.REQ_OPEN_MESSAGE_BOOK);
    }

    /**
     * Appends without a count check; the album and camera buttons enforce the limit before a
     * picker opens.
     */
    private void addFileList(ArrayList<File> files) {
        mThreadChatFileListAdapter.addList(files);
    }

    /**
     * Switches the top bar. "checkbox" and "input" match case-insensitively; anything else, such
     * as the "Normal" or "normal" callers pass, shows the normal bar. The participants button is
     * shown for a group chat here and not hidden again for other types.
     */
    private void setTopMenuViewType(String type) {
        switch (type.toLowerCase()) {
            case "checkbox":
                mTopMenuInputLayout.setVisibility(View.GONE);
                mTopMenuNormalLayout.setVisibility(View.GONE);
                mTopMenuCheckboxLayout.setVisibility(View.VISIBLE);
                break;
            case "input":
                mTopMenuNormalLayout.setVisibility(View.GONE);
                mTopMenuCheckboxLayout.setVisibility(View.GONE);
                mTopMenuInputLayout.setVisibility(View.VISIBLE);
                break;
            default:
                mTopMenuCheckboxLayout.setVisibility(View.GONE);
                mTopMenuInputLayout.setVisibility(View.GONE);
                mTopMenuNormalLayout.setVisibility(View.VISIBLE);

                if (mChatType == MessageDb.MESSAGE_CHAT_TYPE_GROUP) {
                    mTopMenuCallParticipants.setVisibility(View.VISIBLE);
                }

                break;
        }
    }

    /**
     * "delete", in any letter case, shows the delete bar; any other name shows the input bar.
     */
    private void viewBottomBar(String layoutName) {
        if ("delete".equalsIgnoreCase(layoutName)) {
            mBottomBarInputLayout.setVisibility(View.GONE);
            mBottomBarDeleteLayout.setVisibility(View.VISIBLE);
        } else {
            mBottomBarDeleteLayout.setVisibility(View.GONE);
            mBottomBarInputLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Formats the count with the default locale's grouping, e.g. 1234 as "1,234" where commas
     * group digits, followed by the selected suffix; 0 clears the label.
     */
    public void viewSelectedCount(int count) {
        String resultCount = "";
        if (count > 0) {
            resultCount = NumberFormat.getInstance().format(count);
            resultCount += "개 선택됨";
        }

        mTopMenuCheckboxSelectedCount.setText(resultCount);
    }

    /**
     * Passes the message id and the current chat id; the result returns under
     * REQ_OPEN_MESSAGE_DETAIL, which resets mLoadedMaxDate.
     */
    private void openMessageDetail(long messageId) {
        Intent intent = new Intent(mContext, MessageDetailActivity.class);
        intent.putExtra(MessageDetailActivity.ID, messageId);
        intent.putExtra("chat_id", mChatId);
        startActivityForResult(intent, MessageModule.REQ_OPEN_MESSAGE_DETAIL);
    }

    /**
     * The result comes back under REQ_CALL_MAPPING_SVC and is handled together with the
     * message-detail result.
     */
    public void showCallMappingService() {
        MappingCallData callData = new MappingCallData(MessageModule.mUserId, "", mPhoneNumber);

        Intent intent = new Intent(mContext, DialPadActivity.class);
        intent.putExtra("call_data", callData);
        startActivityForResult(intent, NewMainActivity.REQ_CALL_MAPPING_SVC);
    }

    /**
     * Opens the full-screen photo viewer with the file path; any failure is only printed.
     */
    public void showPhotoView(File file) {
        try {
            String path = file.getPath();

            Intent intent = new Intent(mContext, MessagePhotoActivity.class);
            intent.putExtra(MessagePhotoActivity.PHOTO_PATH, path);
            mContext.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends through the device with the send_message library: system sending, delivery reports,
     * and explicit broadcasts to the sent and delivered receivers. Non-SMS types get a subject, a
     * placeholder when empty, and up to two images downsampled and rotated by BitmapHelper; an
     * image that fails to load is left out. The thread id comes from the chat record, or is looked
     * up and saved on the record and mThreadId. It always returns true.
     */
    private boolean sendMessageByAndroidSync(String messageType
            , String to
            , String subject
            , String message
            , File photoFile1
            , File photoFile2
            , long reserveDate) {

        Settings sendSettings = new Settings();
        sendSettings.setUseSystemSending(true);
        sendSettings.setDeliveryReports(true);

        Intent sentIntent = new Intent(mContext, SmsStatusSentReceiver.class);
        Intent deliveredIntent = new Intent(mContext, SmsStatusDeliveredReceiver.class);

        Transaction sendTransaction = new Transaction(mContext, sendSettings);
        sendTransaction.setExplicitBroadcastForSentSms(sentIntent);
        sendTransaction.setExplicitBroadcastForDeliveredSms(deliveredIntent);

        Message outgoingMessage = new Message(message, to);
        ArrayList<MessageAttachment> attachments = new ArrayList<>();

        if (!messageType.equals("sms")) {
            outgoingMessage.setSubject(TextUtils.isEmpty(subject) ? "[제목없음]" : subject);
            ArrayList<String> attachment = new ArrayList<>();
            if (photoFile1 != null) {
                try {
                    outgoingMessage.addImage(BitmapHelper.getSamplingAndRotationBitmap(mContext, Uri.fromFile(photoFile1)));
                    attachment.add("file:" + photoFile1.getAbsolutePath());

                    MessageAttachment attachData = new MessageAttachment(0, 0, photoFile1.getAbsolutePath(), FileUtils.getMimeType(photoFile1.getAbsolutePath()));
                    attachments.add(attachData);
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }

            if (photoFile2 != null) {
                try {
                    outgoingMessage.addImage(BitmapHelper.getSamplingAndRotationBitmap(mContext, Uri.fromFile(photoFile2)));
                    attachment.add("file:" + photoFile2.getAbsolutePath());

                    MessageAttachment attachData = new MessageAttachment(0, 0, photoFile2.getAbsolutePath(), FileUtils.getMimeType(photoFile2.getAbsolutePath()));
                    attachments.add(attachData);
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }

        MessageHistory data = new MessageHistory();
        data.setChatId(mMessageChat.getId());
        data.setMessageType(messageType);
        data.setType(Telephony.Sms.MESSAGE_TYPE_SENT);
        data.setPhoneNumber(mPhoneNumber);
        data.setSubject(subject);
        data.setBody(message);
        data.addAttachments(attachments);
        // A reserveDate below 1000, such as the 0 passed by sendMessage, means the current time.
        data.setDate((reserveDate < 1000) ? System.currentTimeMillis() : reserveDate);

        long threadId = 0;
        // A chat without a thread id, such as one just created by generateMessageChat with 0, gets
        // it from ConversationHelper here.
        if (mMessageChat.getThreadId() > 0) {
            threadId = mMessageChat.getThreadId();
        } else {
            threadId = ConversationHelper.getInstance(mContext).findThreadId(mPhoneNumber);

            mMessageChat.setThreadId(threadId);
            mThreadId = threadId;
        }

        sendTransaction.sendNewMessage(outgoingMessage, threadId);

        // MSG_SEND is posted one second later on the main handler with the current chat and thread
        // ids.
        mMainHandler.postDelayed(() -> {
            MessageModule.sendRefreshEvent(BusEventType.MSG_SEND, mChatId, mThreadId);
        }, 1000);

        return true;
    }

    /**
     * Lists each failed recipient of a group message, numbered, e.g. "1 . 010-1234-5678 : <result
     * text>", then asks for a resend with the current sender number. Confirming with the NORMAL
     * type only shows a toast; other types resend the group by write id. A malformed failure code
     * throws and no dialog opens.
     */
    private void confirmMessageGroupResend(int position, MessageHistory messageHistory) {
        try {
            String failureCode = messageHistory.getFailureCode();

            String[] failureCodes = failureCode.split(",");
            String failureDetailMsg = "";

            int idx = 1;
            for (String item : failureCodes) {
                String[] codes = item.split(":");
                failureDetailMsg += String.format("%d . %s : %s\n", idx, PhoneNumberUtils.formatNumber(codes[0]), mMessageModule.getMessageRsltString(Integer.parseInt(codes[1])));

                idx++;
            }

            // callbackType here holds the sender number from getReplyNumber, shown in the dialog;
            // the call also syncs the radio buttons.
            String callbackType = getReplyNumber();

            showGroupResendConfirm(failureDetailMsg, callbackType, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mCallbackType.equals(CallbackTypeEnum.NORMAL.name())) {
                        MsgBox.showToast(mContext, mContext.getString(R.string.label_message_callback_type_normal) + " 발신번호는 재전송을 하실 수 없습니다.");
                    } else {
                        getMessageResendGroupApiAsync(position, messageHistory, mCallbackType);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same failure listing without numbering, with a third choice that deletes the message instead
     * of resending it.
     */
    private void confirmMessageResendOrDelete(int position, MessageHistory messageHistory) {
        try {
            String failureCode = messageHistory.getFailureCode();

            String[] failureCodes = failureCode.split(",");
            String failureDetailMsg = "";

            for (String item : failureCodes) {
                String[] codes = item.split(":");
                failureDetailMsg += String.format("%s : %s\n", PhoneNumberUtils.formatNumber(codes[0]), mMessageModule.getMessageRsltString(Integer.parseInt(codes[1])));
            }

            String callbackType = getReplyNumber();

            showPersonResendConfirm(failureDetailMsg, callbackType, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mCallbackType.equals(CallbackTypeEnum.NORMAL.name())) {
                        MsgBox.showToast(mContext, mContext.getString(R.string.label_message_callback_type_normal) + " 발신번호는 재전송을 하실 수 없습니다.");
                    } else {
                        getMessageResendSetApiAsync(position, messageHistory, mCallbackType);
                    }
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteMessageHistoryAsync(position, messageHistory);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes one row and refreshes the chat records on a worker thread, then removes the row at
     * the given position on the main thread and closes the screen when the list is empty.
     */
    public void deleteMessageHistoryAsync(int position, MessageHistory messageHistory) {
        new Thread(() -> {
            mMessageDb.setMessageDelete(messageHistory);
            mMessageDb.setChatDelete();
            mMessageDb.setChatContentUpdate(mChatId);

            runOnUiThread(() -> {
                mThreadListAdapter.removeItem(position);
                if (mThreadListAdapter.getItemCount() == 0) {
                    finish();
                }
            });
        }).start();
    }

    /**
     * Opens a one-to-one conversation for one number through the PHONE_NUMBER extra, with the
     * NEW_TASK and CLEAR_TOP flags.
     */
    private void openNewThread(String phoneNumber) {
        Intent intent = new Intent(mContext, ThreadActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(PHONE_NUMBER, phoneNumber);

        startActivityForResult(intent, MessageModule.REQ_OPEN_MESSAGE_CHAT);
    }

    /**
     * The confirm button runs listener; confirm and cancel both dismiss the dialog.
     */
    public void showGroupResendConfirm(String failDetailMessage, String callbackNumber, View.OnClickListener listener) {
        View view = getLayoutInflater().inflate(R.layout.view_sms_group_resend_confirm, null);

        TextView textView = view.findViewById(R.id.txtContent);
        textView.setText(failDetailMessage);

        textView = view.findViewById(R.id.txtTailMsg);
        textView.setText(String.format("*참고 : \n현재 선택된 발신번호 : [ %s ]로 전송되며,", PhoneNumberUtils.formatNumber(callbackNumber)));

        (new LovelyCustomDialog(mContext))
                .setView(view)
                .setTopColorRes(R.color.darkBlue)
                .setIcon(R.drawable.ic_resend128)
                .setListener(R.id.btnConfirm, true, listener)
                .setListener(R.id.btnCancel, true, null)
                .setCancelable(true)
                .show();
    }

    /**
     * Three buttons, resend, delete and cancel, each dismissing the dialog.
     */
    public void showPersonResendConfirm(String failDetailMessage, String callbackNumber, View.OnClickListener resendListener, View.OnClickListener deleteListener) {
        View view = getLayoutInflater().inflate(R.layout.view_sms_person_resend_confirm, null);

        TextView textView = view.findViewById(R.id.txtContent);
        textView.setText(failDetailMessage);

        textView = view.findViewById(R.id.txtTailMsg);
        textView.setText(String.format("*참고 : \n현재 선택된 발신번호 : [ %s ]로 전송됩니다.", PhoneNumberUtils.formatNumber(callbackNumber)));

        (new LovelyCustomDialog(mContext))
                .setView(view)
                .setTopColorRes(R.color.darkBlue)
                .setIcon(R.drawable.ic_resend128)
                .setListener(R.id.btnConfirm, true, resendListener)
                .setListener(R.id.btnDelete, true, deleteListener)
                .setListener(R.id.btnCancel, true, null)
                .setCancelable(true)
                .show();
    }

    /**
     * Dialog for adding a recipient by typing. Text shows the reset button, and the add button
     * appears only for a valid mobile number. The add button validates, rejects duplicates and
     * appends through appendParticipantsByPhoneStringAsync; picking a suggestion adds it, hides
     * the keyboard and closes the dialog.
     */
    public void showInputRecverWindow() {
        final View view = getLayoutInflater().inflate(R.layout.view_thread_input_receiver, null);
        final EditText inputNumberView = view.findViewById(R.id.et_input_number);
        final ImageButton resetBtn = view.findViewById(R.id.ib_reset_recver);
        final ImageButton addBtn = view.findViewById(R.id.ib_add_recver);

        inputNumberView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (RegularExp.isNumberChar(s.toString())) {
                    s.toString().equals(inputPhoneNumber);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() > 0) {
                    resetBtn.setVisibility(View.VISIBLE);

                    if (MessageModule.isHpNumber(s.toString())) {
                        addBtn.setVisibility(View.VISIBLE);
                    } else {
                        addBtn.setVisibility(View.GONE);
                    }

                } else {
                    addBtn.setVisibility(View.GONE);
                    resetBtn.setVisibility(View.GONE);
                    // Clearing the field also empties the suggestions.
                    mSmsRecverAdapter.clear();
                }

                if (s.toString().length() == 0) {
                    return;
                }

                // Every change schedules its own search 300 ms later and earlier ones stay queued.
                // s is the live Editable, so each search reads the text as it is when it runs.
                mMainHandler.postDelayed(() -> {
                    findSmsRecver(s.toString(), new ResultCallbackList<SmsRecver>() {
                        @Override
                        public void onCallback(List<SmsRecver> result) {
                            mSmsRecverAdapter.setListWithKwd(new ArrayList<SmsRecver>(result), s.toString());
                        }
                    });
                }, 300);
            }
        });

        resetBtn.setOnClickListener(v -> {
            inputNumberView.setText("");
            inputNumberView.requestFocus();
        });

        addBtn.setOnClickListener(v -> {
            // Non-digits are removed before validation, so "010-1234-5678" is checked as
            // 01012345678.
            String phoneNumber = RegularExp.extractNumber(inputNumberView.getText().toString());
            if (!MessageModule.isHpNumber(phoneNumber)) {
                MsgBox.showErrorToast(mContext, "전화번호를 바르게 입력하세요.");
                inputNumberView.setText("");
                inputNumberView.requestFocus();
                return;
            }

            if (mPhoneNumbersViewModel.havePhoneNumber(phoneNumber)) {
                MsgBox.showInfoToast(mContext, "이미 수신목록에 있는 전화번호입니다.");
                inputNumberView.requestFocus();
                return;
            }

            appendParticipantsByPhoneStringAsync(phoneNumber, new ResultCallback() {
                @Override
                public void onCallback(boolean success, String message) {
                    // Runs on the main thread whether or not a participant was found, readying the
                    // field for the next number.
                    inputNumberView.setText("");
                    inputNumberView.requestFocus();
                }
            });
        });

        mSmsRecverAdapter = new ThreadSmsRecverAdapter(mContext, new SmsRowSelector() {
            @Override
            public void doSelect(View v, int position) {
                SmsRecver smsRecver = mSmsRecverAdapter.getItem(position);
                if (mPhoneNumbersViewModel.havePhoneNumber(smsRecver.getPhoneNumber())) {
                    MsgBox.showInfoToast(mContext, "이미 수신목록에 있는 전화번호입니다.");
                    inputNumberView.requestFocus();
                    return;
                }

                // The suggestion goes straight into the view model, which fires the observer and
                // refreshes the chips.
                mPhoneNumbersViewModel.add(smsRecver);
                mSmsRecverAdapter.clear();

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(inputNumberView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                mRecverInputDlg.dismiss();
            }
        });

        RecyclerView recverView = view.findViewById(R.id.sms_recver_view);
        recverView.setLayoutManager(new LinearLayoutManager(mContext));
        recverView.addItemDecoration(new DividerItemDecoration(getApplicationContext(), new LinearLayoutManager(this).getOrientation()));
        recverView.setAdapter(mSmsRecverAdapter);

        mRecverInputDlg = (new LovelyCustomDialog(mContext))
                .setView(view)
                .setTopColorRes(R.color.deepIndigo)
                .setIcon(R.drawable.ic_help128)
                .setCancelable(true)
                .show();

        inputNumberView.requestFocus();

        // Forces the soft keyboard open for the focused number field.
        InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        mgr.showSoftInput(inputNumberView, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Finds up to five suggestions on a worker thread and delivers them on the main thread. The
     * app's address book is searched first, page 1 with five rows; five or more address-book rows
     * end the search. Otherwise device contacts fill the remaining quota, e.g. two address-book
     * hits leave three for contacts, and the combined list is delivered. An empty keyword returns
     * at once without a callback.
     */
    public void findSmsRecver(String keyword, ResultCallbackList<SmsRecver> callback) {
        if (TextUtils.isEmpty(keyword)) return;

        new Thread(() -> {
            ArrayList<SmsRecver> list = new ArrayList<>();
            int dataCount = 5;
            try {
                Cursor cursor = mMessageDb.getMessageBookAddressList(0, keyword, 1, dataCount);
                ArrayList<MessageBookAddress> messageBookAddressList = mMessageDb.getCursorToMessageBookAddressList(cursor);
                cursor.close();

                if (messageBookAddressList.size() > 0) {
                    list = mMessageDb.convertBookAddressToSmsRecver(messageBookAddressList);

                    // A full page from the address book is delivered immediately.
                    if (list.size() >= dataCount) {
                        ArrayList<SmsRecver> suggestions = list;

                        runOnUiThread(() -> {
                            if (!isValidActivity())
                                return;

                            callback.onCallback(suggestions);
                        });
                    }

                    if (messageBookAddressList.size() >= dataCount) {
                        return;
                    } else {
                        dataCount -= messageBookAddressList.size();
                    }
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }

            try {
                ArrayList<MessageContact> contactList = mContactsHelper.getContactListForPaging(keyword, 1, dataCount);
                if (contactList.size() > 0) {
                    list.addAll(mMessageDb.convertMessageContactToSmsRecver(contactList));
                    if (list.size() > 0) {
                        ArrayList<SmsRecver> suggestions = list;

                        runOnUiThread(() -> {
                            if (!isValidActivity())
                                return;

                            callback.onCallback(suggestions);
                        });

                        return;
                    }
                }
            } catch (SQLException ex) {
                ex.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // What the address book found (fewer than five, none from the contacts), or nothing.
            ArrayList<SmsRecver> result = list;
            runOnUiThread(() -> {
                if (!isValidActivity())
                    return;

                callback.onCallback(result);
            });

        }).start();
    }

    /**
     * Lists the current recipients; tapping one asks for confirmation and then opens a one-to-one
     * conversation with that number. The adapter receives the list exactly as getList returns it.
     */
    public void showParticipantsWindow() {
        View view = getLayoutInflater().inflate(R.layout.view_thread_participants, null);
        RecyclerView recverView = view.findViewById(R.id.participantsView);
        mParticipantsAdapter = new ThreadParticipantsAdapter(mContext, mPhoneNumbersViewModel.getList(), new SmsRowSelector() {
            @Override
            public void doSelect(View v, int position) {
                Participant participant = mParticipantsAdapter.getItem(position);

                String title = String.format("[ %s ] 님에게 문자를 전송하시겠습니까?", (TextUtils.isEmpty(participant.getName())) ? PhoneNumberUtils.formatNumber(participant.getPhoneNumber()) : participant.getName());
                MsgBox.confirm(mContext, title, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openNewThread(participant.getPhoneNumber());
                    }
                });
            }
        });

        recverView.setAdapter(mParticipantsAdapter);
        recverView.setLayoutManager(new LinearLayoutManager(this));
        recverView.addItemDecoration(new DividerItemDecoration(getApplicationContext(), new LinearLayoutManager(this).getOrientation()));

        (new LovelyCustomDialog(mContext))
                .setView(view)
                .setTopColorRes(R.color.darkGreen)
                .setIcon(R.drawable.ic_persons128)
                .setListener(R.id.btnConfirm, true, null)
                .setCancelable(true)
                .show();
    }

    /**
     * False once the screen is finishing or destroyed; main-thread posts from worker threads check
     * it before touching views.
     */
    public boolean isValidActivity() {
        if (isFinishing()) {
            return false;
        }

        if (isDestroyed()) {
            return false;
        }

        return true;
    }

    /**
     * Empty: the list is not paged through this callback.
     */
    @Override
    public void loadNextPage() {
    }

    /**
     * In delete mode Back leaves the mode the same way as the close button does; otherwise it
     * behaves as usual.
     */
    @Override
    public void onBackPressed() {
        if (mBottomBarDeleteLayout.getVisibility() == View.VISIBLE) {
            mThreadListAdapter.showCheckbox(false);
            setTopMenuViewType("normal");
            viewBottomBar("input");
            mThreadListAdapter.setSelectAll(false);
            viewSelectedCount(0);
        } else {
            super.onBackPressed();
        }
    }
}
