/*
 * Shows the address book as a checkable list with a search box, and on submit returns the checked
 * entries to the calling activity as its result. On start it loads every entry on a background
 * task. Typing schedules a search 300 ms after the last change, while the keyboard's search action
 * searches at once; each search clears the list, queries on a new thread and posts the results to
 * the main thread. The static count labels are assigned in initializeView and written by the
 * adapter, so they point to the newest view. Results are dropped once the fragment is detached or
 * a newer keyword was searched.
 */
package com.calvovio.tccall.message;

import android.app.Activity;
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvovio.tccall.R;
import com.calvovio.tccall.libs.MsgBox;
import com.calvovio.tccall.libs.SimpleAsyncTask;
import com.calvovio.tccall.message.data.MessageBookAddress;
import com.calvovio.tccall.message.libs.MessageDb;

import java.text.NumberFormat;
import java.util.ArrayList;

public class PBAddressListFragment extends Fragment {
    /**
     * Static so the adapter can reach them without a fragment reference; each newly created view
     * replaces them.
     */
    public static TextView mSelectedCount;
    public static TextView mTotalCount;
    /**
     * Latest search result, kept by setSearchAsync; the search thread falls back to it when its
     * query throws.
     */
    public ArrayList<MessageBookAddress> mAddressList = new ArrayList();
    private Context mContext;
    /**
     * Starts empty, so an empty first keyword from the search box is ignored by doSearch.
     */
    private String mLastSearchKwd = "";
    private TextView mListSearch;
    private Handler mMainHandler;
    private MessageDb mMessageDb;
    private PBAddressListAdapter mPBAddressListAdapter;
    private View mView;

