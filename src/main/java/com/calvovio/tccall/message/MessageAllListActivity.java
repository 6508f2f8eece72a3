/*
 * Shows the conversations stored in MessageDb, 40 per page, and starts child screens for result to
 * open, search, create or call. Every onResume runs loadConversationListAsync, which imports new
 * phone conversations through ConversationHelper and reloads as many rows as the pages already
 * shown. loadNextPage appends one more page. mChatList is the single list that selection,
 * all-check and delete read, and setChatList is the only place that replaces it and passes a copy
 * to the adapter. Delete mode swaps the top and bottom bars and turns row taps into checkbox
 * toggles.
 */
package com.calvovio.tccall.message;

import android.content.Context;
import android.content.Intent;
import android.database.SQLException;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calvovio.tccall.Interface.PaginationCallback;
import com.calvovio.tccall.R;
import com.calvovio.tccall.libs.MsgBox;
import com.calvovio.tccall.libs.SimpleAsyncTask;
import com.calvovio.tccall.message.data.MessageChatAndParticipant;
import com.calvovio.tccall.message.libs.ConversationHelper;
import com.calvovio.tccall.message.libs.MessageDb;
import com.calvovio.tccall.message.libs.MessageModule;
import com.calvovio.tccall.message.libs.WebMessageHelper;
import com.calvovio.tccall.models.MappingCallData;
import com.calvovio.tccall.tnms.DialPadActivity;

import java.text.NumberFormat;
import java.util.ArrayList;

/**
 * 메시지 관리자 (대화방 목록). Started by MessageModule.openMessageManager for result with
 * "chat_phone_number" (open that conversation at once) and "def_url" (a notification's
 * app://tlog.message.com/thread?ID opens that thread). A "req_url" handed back by a child screen
 * is returned to the caller.
 */
public class MessageAllListActivity extends AppCompatActivity implements PaginationCallback
{
    /**
     * Intent extra keys. The first two are read from the starting intent. REQ_URL is read from
     * child results and written into this screen's own result.
     */
    public static final String CHAT_PHONE_NUMBER = "chat_phone_number";
    public static final String DEF_URL = "def_url";
    public static final String REQ_URL = "req_url";

    /**
     * Request codes of this screen. The message codes come from MessageModule, and
     * onActivityResult routes on all of them.
     */
    private static final int REQ_OPEN_MESSAGE_RECENT_CALL = 3136;
    private static final int REQ_CALL_MAPPING_SVC = 9191;
    /**
     * Rows per page. A reload fetches mPageNum times this many rows.
     */
    private static final int VIEW_PER_PAGE = 40;

    private Context mContext;

    private MessageModule mMessageModule;
    private MessageDb mMessageDb;
    private MessageAllListAdapter mMessageAllListAdapter;

    /**
     * The loaded conversations; the adapter gets a copy of it on every change.
     */
    private final ArrayList<MessageChatAndParticipant> mChatList = new ArrayList<>();
    /**
     * Pages shown so far, at least 1. Keeping this count lets a reload after a child screen bring
     * back every loaded row, not just the first 40.
     */
    private int mPageNum = 1;
    /**
     * True when the last fetch came back full, so more rows may follow. It stays false until the
     * first reload finishes, which blocks paging before then.
     */
    private boolean mPageLoadable = false;
    /**
     * Set while a reload runs. loadNextPage also waits on it, because the reload replaces the list
     * a page would be appended to. These flags are read and written only on the UI thread.
     */
    private boolean mIsListLoading = false;
    /**
     * Set while one page fetch runs, so repeated scroll callbacks cannot start a second fetch.
     */
    private boolean mIsPageLoading = false;

