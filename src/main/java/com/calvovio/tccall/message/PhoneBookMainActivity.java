/*
 * Hosts three tabs, for contacts, addresses and groups, and returns the numbers picked across them
 * to the calling screen. onCreate builds the pager and starts a group download on a plain thread.
 * onStart closes the screen when the forced-close flag is set and otherwise calls
 * validateMemberAuth. On submit, a background task merges the picks of all three fragments into
 * one list keyed by phone number and returns it as the "phoneNumberList" extra with RESULT_OK. The
 * fragment order built in initializeView must match the fragment positions that
 * getSelectPhoneAddress and the download callback cast to.
 */
package com.calvovio.tccall.message;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.calvovio.tccall.R;
import com.calvovio.tccall.libs.MsgBox;
import com.calvovio.tccall.libs.SimpleAsyncTask;
import com.calvovio.tccall.message.data.MessageBookAddress;
import com.calvovio.tccall.message.data.MessageContact;
import com.calvovio.tccall.message.libs.MessageDb;
import com.calvovio.tccall.message.libs.MessageModule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public class PhoneBookMainActivity extends FragmentActivity {
	private Context mContext;

	private MessageModule mMessageModule;
	public static MessageDb mMessageDb;
	
	PhoneBookPagerAdapter mPagerAdapter;
	ViewPager2 mViewPager;
	public TabLayout mBookTabLayout;
	public int mTabSelectPosition = 0;
	

	Button mBtnChoosedNumber; //	선택된 전화번호 반환 및 종료
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = this;
		mMessageModule = MessageModule.getInstance(this);

		setTitle(getString(R.string.title_activity_message_book));
		setContentView(R.layout.activity_message_book_tab);

		mMessageDb = MessageDb.getInstance(mContext);

		// 화면 디자인 설정
		initializeView();

		// The group download runs on a plain thread and only logs errors. The group tab reloads
		// when it ends.
		downloadPhoneBookGroupAsync();
	}
	
	@Override
	protected void onStart() {
		super.onStart();

		try {
			// 종료 요청 메시지가 있는지 확인하고 있으면 종료시킨다.
			if (MessageModule.mIsMessageForcedClose) {
				finish();
				return;
			}

			// Any exception from here shows its message in an alert whose button closes the
			// screen.
			mMessageModule.validateMemberAuth();
		} catch (Exception e) {
			MsgBox.alert(mContext, e.getMessage(), (dialog, which) -> finish());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public void doSelectPhoneAddressAsync() {
		new SimpleAsyncTask<ArrayList<MessageBookAddress>>(mContext, "처리중입니다.") {
			@Override
			protected ArrayList<MessageBookAddress> doInBackground(Void... voids) {
				return getSelectPhoneAddress();
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// Disabled while the merge runs so a second tap cannot start another task and
				// finish the screen twice; it is enabled again before the result is checked.
				mBtnChoosedNumber.setEnabled(false);
			}

			@Override
			protected void onPostExecute(ArrayList<MessageBookAddress> messageBookAddresses) {
				super.onPostExecute(messageBookAddresses);
				mBtnChoosedNumber.setEnabled(true);

				// getSelectPhoneAddress always builds a new list, so an empty one means nothing
				// was picked on any tab.
				if (messageBookAddresses.size() == 0) {
					MsgBox.showInfoToast(mContext, "하나 이상의 연락처를 선택하세요.");
				} else {
					//	호출한 화면으로 전달할 데이터 생성 및 저장
					Intent result = new Intent();
					result.putExtra("phoneNumberList", messageBookAddresses);

					setResult(RESULT_OK, result);
					finish();
				}
			}
		}.execute();
	}

	public ArrayList<MessageBookAddress> getSelectPhoneAddress() {
		// Keyed by phone number, so a number picked on more than one tab appears only once. The
		// tabs are read in the order contact, address, group, and a later put replaces an earlier
		// entry with the same key. The returned order follows the HashMap, not the order of
		// picking.
		HashMap<String, MessageBookAddress> stringMessageBookAddressHashMap = new HashMap<>();

		PBContactListFragment pbContactListFragment = (PBContactListFragment) mPagerAdapter.getFragment(0);
		ArrayList<MessageContact> messageContacts = pbContactListFragment.getSelectedList();
		if(messageContacts != null) {
			for (MessageContact messageContact : messageContacts) {
				String name = messageContact.getName();
				// Only this tab's numbers pass through getPhoneNumberFilter, and contacts whose
				// number filters to empty are skipped.
				String phoneNumber = mMessageModule.getPhoneNumberFilter(messageContact.getPhoneNumber());
				if (TextUtils.isEmpty(phoneNumber)) {
					continue;
				}

				MessageBookAddress messageBookAddress = new MessageBookAddress();
				messageBookAddress.setBk_name(name);
				messageBookAddress.setBk_hp(phoneNumber);

				stringMessageBookAddressHashMap.put(phoneNumber, messageBookAddress);
			}
		}

		PBAddressListFragment pbAddressListFragment = (PBAddressListFragment) mPagerAdapter.getFragment(1);
		ArrayList<MessageBookAddress> shosenAddressList = pbAddressListFragment.getSelectedList();
		if(shosenAddressList != null && shosenAddressList.size() > 0) {
			for(MessageBookAddress messageBookAddress : shosenAddressList) {
				// Address and group entries are keyed by getBk_hp as stored, without the filter,
				// so they merge with a contact only when both strings are exactly equal.
				stringMessageBookAddressHashMap.put(messageBookAddress.getBk_hp(), messageBookAddress);
			}
		}

		PBGroupListFragment pbGroupListFragment = (PBGroupListFragment) mPagerAdapter.getFragment(2);
		ArrayList<MessageBookAddress> bookSelectedList = pbGroupListFragment.getSelectedBookAddressList();
		if(bookSelectedList != null && bookSelectedList.size() > 0) {
			for(MessageBookAddress messageBookAddress : bookSelectedList) {
				stringMessageBookAddressHashMap.put(messageBookAddress.getBk_hp(), messageBookAddress);
			}
		}

		Collection<MessageBookAddress> values = stringMessageBookAddressHashMap.values();
		ArrayList<MessageBookAddress> messageBookAddresses = new ArrayList<>(values);
		return messageBookAddresses;

	}
	
	/**
	 * 주어진 조건에 의해서 보여지는 뷰의 설정
	 */
	public void initializeView() {
		try {
			//선택한 전화번호를 반환하고 현재 Activity 종료
			mBtnChoosedNumber = findViewById(R.id.btn_book_submit);
			mBtnChoosedNumber.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					doSelectPhoneAddressAsync();

				}
			});

			Button btn_closeBook = findViewById(R.id.btn_book_close);
			btn_closeBook.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					finish();
				}
			});

			mBookTabLayout = findViewById(R.id.book_tabs);
			mBookTabLayout.setTabTextColors( getResources().getColor(R.color.lightGray), getResources().getColor(R.color.white));

			ArrayList<Fragment> fragmentList = new ArrayList<>();
	        // 프래그먼트 리스트에 프래그먼트 추가
			fragmentList.add(PBContactListFragment.newInstance(0));
	        fragmentList.add(PBAddressListFragment.newInstance(1));
	        fragmentList.add(PBGroupListFragment.newInstance(2));

			mViewPager = findViewById(R.id.viewPager);
			mPagerAdapter = new PhoneBookPagerAdapter(this, fragmentList);
			mViewPager.setAdapter(mPagerAdapter);

			new TabLayoutMediator(mBookTabLayout, mViewPager,
					new TabLayoutMediator.TabConfigurationStrategy() {
						@Override public void onConfigureTab(TabLayout.Tab tab, int position) {
							// Positions follow the fragment list order, and any position outside 0
							// to 2 leaves its tab without text.
							switch (position) {
								case 0:
									tab.setText("개인 연락처");
									break;
								case 1:
									tab.setText("티처콜 주소록");
									break;
								case 2:
									tab.setText("티처콜 그룹");
									break;
							}

						}
					}).attach();

		} catch (Exception e) {
			e.printStackTrace();
			MsgBox.showToast(mContext, mContext.getString(R.string.msg_err_unknown_n_retry));
			finish();
		}
	}

	private void downloadPhoneBookGroupAsync() {
		new Thread(() -> {
			try {
				// Errors are only printed, so the reload below runs whether or not the download
				// succeeded.
				mMessageDb.downloadPhoneBookGroup();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The group tab may have loaded before the download ended.
			runOnUiThread(() -> {
				// Nothing is reloaded when the activity is already closing.
				if (isFinishing()) return;
				PBGroupListFragment pbGroupListFragment = (PBGroupListFragment) mPagerAdapter.getFragment(2);
				// If the group fragment has no view yet, nothing is loaded here; its own onStart
				// runs initializeLoader when it later starts.
				if (pbGroupListFragment.isSafeFragment()) pbGroupListFragment.initializeLoader();
			});
		}).start();
	}

	private void initializeLoader() {

	}

}
