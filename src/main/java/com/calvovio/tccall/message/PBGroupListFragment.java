/*
 * Shows the phone-book groups from MessageDb in a list and gathers the addresses picked inside the
 * selected groups. The context and database are taken in onAttach, and the list and close button
 * are built when the view is created. The groups are read again on every onStart through a
 * background task, and the result reaches the adapter only if the fragment is still on screen. The
 * hosting activity reads the picks through getSelectedBookAddressList and may also call
 * initializeLoader itself to reload the list.
 */
package com.calvovio.tccall.message;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvovio.tccall.R;
import com.calvovio.tccall.libs.MsgBox;
import com.calvovio.tccall.libs.SimpleAsyncTask;
import com.calvovio.tccall.message.data.MessageBookAddress;
import com.calvovio.tccall.message.data.MessageBookGroup;
import com.calvovio.tccall.message.libs.MessageDb;

import java.util.ArrayList;

public class PBGroupListFragment extends Fragment {
	private View mView;
	private Context mContext;
	private MessageDb mMessageDb;

	private PBGroupListAdapter mPBGroupListAdapter;


	public PBGroupListFragment () {
		super();
	}

	/*
	 * Method that returns a new instance of fragment with the position attached to the
	 * argument bundle.
	 */
	public static PBGroupListFragment newInstance(int position) {

		// The position goes into the argument bundle rather than a constructor parameter because
		// Android keeps arguments when it recreates a fragment.
		PBGroupListFragment f = new PBGroupListFragment();
		// Supply index input as an argument.
		Bundle args = new Bundle();
		args.putInt("position", position);
		f.setArguments(args);
		return f;
	}
	
	/*
	 * Override Fragment's methods
	 */
	@Override 
	public void onAttach(Context context) {
		super.onAttach(context);
		mContext = context;

		// Set at attach so the database is ready before initializeView and initializeLoader run,
		// since both come later in the lifecycle.
		mMessageDb = MessageDb.getInstance(mContext);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// Inflate the layout containing a title and body text
		mView = inflater.inflate(R.layout.fragment_message_book_group, container, false);

		initializeView();
		return mView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		if (getArguments() != null) {
			getArguments().getInt("position");
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		initializeLoader();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}
	
	public void initializeView() {
		// Any failure while wiring the view shows a retry toast and closes the host activity, so
		// the fragment never stays on screen with a half-built list.
		try {

			// 리스트 어댑터 생성
			mPBGroupListAdapter = new PBGroupListAdapter(mContext);

			// 그룹 목록을 출력할 리스트 설정
			RecyclerView recyclerView = mView.findViewById(R.id.message_book_group_recycler_view);
			recyclerView.setAdapter(mPBGroupListAdapter);
			recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
			// The divider direction comes from a fresh LinearLayoutManager, whose default
			// orientation is vertical, which matches the manager set just above.
			recyclerView.addItemDecoration(new DividerItemDecoration(
					mContext.getApplicationContext(),
					new LinearLayoutManager(mContext).getOrientation()));


			Button closeBook = mView.findViewById(R.id.book_close);
			closeBook.setOnClickListener(view -> getActivity().finish());
		} catch (Exception e) {
			e.printStackTrace();
			MsgBox.showToast(mContext, mContext.getString(R.string.msg_err_unknown_n_retry));
			getActivity().finish();
		}
	}

	public void initializeLoader() {
		new SimpleAsyncTask<ArrayList<MessageBookGroup>>(mContext) {
			@Override
			protected ArrayList<MessageBookGroup> doInBackground(Void... params) {
				try {
					
					// A null cursor and any exception both return null, and onPostExecute treats
					// that the same as an empty result.
					Cursor cursor = mMessageDb.getMessageBookGroupList();
					if(cursor == null) return null;

					ArrayList<MessageBookGroup> groupList = mMessageDb.getCursorToMessageBookGroupList(cursor);
					cursor.close();

					return groupList;
				} catch (Exception e) {
					return null;
				}
			}
			
			@Override
			protected void onPostExecute(ArrayList<MessageBookGroup> messageBookGroupList) {
				super.onPostExecute(messageBookGroupList);
				// The task can end after the user has left the screen, and without this check
				// setList could reach a fragment that has no view.
				if (!isSafeFragment()) return;

				// An empty or failed load leaves the list the adapter already shows unchanged.
				if (messageBookGroupList == null || messageBookGroupList.size() <= 0) {
					return;
				}

				setList(messageBookGroupList);
				
			}
		}.execute();

	}

	/**
	 * 전달 받은 리스트를 리스트뷰에 적용한다.
	 * 
	 * @param messageBookGroups
	 * 		리스트뷰에 적용할 리스트
	 */
	public void setList(ArrayList<MessageBookGroup> messageBookGroups) {
		mPBGroupListAdapter.setList(messageBookGroups);
	}


	public ArrayList<MessageBookAddress> getSelectedBookAddressList() {
		// Returns null when the view was never created, because the adapter is only built in
		// initializeView; the activity checks for null before using the result.
		if(mPBGroupListAdapter == null) return null;

		ArrayList<MessageBookAddress> addressList = new ArrayList<>();
		// For each checked group only its selected addresses are added, so an address that sits in
		// two selected groups appears twice; the activity drops such repeats by phone number.
		for(MessageBookGroup messageBookGroup : mPBGroupListAdapter.getSelectedList()) {
			ArrayList<MessageBookAddress> bookAddresses = mPBGroupListAdapter.getSelectedMessageBookAddressByGroupNo(messageBookGroup.getBg_no());
			addressList.addAll(bookAddresses);
		}

		return addressList;
	}


	/**
	 * True only while the fragment is added, is not being removed or detached, and still has both
	 * an activity and a view.
	 */
	protected boolean isSafeFragment(){
		return !isRemoving()
				&& getActivity() != null
				&& !isDetached()
				&& isAdded() && getView() != null;
	}
}