    @BindView(R.id.top_menu_normal_layout)
    LinearLayout mTopMenuNormalLayout;
    @BindView(R.id.top_menu_normal_back)
    ImageButton mTopMenuNormalBack;
    @BindView(R.id.top_menu_normal_search)
    ImageButton mTopMenuNormalSearch;
    @BindView(R.id.top_menu_normal_recent_call)
    ImageButton mTopMenuNormalRecentCall;
    @BindView(R.id.top_menu_normal_delete)
    ImageButton mTopMenuNormalDelete;
    @BindView(R.id.top_menu_checkbox_layout)
    LinearLayout mTopMenuCheckboxLayout;
    @BindView(R.id.top_menu_checkbox_all_check)
    CheckBox mTopMenuCheckboxAllCheck;
    @BindView(R.id.top_menu_checkbox_selected_count)
    TextView mTopMenuCheckboxSelectedCount;
    @BindView(R.id.message_all_list_recycler_view)
    RecyclerView mMessageAllListRecyclerView;
    @BindView(R.id.message_all_list_empty)
    TextView mMessageAllListEmpty;
    @BindView(R.id.message_all_list_new)
    ImageButton mMessageAllListNew;
    @BindView(R.id.bottom_bar_delete_layout)
    LinearLayout mBottomBarDeleteLayout;
    @BindView(R.id.bottom_bar_delete_submit)
    Button mBottomBarDeleteSubmit;
    @BindView(R.id.bottom_bar_delete_close)
    Button mBottomBarDeleteClose;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        mContext = this;
        mMessageModule = MessageModule.getInstance(this);

        setTitle(getString(R.string.title_activity_message_chat_list));
        setContentView(R.layout.activity_message_all_list);
        ButterKnife.bind(this);

        mMessageDb = MessageDb.getInstance(mContext);

        // The web address book (the address-book and group tabs, names and safety numbers of the
        // message screens) is brought up to date in the background each time the manager opens.
        new Thread(() -> WebMessageHelper.getInstance(getApplicationContext()).downloadWebPhoneBook()).start();

        initializeView();

        // The requested conversation is opened once, not again after a re-creation.
        if (savedInstanceState == null)
        {
            openRequestedConversation(getIntent());
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        try
        {
            // When this static flag is set, the screen closes on its next start without checking
            // authorization.
            if (MessageModule.mIsMessageForcedClose)
            {
                finish();
                return;
            }

            // A failed authorization check throws. Its message is shown, and the screen closes
            // when the alert is answered.
            mMessageModule.validateMemberAuth();
        }
        catch (Exception e)
        {
            MsgBox.alert(mContext, e.getMessage(), (dialogInterface, i) -> finish());
        }
    }

    /**
     * The phone's new messages are imported and the list reloaded each time the screen returns.
     */
    @Override
    protected void onResume()
    {
        super.onResume();

        // This call does nothing if a reload is already running.
        loadConversationListAsync();
    }

