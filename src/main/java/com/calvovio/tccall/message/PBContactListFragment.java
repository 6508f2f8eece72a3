/*
 * Shows device contacts so the user can pick message recipients. Contacts load page by page
 * through ContactsHelper off the main thread and are handed to PBContactListAdapter on the UI
 * thread. Typing goes through doSearch, which waits 300 ms before setSearchAsync clears the rows
 * and fetches page 1. The adapter's last-row callback drives callNextPageAsync for further pages.
 * mLastSearchKwd ties these together: each background result is applied only while its keyword
 * still equals it and isSafeFragment holds. The count labels are static, so the adapter can update
 * the selected count without a reference to the fragment.
 */
package com.calvovio.tccall.message;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvovio.tccall.Interface.PaginationCallback;
import com.calvovio.tccall.R;
import com.calvovio.tccall.libs.MsgBox;
import com.calvovio.tccall.libs.SimpleAsyncTask;
import com.calvovio.tccall.message.data.MessageContact;
import com.calvovio.tccall.message.libs.ContactsHelper;
import com.calvovio.tccall.message.libs.MessageDb;
import com.calvovio.tccall.message.libs.MessageModule;

import java.text.NumberFormat;
import java.util.ArrayList;

// Message Book Contact list format
public class PBContactListFragment extends Fragment {

    private Context mContext;
    private MessageModule mMessageModule;
    private MessageDb mMessageDb;
    /**
     * Handler on the main looper, used only to delay searches. doSearch removes every pending
     * callback on it.
     */
    private Handler mMainHandler;
    private View mView;

    private PBContactListAdapter mPBContactListAdapter;

    /**
     * Static labels point at the views found by the latest initializeView call, and
     * viewSelectedCount writes to those.
     */
    public static TextView mTotalCount;
    public static TextView mSelectedCount;
    private TextView mListSearch;

    /**
     * Keyword of the last search started. It starts empty, so an empty first entry in doSearch
     * is ignored.
     */
    private String mLastSearchKwd = "";

    /**
     * Replaced by each page-1 search result. The adapter copies items into its own list, so later
     * pages appended there do not appear here.
     */
    public ArrayList<MessageContact> mContactList = new ArrayList<MessageContact>();

    private ContactsHelper mContactsHelper;

    /**
     * Page last requested. It starts at 1 and is set back to 1 by every new load or search.
     */
    private int mPageNum = 1;
    /**
     * Turns false once a page comes back short. After that, paging stops until the next reload
     * resets it.
     */
    private boolean mPageLoadable = true;

    public PBContactListFragment() {}

    /**
     * Stores the section number in the arguments under "position", where onCreate reads it back.
     */
    public static PBContactListFragment newInstance(int sectionNumber) {
        PBContactListFragment fragmentInner = new PBContactListFragment();
        Bundle args = new Bundle();
        args.putInt("position", sectionNumber);
        fragmentInner.setArguments(args);
        return fragmentInner;
    }

