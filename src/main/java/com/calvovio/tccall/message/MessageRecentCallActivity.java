/*
 * Shows the recent call log in a list and returns the row the user picks to the activity that
 * started this screen. onCreate binds the views, builds the adapter with a selection callback,
 * then starts a background load from MessageDb whose result is handed to the adapter. Tapping a
 * row's call button sets a result holding an action type and a phone number, then finishes. The
 * close button finishes without setting a result. Member authorization is checked before loading
 * and again each time the screen starts.
 */
package com.calvovio.tccall.message;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calvovio.tccall.R;
import com.calvovio.tccall.libs.MsgBox;
import com.calvovio.tccall.libs.SharedPreferencesUtil;
import com.calvovio.tccall.libs.SimpleAsyncTask;
import com.calvovio.tccall.message.data.MessageCallLog;
import com.calvovio.tccall.message.libs.MessageDb;
import com.calvovio.tccall.message.libs.MessageModule;

import java.util.ArrayList;

public class MessageRecentCallActivity extends AppCompatActivity {
  @BindView(R.id.btnClose) ImageButton mBtnClose;
  @BindView(R.id.message_recent_call_recycler_view) RecyclerView mMessageRecentCallRecyclerView;

  private Context mContext;
  private MessageModule mMessageModule;

  public SharedPreferencesUtil mSharedPreferencesUtil;
  public Handler mMainHandler;

  private ArrayList<MessageCallLog> mMessageRecentCallList = new ArrayList<>();
  private MessageRecentCallAdapter mMessageRecentCallAdapter;

  private MessageDb mMessageDb;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    mContext = this;
    mMessageModule = MessageModule.getInstance(this);
    mMainHandler = new Handler(Looper.getMainLooper());

    setTitle(getString(R.string.title_activity_message_recent_call));

    setContentView(R.layout.activity_message_recent_call);
    // Views must be bound before initializeView runs, because it uses
    // mMessageRecentCallRecyclerView and mBtnClose.
    ButterKnife.bind(this);

    // The database must be obtained first because initializeView passes it into the adapter.
    mMessageDb = MessageDb.getInstance(mContext);
    initializeView();
    initializeLoader();
  }

  @Override
  protected void onStart() {
    super.onStart();

    try {
      // A failed check shows its message in an alert whose button closes the screen.
      mMessageModule.validateMemberAuth();
    } catch (Exception e) {
      MsgBox.alert(mContext, e.getMessage(), (dialog, id) -> finish());
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  public void initializeView() {
    try {
      mSharedPreferencesUtil = mMessageModule.getSharedPreferences();

      // The callback reads the entry at the clicked position. Only the ids item_call and
      // item_message produce a result; any other clicked view is ignored.
      mMessageRecentCallAdapter = new MessageRecentCallAdapter(mContext, mMessageDb, (view, position) -> {
        MessageCallLog messageCallLog = mMessageRecentCallAdapter.getItem(position);
        String phoneNumber = messageCallLog.getNumber();

        String type;
        switch (view.getId()) {
          case R.id.item_call:
            type = "call";
            break;

          case R.id.item_message:
            type = "message";
            break;

          default:
            return;
        }

        Intent intent = new Intent();
        intent.putExtra("type", type);
        intent.putExtra("phone_number", phoneNumber);
        // The caller receives RESULT_OK with extras type ("call" or "message") and phone_number.
        setResult(RESULT_OK, intent);
        finish();
      });

      mMessageRecentCallRecyclerView.setAdapter(mMessageRecentCallAdapter);
      mMessageRecentCallRecyclerView.setLayoutManager(new LinearLayoutManager(this));
      RecyclerView.ItemDecoration dividerItemDecoration = new DividerItemDecoration(getApplicationContext(), new LinearLayoutManager(this).getOrientation());
      mMessageRecentCallRecyclerView.addItemDecoration(dividerItemDecoration);

      mBtnClose.setOnClickListener(v -> finish());

    } catch (Exception e) {
      // Any setup failure shows a generic retry toast and closes the screen.
      e.printStackTrace();
      MsgBox.showToast(mContext, mContext.getString(R.string.msg_err_unknown_n_retry));
      finish();
    }
  }

  private void initializeLoader() {
    try {
      // If this check throws, the load is skipped entirely and the screen closes, showing the
      // exception's message as a toast.
      mMessageModule.validateMemberAuth();

      new SimpleAsyncTask<Boolean>(mContext) {
        @Override
        protected Boolean doInBackground(Void... voids) {
          try {
            // The loaded list replaces the field, and onPostExecute then copies it into the
            // adapter.
            mMessageRecentCallList = mMessageDb.getCallLogList();

          } catch (Exception e) {
            e.printStackTrace();
            // On a load error the adapter is never filled, so the list stays empty.
            return false;
          }

          return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
          super.onPostExecute(result);

          if (result) {
            try {
              mMessageRecentCallAdapter.setList(mMessageRecentCallList);
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
        }
      }.execute();
    } catch (Exception e) {
      e.printStackTrace();
      MsgBox.showToast(mContext, e.getMessage());
      finish();
    }
  }
}
