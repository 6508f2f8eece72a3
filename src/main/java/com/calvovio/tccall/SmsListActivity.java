/*
 * Lists recent SMS and MMS messages, newest first, and uploads the one the user taps to the
 * server. initializeView must run before loadListDataAsync, because the background task's result
 * is handed to the adapter that initializeView creates. A successful upload returns the message id
 * to the caller as RESULT_OK and closes the screen. A network error only shows an alert, so the
 * user can tap again.
 */
package com.calvovio.tccall;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.calvovio.tccall.Interface.SmsRowSelector;
import com.calvovio.tccall.libs.DateTimeLib;
import com.calvovio.tccall.libs.MemberMgr;
import com.calvovio.tccall.libs.MmsReader;
import com.calvovio.tccall.libs.MsgBox;
import com.calvovio.tccall.libs.SimpleAsyncTask;
import com.calvovio.tccall.libs.SmsReader;
import com.calvovio.tccall.libs.TApi;
import com.calvovio.tccall.libs.VolleySingleton;
import com.calvovio.tccall.models.MmsMsg;
import com.calvovio.tccall.models.ReqType;
import com.calvovio.tccall.models.RequestResult;
import com.calvovio.tccall.models.SmsListAdapter;
import com.calvovio.tccall.models.SmsMsg;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class SmsListActivity extends AppCompatActivity {
    /**
     * The same value is passed to both readers, so SMS and MMS cover the same period.
     */
    private static final int SMS_READ_PERIOD = 60; // 메시지 조회 기간
    private Context mContext;
    /**
     * Shared by the row-tap callback and the async task; it must exist before either one runs.
     */
    SmsListAdapter mSmsListAdapter;

    @BindView(R.id.recycler_view)
    RecyclerView mSmsListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms_list);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(R.string.title_activity_sms_list);
        mContext = this;
        // Binding must happen after setContentView and before initializeView uses mSmsListView.
        ButterKnife.bind(this);

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        initializeView();  // 컨트롤 초기화
        loadListDataAsync();        // 목록 로딩

    }

    /**
     * SMS 정보 전송하기
     *
     * @param msg 전송할 메시지
     */
    private void requestUploadSmsMsg(final SmsMsg msg) {
        String url = TApi.GetServiceUrl(ReqType.SMS_MSG_SET);

        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The JSON body is parsed into RequestResult, and its message is shown as
                        // a toast whatever the result code.
                        RequestResult result = new Gson().fromJson(response, RequestResult.class);

                        // 결과값 처리
                        MsgBox.showToast(mContext, result.getResult_msg());

                        // The caller receives the uploaded message's id as a string extra under
                        // "msg_id".
                        Intent intent = new Intent();
                        intent.putExtra("msg_id", String.valueOf(msg.getMessageId()));
                        setResult(RESULT_OK, intent);

                        finish();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                MsgBox.alert(mContext, getString(R.string.label_confirm), getString(R.string.msg_network_error_n_retry));
            }
        }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();

                params.put("msg_sender", msg.getAddress());
                params.put("user_id", MemberMgr.getInstance(mContext).getMemberUid());
                params.put("msg_contents", msg.getBody());
                params.put("msg_id", String.valueOf(msg.getMessageId()));
                params.put("msg_datetime", DateTimeLib.convertTimestampToString(msg.getTimestamp()));

                return params;
            }

        };
        // The request goes on the shared queue and uses the shared retry policy.
        VolleySingleton.getInstance(mContext).getRequestQueue().add(request).setRetryPolicy(VolleySingleton.RETRY_POLICY);
    }

    public void initializeView() {
        // The tapped position is resolved through the adapter and uploaded at once, so each tap
        // sends one request.
        mSmsListAdapter = new SmsListAdapter(mContext, new SmsRowSelector() {
            @Override
            public void doSelect(View view, int position) {
                SmsMsg msg = mSmsListAdapter.getItem(position);
                requestUploadSmsMsg(msg);
            }
        });

        mSmsListView.setAdapter(mSmsListAdapter);

        mSmsListView.setLayoutManager(new LinearLayoutManager(this));
        // A new LinearLayoutManager defaults to vertical, so the divider orientation matches the
        // list.
        DividerItemDecoration itemDecorator = new DividerItemDecoration(getApplicationContext(), new LinearLayoutManager(this).getOrientation());
        mSmsListView.addItemDecoration(itemDecorator);
    }

    public void loadListDataAsync() {
        final SmsReader smsReader = new SmsReader(mContext);
        final MmsReader mmsReader = new MmsReader(mContext);

        SimpleAsyncTask<ArrayList<SmsMsg>> asyncTask = new SimpleAsyncTask<ArrayList<SmsMsg>>(mContext) {

            @Override
            protected ArrayList<SmsMsg> doInBackground(Void... voids) {
                // SMS 목록에 MMS 목록을 합쳐 최신순 정렬
                // MmsReader returns null (after its alert) without the read permissions.
                final ArrayList<SmsMsg> smsArrayList = smsReader.readSmsMessage(SMS_READ_PERIOD);
                // ArrayList<SmsMsg>.addAll accepts this list only because MmsMsg is a subtype of
                // SmsMsg.
                final ArrayList<MmsMsg> mmsArrayList = mmsReader.readMmsMessage(SMS_READ_PERIOD);
                if (mmsArrayList != null) smsArrayList.addAll(mmsArrayList);

                // Reverses SmsMsg's natural ordering, so how "newest first" is decided depends on
                // its compareTo.
                Collections.sort(smsArrayList, Collections.reverseOrder());

                return smsArrayList;
            }

            @Override
            protected void onPostExecute(ArrayList<SmsMsg> arrayList) {
                super.onPostExecute(arrayList);

                // With a null result, the adapter keeps whatever list it already had.
                if (arrayList == null) return;

                // onPostExecute runs on the UI thread, so the adapter can be updated here.
                mSmsListAdapter.setMsgList(arrayList);
            }
        };
        asyncTask.execute();
    }
}