    @Override
    public void onAttach(Context context) {
        // The helpers and the handler are set on attach, so they exist before onCreateView builds
        // the adapter and before onStart loads.
        super.onAttach(context);
        mContext = context;
        mMessageModule = MessageModule.getInstance(mContext);
        mMessageDb = MessageDb.getInstance(mContext);
        mMainHandler = new Handler(Looper.getMainLooper());
        mContactsHelper = ContactsHelper.getInstance(mContext);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            int position = getArguments().getInt("position");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mView = inflater.inflate(R.layout.fragment_message_book_contact, container, false);
        initializeView();
        return mView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every onStart and reloads from page 1 with the keyword in the search box.
        initializeLoader();
        mListSearch.clearFocus();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    // 레이아웃 초기화
    public void initializeView() {
        // A failure while wiring the views shows a toast and closes the hosting activity.
        try{
            mTotalCount = mView.findViewById(R.id.total_count);
            mSelectedCount = mView.findViewById(R.id.selected_count);

            mListSearch = mView.findViewById(R.id.list_search);

            mListSearch.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {}
                @Override
                public void afterTextChanged(Editable s) {
                    // Trimming means " kim" and "kim" count as the same keyword.
                    doSearch(s.toString().trim());
                }
            });

            mListSearch.setOnEditorActionListener((v, actionId, event) -> {
                // The keyboard's search key runs setSearchAsync at once, skipping the 300 ms wait
                // and the same-keyword check.
                if(actionId == EditorInfo.IME_ACTION_SEARCH) {
                    setSearchAsync(mListSearch.getText().toString().trim());
                    return true;
                }
                return false;
            });

            mPBContactListAdapter = new PBContactListAdapter(mContext, new PaginationCallback() {
                @Override
                public void loadNextPage() {
                    // Paging uses mLastSearchKwd, the keyword of the last search started, not the
                    // current text of the box.
                    callNextPageAsync(mLastSearchKwd);
                }
            });

            final RecyclerView recyclerView = mView.findViewById( R.id.message_book_contact_recycler_view );
            recyclerView.setAdapter( mPBContactListAdapter );
            recyclerView.setLayoutManager( new LinearLayoutManager( mContext ) );
            // The throwaway LinearLayoutManager only supplies its default vertical orientation for
            // the divider.
            recyclerView.addItemDecoration( new DividerItemDecoration( mContext.getApplicationContext(), new LinearLayoutManager( mContext ).getOrientation() ) );

            final Button btnClose = mView.findViewById( R.id.book_close );
            btnClose.setOnClickListener( v -> {
                getActivity().finish();
            });

            final CheckBox btnAllCheck = mView.findViewById( R.id.all_check );
            btnAllCheck.setOnClickListener( v -> {
                // Updates every loaded row, then redraws the selected label from the new count.
                boolean check = ((CheckBox) v).isChecked();
                mPBContactListAdapter.setSelectAll(check);
                viewSelectedCount(mPBContactListAdapter.getSelectedCount());
            });

        }catch(Exception e){
            e.printStackTrace();
            MsgBox.showToast(mContext, mContext.getString(R.string.msg_err_unknown_n_retry));
            getActivity().finish();
        }
    }

    // 연락처 데이터 로드
    public void initializeLoader() {
        // Reads the box text and resets paging, but does not set mLastSearchKwd. Later pages and
        // the count query use whatever keyword that field already holds.
        final String kwd = mListSearch.getText().toString().trim();
        mPageNum = 1;
        mPageLoadable = true;

        new SimpleAsyncTask<ArrayList<MessageContact>>(mContext) {

            @Override
            protected ArrayList<MessageContact> doInBackground(Void... params) {
                try{
                    return mContactsHelper.getContactListForPaging(kwd, mPageNum, MessageModule.LIST_VIEW_PAGING_SIZE);
                }catch(Exception e){
                    // A failure comes back as null, and onPostExecute then leaves the adapter as
                    // it was.
                    return null;
                }
            }

            @Override
            protected void onPostExecute(ArrayList<MessageContact> contactList) {
                super.onPostExecute(contactList);
                if (!isSafeFragment()) return;
                // An empty or failed load returns here. The rows already in the adapter stay on
                // screen, and no count is fetched.
                if(contactList == null || contactList.size() <= 0) return;
                setList(contactList, kwd);
                getSearchedCountAsync();
            }
        }.execute();
    }

    // 연락처 PB에 있는 리스트를 가져오는 메소드
    public ArrayList<MessageContact> getList() {
        return mPBContactListAdapter.getList();
    }

    // 연락처 PB에 있는 데이터 중 선택된 데이터를 가져오는 메소드
    public ArrayList<MessageContact> getSelectedList() {
        return mPBContactListAdapter.getSelectedMessageContactList();
    }

    // 연락처 데이터 가져온 후 PB의 리스트에 뿌려주기
    public void setList(ArrayList<MessageContact> contactList, String kwd){
        mPBContactListAdapter.setListWithKwd(contactList, kwd);
    }

    public void doSearch(String kwd){
        // A change within 300 ms cancels the search posted before it, so a keyword typed and
        // taken back runs no search.
        mMainHandler.removeCallbacksAndMessages(null);
        // mLastSearchKwd is set when a search starts, so a keyword typed back while an earlier
        // fetch runs is searched again.
        if(mLastSearchKwd.equals(kwd)) return; // 전에 입력한 검색과 같으면 빠져나감

        // For example, typing "k", "ki", "kim" in quick succession posts three runnables, and each
        // one removes the one before it. Only "kim" is searched, 300 ms after the last keystroke.
        mMainHandler.postDelayed(() -> {
            // 검색 시작
            setSearchAsync(kwd);
        }, 300L);
    }

    // 연락처 데이터 검색후 가져오기
    public void setSearchAsync(String kwd) {
        // Rows are cleared before the fetch so the old keyword's results disappear while the new
        // page loads.
        mPBContactListAdapter.clear();
        mPageNum=1;
        mPageLoadable = true;
        // The count query and paging both read it.
        mLastSearchKwd = kwd;

        // The query runs on a plain thread, and the views are touched only inside runOnUiThread.
        new Thread(() -> {
            final ArrayList<MessageContact> contactList;
            try{
                contactList = mContactsHelper.getContactListForPaging(kwd, mPageNum, MessageModule.LIST_VIEW_PAGING_SIZE);
            }catch (Exception e){
                e.printStackTrace();
                // On failure nothing is posted back, so the list stays cleared.
                return;
            }
            Activity activity = getActivity();
            if(activity == null) return;
            activity.runOnUiThread(() -> {
                // A search started after this one owns the list.
                if (!isSafeFragment() || !kwd.equals(mLastSearchKwd)) return;
                mContactList = contactList;
                setList(mContactList, kwd);
                getSearchedCountAsync();
            });

        }).start();
    }

    // 연락처 데이터 개수의 총합을 가져오는 메소드
    public void getSearchedCountAsync() {
        // The keyword is captured now, so the UI-thread check can tell whether a newer search
        // replaced it meanwhile.
        final String kwd = mLastSearchKwd;
        new Thread(() -> {
            int count = 0;
            try{
                // A failed query leaves count at 0, which is then shown as a total of 0.
                count = mContactsHelper.getContactListSearchCount(kwd);
            }catch (Exception e){
                e.printStackTrace();
            }
            Activity activity = getActivity();
            if(activity == null) return;
            int countFinal = count;
            activity.runOnUiThread(() -> {
                // A count for a search that another one replaced is dropped.
                if (!isSafeFragment() || !kwd.equals(mLastSearchKwd)) return;
                viewTotalCount(countFinal);
            });
        }).start();
    }

    // 연락처 데이터 개수의 총합을 화면에 표시해주는 메소드
    public void viewTotalCount(int count){
        // Formats with the default locale's grouping. For example, 1234 becomes "1,234" where a
        // comma groups thousands, followed by "개 연락처".
        String str_count = NumberFormat.getInstance().format(count);
        String conv_count_string = str_count + "개 연락처";
        mTotalCount.setText(conv_count_string);
    }

    // 연락처 선택된 데이터 개수 화면에 표시해주는 메소드
    public static void viewSelectedCount(int count) {
        String str_selected_label = "";

        // A count of 0 leaves the label empty instead of showing a zero count.
        if(count>0){
            String str_count = NumberFormat.getInstance().format(count);
            str_selected_label = str_count + "개 선택됨";
        }

        mSelectedCount.setText(str_selected_label);
    }

    protected boolean isSafeFragment(){
        // True only while the fragment is added, not detached or being removed, and has both an
        // activity and a view. Every UI-thread callback checks it before touching views.
        return !isRemoving() && getActivity() != null && !isDetached() && isAdded() && getView() != null;
    }

    // 연락처 다음 데이터 존재 여부
    public void callNextPageAsync(String kwd) {
        if(!mPageLoadable) return;
        // With fewer loaded rows than one page size, no further page can exist, so paging is
        // switched off without a query.
        if(mPBContactListAdapter.getList().size() < MessageModule.LIST_VIEW_PAGING_SIZE) {
            mPageLoadable = false; //데이터가 40개 미만일 때
            return;
        }
        // Incremented before the thread starts. The thread reads mPageNum when it runs, and a
        // failure undoes the increment.
        mPageNum++;

        new Thread(() -> {
            final ArrayList<MessageContact> messageContactArrayList;
            try{
                messageContactArrayList = mContactsHelper.getContactListForPaging(kwd, mPageNum, MessageModule.LIST_VIEW_PAGING_SIZE);
            }catch (Exception e){
                e.printStackTrace();
                // Restored, so the next trigger asks for this page again instead of skipping it.
                mPageNum--;
                return;
            }
            Activity activity = getActivity();
            if(activity == null) return;
            activity.runOnUiThread(() -> {
                if(messageContactArrayList == null) return;
                // A page of a keyword that a new search replaced is dropped.
                if (!isSafeFragment() || !kwd.equals(mLastSearchKwd)) return;
                // A page shorter than LIST_VIEW_PAGING_SIZE ends paging, and an empty page also
                // rolls mPageNum back. For a page size of N: N rows are appended and paging stays
                // on, N-3 rows are appended and paging stops, and 0 rows append nothing and undo
                // the increment.
                if (messageContactArrayList.size() != MessageModule.LIST_VIEW_PAGING_SIZE) mPageLoadable = false;
                if (messageContactArrayList.size() == 0) mPageNum--;
                if (messageContactArrayList.size() > 0) mPBContactListAdapter.addList(messageContactArrayList);
            });

        }).start();
    }

}
