/*
 * Shows a message search screen: text typed into the top search box is trimmed and, after a 300 ms
 * pause, queried through MessageDb, and the matching MessageHistory rows are shown by
 * MessageSearchListAdapter. Each new edit cancels the query still waiting on the main-thread
 * handler, so only the last text of a typing burst is searched. Tapping a result returns its chat
 * id, phone number and message id to the calling activity as a RESULT_OK result and closes the
 * screen. onStart closes the screen when MessageModule's forced-close flag is set, and otherwise
 * checks member authorisation, showing any error in a dialog that finishes the activity.
 */
package com.calvovio.tccall.message;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calvovio.tccall.R;
import com.calvovio.tccall.libs.MsgBox;
import com.calvovio.tccall.message.data.MessageHistory;
import com.calvovio.tccall.message.libs.MessageDb;
import com.calvovio.tccall.message.libs.MessageModule;

import java.util.ArrayList;

/**
 * 메시지 검색창
 */
public class MessageSearchListActivity extends AppCompatActivity
{
    private Context mContext;

    private MessageModule mMessageModule;

    /**
     * Handler on the main looper; search runnables posted to it run on the UI thread, so they can
     * change the adapter directly.
     */
    private Handler mMainHandler;
    private MessageDb mMessageDb;
    private MessageSearchListAdapter mMessageSearchListAdapter;

    @BindView(R.id.top_menu_normal_back)
    ImageButton mTopMenuNormalBack;
    @BindView(R.id.top_menu_normal_search)
    EditText mTopMenuNormalSearch;
    @BindView(R.id.top_menu_normal_clear)
    ImageButton mTopMenuNormalClear;
    @BindView(R.id.message_search_recycler_view)
    RecyclerView mMessageSearchListRecyclerView;

    /**
     * Search waiting on mMainHandler, or null when none is pending; the runnable sets it back to
     * null once it has run.
     */
    private Runnable mSearchRunnable = null;
    /**
     * Trimmed text of the last search that ran; empty means nothing has been searched since the
     * box was last emptied.
     */
    private String mLastSearchText = "";

    /**
     * 액티비티 생성
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        mContext = this;

        mMessageModule = MessageModule.getInstance(this);

        mMainHandler = new Handler(Looper.getMainLooper());

        setTitle(getString(R.string.title_activity_message_search_list));

        setContentView(R.layout.activity_message_search);
        // Views must be bound before initializeView, which sets listeners on them.
        ButterKnife.bind(this);

        mMessageDb = MessageDb.getInstance(mContext);

        initializeView();
    }

    /**
     * 시작 시
     */
    @Override
    protected void onStart()
    {
        super.onStart();

        try
        {
            // Returns before the authorisation check when the forced-close flag is set.
            if (MessageModule.mIsMessageForcedClose)
            {
                finish();
                return;
            }

            mMessageModule.validateMemberAuth();
        }
        catch (Exception e)
        {
            // Any failure, including one thrown by validateMemberAuth, shows its message; pressing
            // the dialog button finishes the activity.
            MsgBox.alert(mContext, e.getMessage(), (dialogInterface, i) -> finish());
        }
    }

    /**
     * 종료 시
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // A search still waiting would query and fill the list of the closed screen.
        if (mSearchRunnable != null)
        {
            mMainHandler.removeCallbacks(mSearchRunnable);
        }
    }

    /**
     * 기본적인 UI 인터페이스를 초기화한다.
     */
    public void initializeView()
    {
        try
        {
            mMessageSearchListAdapter = new MessageSearchListAdapter(mContext, mMessageDb, (v, position) ->
            {
                // position comes from the row selector, which the adapter calls with the tapped
                // row's adapter position.
                MessageHistory messageHistory = mMessageSearchListAdapter.getItem(position);

                Intent intent = new Intent();
                intent.putExtra("chat_id", messageHistory.getChatId());
                intent.putExtra("phone_number", messageHistory.getPhoneNumber());
                // The message id is narrowed to an int for the scroll_to_id extra, so the receiver
                // must read that extra as an int.
                intent.putExtra("scroll_to_id", Long.valueOf(messageHistory.getId()).intValue());

                setResult(RESULT_OK, intent);
                finish();
            });

            mMessageSearchListRecyclerView.setAdapter(mMessageSearchListAdapter);
            mMessageSearchListRecyclerView.setLayoutManager(new LinearLayoutManager(this));

            // A new LinearLayoutManager is vertical by default, so the dividers are drawn between
            // stacked rows.
            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getApplicationContext(), new LinearLayoutManager(this).getOrientation());
            mMessageSearchListRecyclerView.addItemDecoration(dividerItemDecoration);

            mTopMenuNormalBack.setOnClickListener(v ->
            {
                finish();
            });

            mTopMenuNormalSearch.addTextChangedListener(new TextWatcher()
            {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after)
                {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count)
                {
                }

                @Override
                public void afterTextChanged(Editable editable)
                {
                    // Runs after every edit, including the programmatic clear from the clear
                    // button.
                    setSearch(editable.toString());
                }
            });

            mTopMenuNormalClear.setOnClickListener(v ->
            {
                // Emptying the text fires afterTextChanged, which goes through setSearch and
                // clears the result list.
                mTopMenuNormalSearch.setText("");
            });
        }
        catch (Exception e)
        {
            // Any failure while setting up the list or listeners shows a generic retry toast and
            // closes the screen.
            e.printStackTrace();

            MsgBox.showToast(mContext, mContext.getString(R.string.msg_err_unknown_n_retry));
            finish();
        }
    }

    /**
     * 입력된 검색어로 잠시 뒤 검색을 실행하도록 예약한다. (이전 예약은 취소한다.)
     *
     * @param searchText
     */
    private synchronized void setSearch(String searchText)
    {
        try
        {
            // Drops the pending search so only the newest text can run; typing 'a', 'b', 'c'
            // within 300 ms posts three runnables, but only the one for 'abc' survives.
            if (mSearchRunnable != null)
            {
                mMainHandler.removeCallbacks(mSearchRunnable);
                mSearchRunnable = null;
            }

            final String conditionText = searchText.trim();
            // Whitespace-only input counts as empty.
            if (TextUtils.isEmpty(conditionText))
            {
                mMessageSearchListAdapter.clear();
                // Reset so that retyping the previous term searches again instead of being skipped
                // as unchanged.
                mLastSearchText = "";
            }
            else if (!mLastSearchText.equals(conditionText))
            {
                // Unchanged text schedules nothing; because the pending search was already
                // cancelled above, typing 'ab' (searched), then 'abc' and back to 'ab' within 300
                // ms leaves the 'ab' results showing with no new query.
                mSearchRunnable = () ->
                {
                    // Try-with-resources closes the cursor after its rows are copied into the
                    // list, even when the copy throws.
                    try (Cursor searchListCursor = mMessageDb.getMessageSearchList(conditionText))
                    {
                        ArrayList<MessageHistory> messageHistoryList = mMessageDb.getCursorToMessageDataList(searchListCursor);

                        mMessageSearchListAdapter.setList(messageHistoryList);
                    }
                    catch (SQLException dbe)
                    {
                        dbe.printStackTrace();
                    }

                    // Recorded even after an SQLException, so the same text is not queried again
                    // until it changes.
                    mLastSearchText = conditionText;
                    mSearchRunnable = null;
                };

                // 300 ms is the pause after the last edit before the query runs.
                mMainHandler.postDelayed(mSearchRunnable, 300);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();

            mSearchRunnable = null;
        }
    }
}