    public void initializeView()
    {
        try
        {
            // The listener receives the tapped view and its adapter position. This activity is
            // also passed in as the adapter's PaginationCallback.
            mMessageAllListAdapter = new MessageAllListAdapter(mContext, (v, position) ->
            {
                // A row that is being removed or rebound reports NO_POSITION. Ignoring it keeps
                // getItem from being called with -1.
                if (position == RecyclerView.NO_POSITION) return;

                MessageChatAndParticipant chat = mMessageAllListAdapter.getItem(position);

                if (mMessageAllListAdapter.isShowCheckbox())
                {
                    // In delete mode a tap on the row toggles its checkbox.
                    if (v.getId() != R.id.item_checkbox)
                    {
                        // A row tap flips the item's flag and redraws that row. A tap on the
                        // checkbox itself skips this step, and only the count is refreshed.
                        chat.setSelected(!chat.isSelected());
                        mMessageAllListAdapter.notifyItemChanged(position);
                    }

                    // The count is recomputed from mChatList each time instead of being kept as a
                    // running total.
                    viewSelectedCount(getSelectedList().size());
                }
                else
                {
                    // Outside delete mode, a tap opens the conversation by its local chat id.
                    openThread(chat.getId());
                }
            }, this);

            mMessageAllListRecyclerView.setAdapter(mMessageAllListAdapter);
            mMessageAllListRecyclerView.setLayoutManager(new LinearLayoutManager(this));
            mMessageAllListRecyclerView.addItemDecoration(new DividerItemDecoration(getApplicationContext(), LinearLayoutManager.VERTICAL));

            mTopMenuNormalBack.setOnClickListener(view -> finish());

            mTopMenuNormalSearch.setOnClickListener(view ->
                    startActivityForResult(new Intent(mContext, MessageSearchListActivity.class), MessageModule.REQ_OPEN_MESSAGE_SEARCH));

            mTopMenuNormalRecentCall.setOnClickListener(view ->
                    startActivityForResult(new Intent(mContext, MessageRecentCallActivity.class), REQ_OPEN_MESSAGE_RECENT_CALL));

            mMessageAllListNew.setOnClickListener(view ->
            {
                Intent intent = new Intent(mContext, ThreadActivity.class);
                intent.putExtra(ThreadActivity.IS_NEW_MESSAGE, true);
                // Opens an empty new conversation. Its result is handled like that of any opened
                // thread.
                startActivityForResult(intent, MessageModule.REQ_OPEN_MESSAGE_CHAT);
            });

            mTopMenuNormalDelete.setOnClickListener(view ->
            {
                // Deleting requires this app to be the default SMS app.
                if (!MessageModule.checkDefaultSmsPackage(mContext, ""))
                {
                    return;
                }

                setDeleteMode(true);
            });

            mTopMenuCheckboxAllCheck.setOnClickListener(view ->
            {
                boolean checked = ((CheckBox) view).isChecked();

                if (checked && mPageLoadable)
                {
                    // Pages not loaded yet are chosen too: the whole list is loaded.
                    ArrayList<MessageChatAndParticipant> list = mMessageDb.getAllConversationWithParticipants(false);
                    // These rows come from the database and are marked selected before they reach
                    // the adapter.
                    for (MessageChatAndParticipant chat : list)
                    {
                        chat.setSelected(true);
                    }

                    // Everything is loaded now, so paging stops.
                    mPageLoadable = false;
                    // The page count is set to cover the whole list so later reloads keep every
                    // row. For example, 95 conversations give (95 + 39) / 40 = 3 pages, so the
                    // next reload fetches 120 rows; 0 conversations give 1.
                    mPageNum = Math.max(1, (list.size() + VIEW_PER_PAGE - 1) / VIEW_PER_PAGE);
                    setChatList(list);
                }
                else
                {
                    // Unchecking, or checking once all pages are loaded, flips only the rows
                    // already in mChatList.
                    for (MessageChatAndParticipant chat : mChatList)
                    {
                        chat.setSelected(checked);
                    }

                    mMessageAllListAdapter.notifyDataSetChanged();
                }

                // When checked, every row in mChatList was selected above, so the list size is the
                // count.
                viewSelectedCount(checked ? mChatList.size() : 0);
            });

            mBottomBarDeleteSubmit.setOnClickListener(view ->
            {
                // Taken at tap time. The confirm callback deletes this snapshot even if the list
                // reloads while the dialog is open.
                ArrayList<MessageChatAndParticipant> list = getSelectedList();
                if (list.size() > 0)
                {
                    MsgBox.confirm(mContext, getString(R.string.label_delete), "정말 삭제 하시겠습니까?", (dialog, which) -> deleteConversationsAsync(list));
                }
                else
                {
                    MsgBox.showToast(mContext, "하나 이상 선택하세요.");
                }
            });

            mBottomBarDeleteClose.setOnClickListener(view -> setDeleteMode(false));
        }
        catch (Exception e)
        {
            // Any failure while wiring the screen closes it with a retry message.
            e.printStackTrace();

            MsgBox.showToast(mContext, mContext.getString(R.string.msg_err_unknown_n_retry));
            finish();
        }
    }