    public static PBAddressListFragment newInstance(int position) {
        PBAddressListFragment fragment = new PBAddressListFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The database and a main-looper handler are set up here, before onCreateView, so the view
     * code and doSearch can rely on them.
     */
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
        this.mMessageDb = MessageDb.getInstance(this.mContext);
        this.mMainHandler = new Handler(Looper.getMainLooper());
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // initializeView reads mView, so the inflate has to come first.
        this.mView = inflater.inflate(R.layout.fragment_message_book_address, container, false);
        initializeView();
        return this.mView;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            getArguments().getInt("position");
        }
    }

    public void onStart() {
        super.onStart();
        // Runs on every start, so the full list is loaded again each time the fragment starts.
        initializeLoader();
        this.mListSearch.clearFocus();
    }

    public void onDestroy() {
        super.onDestroy();
    }

    public void initializeView() {
        // Any exception while wiring the views shows an error toast and closes the activity.
        try {
            mTotalCount = this.mView.findViewById(R.id.total_count);
            mSelectedCount = this.mView.findViewById(R.id.selected_count);
            this.mListSearch = this.mView.findViewById(R.id.list_search);
            this.mListSearch.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Every edit goes through doSearch's delay with the trimmed text, so once a
                    // keyword has been searched, adding only spaces to it starts no new search.
                    PBAddressListFragment.this.doSearch(s.toString().trim());
                }
            });
            this.mListSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Other actions return false and keep their default handling.
                    if (actionId != EditorInfo.IME_ACTION_SEARCH) {
                        return false;
                    }
                    // Searches at once with the trimmed text, skipping doSearch's delay.
                    setSearchAsync(mListSearch.getText().toString().trim());
                    return true;
                }
            });
            this.mPBAddressListAdapter = new PBAddressListAdapter(this.mContext);
            RecyclerView recyclerView = this.mView.findViewById(R.id.message_book_address_recycler_view);
            recyclerView.setAdapter(this.mPBAddressListAdapter);
            recyclerView.setLayoutManager(new LinearLayoutManager(this.mContext));
            // The divider takes its orientation from a default LinearLayoutManager, which is
            // vertical.
            recyclerView.addItemDecoration(new DividerItemDecoration(this.mContext.getApplicationContext(), new LinearLayoutManager(this.mContext).getOrientation()));
            this.mView.findViewById(R.id.book_submit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayList<MessageBookAddress> selectedList = PBAddressListFragment.this.mPBAddressListAdapter.getSelectedMessageBookAddressList();
                    // With nothing checked, an alert is shown and the activity stays open.
                    if (selectedList.size() == 0) {
                        MsgBox.alert(PBAddressListFragment.this.mContext, PBAddressListFragment.this.getString(R.string.msg_more_one_chat_required));
                        return;
                    }
                    Activity activity = PBAddressListFragment.this.getActivity();
                    if (activity != null) {
                        Intent intent = new Intent();
                        // The whole selected list goes back under the key phoneNumberList with
                        // RESULT_OK, and the activity then closes.
                        intent.putExtra("phoneNumberList", selectedList);
                        activity.setResult(Activity.RESULT_OK, intent);
                        activity.finish();
                    }
                }
            });
            this.mView.findViewById(R.id.book_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PBAddressListFragment.this.getActivity().finish();
                }
            });
            this.mView.findViewById(R.id.all_check).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The box state after the click decides whether every entry is selected or
                    // cleared, and the label is refreshed from a fresh count.
                    boolean checked = ((CheckBox) v).isChecked();
                    PBAddressListFragment.this.mPBAddressListAdapter.setSelectAll(checked);
                    PBAddressListFragment.viewSelectedCount(PBAddressListFragment.this.mPBAddressListAdapter.getSelectedCount());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            MsgBox.showToast(this.mContext, this.mContext.getString(R.string.msg_err_unknown_n_retry));
            getActivity().finish();
        }
    }

    public void initializeLoader() {
        new SimpleAsyncTask<ArrayList<MessageBookAddress>>(this.mContext) {
            @Override
            protected ArrayList<MessageBookAddress> doInBackground(Void... params) {
                // try-with-resources closes the cursor on both the normal and the exception path;
                // any failure yields null.
                try (Cursor cursor = PBAddressListFragment.this.mMessageDb.getMessageBookAddressList()) {
                    if (cursor == null) {
                        return null;
                    }
                    return PBAddressListFragment.this.mMessageDb.getCursorToMessageBookAddressList(cursor);
                } catch (Exception e) {
                    return null;
                }
            }

            protected void onPostExecute(ArrayList<MessageBookAddress> addressList) {
                super.onPostExecute(addressList);
                // The fragment may have been detached while the load ran, and then the views are
                // not touched.
                if (!PBAddressListFragment.this.isSafeFragment()) {
                    return;
                }
                // A null or empty result leaves the current list and labels as they were.
                if (addressList != null && addressList.size() > 0) {
                    // The empty keyword turns highlighting off.
                    PBAddressListFragment.this.setList(addressList, "");
                }
            }
        }.execute();
    }

    public ArrayList<MessageBookAddress> getList() {
        return this.mPBAddressListAdapter.getList();
    }

    public ArrayList<MessageBookAddress> getSelectedList() {
        // Null until onCreateView has built the adapter.
        if (this.mPBAddressListAdapter == null) {
            return null;
        }
        return this.mPBAddressListAdapter.getSelectedMessageBookAddressList();
    }

    public void setList(ArrayList<MessageBookAddress> list, String findedKwd) {
        // Exceptions from the adapter, including those from the count labels, are printed and not
        // passed on.
        try {
            this.mPBAddressListAdapter.setListWithKwd(list, findedKwd);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void doSearch(final String kwd) {
        // A change within 300 ms cancels the search posted before it, so a keyword typed and
        // taken back runs no search.
        mMainHandler.removeCallbacksAndMessages(null);
        // Checked only after the cancel, so the pending search is dropped even when no new one is
        // posted.
        if (mLastSearchKwd.equals(kwd)) {
            return;
        }
        // Posted on the main-looper handler, so setSearchAsync runs on the main thread, where it
        // clears the adapter.
        mMainHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                setSearchAsync(kwd);
            }
        }, 300L);
    }

    public void setSearchAsync(final String kwd) {
        // The list is emptied at once and stays empty while the query runs, and also afterwards if
        // the query gives no cursor.
        mPBAddressListAdapter.clear();
        // Recorded before the query, so a keyword whose query gave no cursor still counts as
        // searched, and only the latest search shows its results.
        mLastSearchKwd = kwd;
        new Thread(new Runnable() {

            @Override
            public void run() {
                Cursor cursor;
                // Starts from the previous result, so a SQLException leaves that result to be
                // shown again for the new keyword.
                ArrayList<MessageBookAddress> addressList = mAddressList;
                try {
                    if (TextUtils.isEmpty(kwd)) {
                        cursor = PhoneBookMainActivity.mMessageDb.getMessageBookAddressList();
                    } else {
                        // A non-empty keyword goes to the keyword query with 0 as its first
                        // argument; an empty one loads all entries.
                        cursor = PhoneBookMainActivity.mMessageDb.getMessageBookAddressList(0, kwd);
                    }
                    // With no cursor the thread ends here and nothing is posted.
                    if (cursor == null) {
                        return;
                    }
                    addressList = PhoneBookMainActivity.mMessageDb.getCursorToMessageBookAddressList(cursor);
                    cursor.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                final ArrayList<MessageBookAddress> foundList = addressList;
                // getActivity returns null once the page is gone, and the results are then dropped.
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A search started after this one owns the list.
                        if (!isSafeFragment() || !kwd.equals(mLastSearchKwd)) {
                            return;
                        }
                        // Stored before it is shown, so a later search that throws falls back to
                        // this list.
                        mAddressList = foundList;
                        setList(mAddressList, kwd);
                    }
                });
            }
        }).start();
    }

    /**
     * Formats with the default locale's grouping, so 1234 becomes "1,234" in an English locale,
     * followed by a label; the adapter calls this, so initializeView must have set mTotalCount
     * first.
     */
    public static void viewTotalCount(int count) {
        String message = NumberFormat.getInstance().format(count) + "개 연락처";
        mTotalCount.setText(message);
    }

    public static void viewSelectedCount(int count) {
        String message = "";
        // Zero shows an empty label rather than a zero count.
        if (count > 0) {
            message = NumberFormat.getInstance().format(count) + "개 선택됨";
        }
        mSelectedCount.setText(message);
    }

    protected boolean isSafeFragment() {
        // All five checks must pass before a background result may touch the views.
        return !isRemoving() && getActivity() != null && !isDetached() && isAdded() && getView() != null;
    }
}