    /**
     * "chat_phone_number" opens the conversation of that number; otherwise a def_url of the form
     * app://tlog.message.com/thread?ID imports that phone thread and opens it.
     */
    private void openRequestedConversation(Intent intent)
    {
        String chatPhoneNumber = intent.getStringExtra(CHAT_PHONE_NUMBER);
        String defUrl = intent.getStringExtra(DEF_URL);

        if (!TextUtils.isEmpty(chatPhoneNumber))
        {
            openThread(chatPhoneNumber);
        }
        else if (defUrl != null && defUrl.startsWith("app://tlog.message.com/thread"))
        {
            long threadId = 0;
            try
            {
                threadId = Long.parseLong(Uri.parse(defUrl).getQuery());
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            if (threadId > 0)
            {
                openThreadByThreadId(threadId);
            }
        }
    }

    private void openThreadByThreadId(long threadId)
    {
        new SimpleAsyncTask<Long>(mContext, "로딩중입니다.")
        {
            @Override
            protected Long doInBackground(Void... params)
            {
                try
                {
                    // Gives the local chat id for the phone thread. Any exception becomes 0, which
                    // onPostExecute treats as not found.
                    return ConversationHelper.getInstance(mContext).transferConversation(threadId);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    return 0L;
                }
            }

            @Override
            protected void onPostExecute(Long chatId)
            {
                // super runs first, so the waiting dialog closes even when the screen is already
                // gone.
                super.onPostExecute(chatId);

                // The screen may have finished while the task ran; in that case no child screen is
                // started.
                if (!isValidActivity()) return;

                if (chatId > 0)
                {
                    openThread(chatId);
                }
                else
                {
                    MsgBox.showToast(mContext, "대화방을 찾을 수 없습니다.");
                }
            }
        }.execute();
    }

    private void openThread(long chatId)
    {
        Intent intent = new Intent(mContext, ThreadActivity.class);
        intent.putExtra(ThreadActivity.CHAT_ID, chatId);
        startActivityForResult(intent, MessageModule.REQ_OPEN_MESSAGE_CHAT);
    }

    private void openThread(String phoneNumber)
    {
        // Search or recent-call results without a number do nothing.
        if (TextUtils.isEmpty(phoneNumber)) return;

        Intent intent = new Intent(mContext, ThreadActivity.class);
        intent.putExtra(ThreadActivity.PHONE_NUMBER, phoneNumber);
        startActivityForResult(intent, MessageModule.REQ_OPEN_MESSAGE_CHAT);
    }

    private void showCallMappingService(String phoneNumber)
    {
        Intent intent = new Intent(mContext, DialPadActivity.class);
        // The dial pad's result returns under REQ_CALL_MAPPING_SVC and may carry a REQ_URL to pass
        // upward.
        intent.putExtra("call_data", new MappingCallData(MessageModule.mUserId, "", phoneNumber));
        startActivityForResult(intent, REQ_CALL_MAPPING_SVC);
    }

    /**
     * Imports what is new on the phone, then reloads as many conversations as were shown.
     */
    private void loadConversationListAsync()
    {
        if (mIsListLoading) return;
        // Set on the UI thread before the task starts and cleared in onPostExecute, so two
        // onResume calls cannot run overlapping reloads.
        mIsListLoading = true;

        // Fixed before the task runs. For example, after two pages mPageNum is 2, so the reload
        // asks for 80 rows.
        final int count = mPageNum * VIEW_PER_PAGE;

        new SimpleAsyncTask<ArrayList<MessageChatAndParticipant>>(mContext, "로딩중입니다.")
        {
            @Override
            protected ArrayList<MessageChatAndParticipant> doInBackground(Void... params)
            {
                try
                {
                    // An import failure is only logged, and the conversations already stored are
                    // still shown.
                    ConversationHelper.getInstance(mContext).transferNewConversations();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                // Reads from the first page with count as the size, so one query covers every page
                // already shown.
                return mMessageDb.getConversationWithParticipantsForPaging(false, 1, count, false);
            }

            @Override
            protected void onPostExecute(ArrayList<MessageChatAndParticipant> list)
            {
                super.onPostExecute(list);

                // Cleared before the validity check, so the flag never stays set after the screen
                // closes.
                mIsListLoading = false;
                if (!isValidActivity()) return;

                // A full result means more rows may exist. Asking for 80 and getting 80 allows
                // paging; getting 57 stops it.
                mPageLoadable = (list.size() == count);
                setChatList(list);
            }
        }.execute();
    }

    @Override
    public void loadNextPage()
    {
        // Paging waits for a running reload, since that reload replaces mChatList anyway.
        if (!mPageLoadable || mIsPageLoading || mIsListLoading) return;
        mIsPageLoading = true;

        // mPageNum advances only when the page brings rows. An empty page leaves it unchanged, and
        // so leaves the next reload the same size.
        final int nextPage = mPageNum + 1;

        new Thread(() ->
        {
            // Read on a plain thread with no waiting dialog, while the current list stays on
            // screen.
            ArrayList<MessageChatAndParticipant> list = mMessageDb.getConversationWithParticipantsForPaging(false, nextPage, VIEW_PER_PAGE, true);

            runOnUiThread(() ->
            {
                // The result is handled back on the UI thread, where the flags and views are
                // touched.
                mIsPageLoading = false;
                if (!isValidActivity()) return;

                // A short page ends paging: 40 rows allow another page, 12 rows stop it.
                mPageLoadable = (list.size() == VIEW_PER_PAGE);
                if (list.size() > 0)
                {
                    mPageNum = nextPage;

                    // A new list is built because setChatList clears mChatList before copying;
                    // passing mChatList itself would empty it.
                    ArrayList<MessageChatAndParticipant> newList = new ArrayList<>(mChatList);
                    newList.addAll(list);
                    setChatList(newList);
                }
            });
        }).start();
    }

    private void setChatList(ArrayList<MessageChatAndParticipant> list)
    {
        mChatList.clear();
        mChatList.addAll(list);

        // Only the list is copied, not its items. The adapter holds the same
        // MessageChatAndParticipant objects, so setSelected on them shows after a notify call. The
        // separate copy keeps the next clear() here from touching the list passed to the adapter.
        mMessageAllListAdapter.submitList(new ArrayList<>(mChatList));
        // The empty-state text shows exactly when no conversation is loaded.
        mMessageAllListEmpty.setVisibility(mChatList.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private ArrayList<MessageChatAndParticipant> getSelectedList()
    {
        ArrayList<MessageChatAndParticipant> selectedList = new ArrayList<>();

        // Only loaded rows can be chosen. After an all-check the whole list is loaded, so no row
        // is missed.
        for (MessageChatAndParticipant chat : mChatList)
        {
            if (chat.isSelected())
            {
                selectedList.add(chat);
            }
        }

        return selectedList;
    }

    /**
     * Deletes every message of the chosen conversations (phone copy and local row); a conversation
     * left without messages drops out of the list.
     */
    private void deleteConversationsAsync(ArrayList<MessageChatAndParticipant> list)
    {
        new SimpleAsyncTask<Boolean>(mContext, "처리중입니다.")
        {
            @Override
            protected Boolean doInBackground(Void... params)
            {
                try
                {
                    // The steps run in this order: every chosen chat's messages first, then one
                    // setChatDelete call with no id, then each chosen chat's content update.
                    for (MessageChatAndParticipant chat : list)
                    {
                        mMessageDb.setMessageDelete(chat.getId());
                    }

                    mMessageDb.setChatDelete();

                    for (MessageChatAndParticipant chat : list)
                    {
                        mMessageDb.setChatContentUpdate(chat.getId());
                    }

                    return true;
                }
                catch (SQLException e)
                {
                    e.printStackTrace();
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean result)
            {
                super.onPostExecute(result);

                if (!isValidActivity()) return;

                if (!result)
                {
                    MsgBox.showToast(mContext, getString(R.string.msg_err_unknown_n_retry));
                }

                // Delete mode is left and the list reloaded whether or not deletion succeeded, so
                // the screen shows what the database now holds.
                setDeleteMode(false);
                loadConversationListAsync();
            }
        }.execute();
    }

    private void setDeleteMode(boolean isDeleteMode)
    {
        // Leaving delete mode clears every selection flag and the all-check box, so the next
        // delete mode starts with nothing chosen.
        if (!isDeleteMode)
        {
            for (MessageChatAndParticipant chat : mChatList)
            {
                chat.setSelected(false);
            }

            mTopMenuCheckboxAllCheck.setChecked(false);
        }

        mMessageAllListAdapter.showCheckbox(isDeleteMode);

        // The bars swap together. onBackPressed reads the bottom bar's visibility to tell whether
        // delete mode is on.
        mTopMenuNormalLayout.setVisibility(isDeleteMode ? View.GONE : View.VISIBLE);
        mTopMenuCheckboxLayout.setVisibility(isDeleteMode ? View.VISIBLE : View.GONE);
        mBottomBarDeleteLayout.setVisibility(isDeleteMode ? View.VISIBLE : View.GONE);
        mMessageAllListNew.setVisibility(isDeleteMode ? View.GONE : View.VISIBLE);

        viewSelectedCount(0);
    }

    public void viewSelectedCount(int count)
    {
        String resultCount = "";
        if (count > 0)
        {
            // Digits are grouped by the default locale. For example, 1234 becomes "1,234개 선택됨"
            // where commas group digits, and 0 leaves the label empty.
            resultCount = NumberFormat.getInstance().format(count) + "개 선택됨";
        }

        mTopMenuCheckboxSelectedCount.setText(resultCount);
    }

    private boolean isValidActivity()
    {
        // Checked by every async callback before it touches views or starts screens.
        return !isFinishing() && !isDestroyed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled results and results without data are ignored for every request.
        if (resultCode != RESULT_OK || data == null) return;

        switch (requestCode)
        {
            // A conversation or the dial pad may ask the caller to move to a url.
            case MessageModule.REQ_OPEN_MESSAGE_CHAT:
            case REQ_CALL_MAPPING_SVC:
                // A non-empty req_url is passed up unchanged, and this screen closes so the caller
                // can handle it.
                String reqUrl = data.getStringExtra(REQ_URL);
                if (!TextUtils.isEmpty(reqUrl))
                {
                    Intent intent = new Intent();
                    intent.putExtra(REQ_URL, reqUrl);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;

            case MessageModule.REQ_OPEN_MESSAGE_SEARCH:
                // A search result names either a stored chat id or, when that id is 0, a phone
                // number.
                long chatId = data.getLongExtra("chat_id", 0);
                if (chatId > 0)
                {
                    openThread(chatId);
                }
                else
                {
                    openThread(data.getStringExtra("phone_number"));
                }
                break;

            case REQ_OPEN_MESSAGE_RECENT_CALL:
                String phoneNumber = data.getStringExtra("phone_number");
                // The type "call" opens the dial pad for the number; any other type opens that
                // number's conversation.
                if ("call".equals(data.getStringExtra("type")))
                {
                    showCallMappingService(phoneNumber);
                }
                else
                {
                    openThread(phoneNumber);
                }
                break;
        }
    }

    /**
     * Back leaves delete mode first.
     */
    @Override
    public void onBackPressed()
    {
        // The bottom delete bar's visibility serves as the delete-mode flag.
        if (mBottomBarDeleteLayout.getVisibility() == View.VISIBLE)
        {
            setDeleteMode(false);
        }
        else
        {
            super.onBackPressed();
        }
    }
}
