/*
 * Shows a push message as a popup window. onCreate reads the title, body, link, extra tag and
 * image URLs from the launching intent, fills the views and chooses the confirm button's label. A
 * confirm click either opens the store page or hands the link to execApp, which routes it to
 * IntroActivity or NewMainActivity depending on Config.IS_APP_RUNNING. The confirm and close
 * buttons each end by finishing the popup.
 */
package com.calvovio.tccall.fcm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.beardedhen.androidbootstrap.BootstrapText;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.squareup.picasso.Picasso;
import com.calvovio.tccall.Config;
import com.calvovio.tccall.IntroActivity;
import com.calvovio.tccall.NewMainActivity;
import com.calvovio.tccall.R;

public class PopupActivity extends Activity {
    int dummyuniqueInt;
    Context mContext;
    String msgTitle;
    String msgContent;
    String msgLink;
    String msgExtra;
    String profileUrl;
    String address;
    String keypass;
    String mainImgUrl;

    Intent intent_back;

    BootstrapButton btnConfirm;

    ImageView topLogoView, mainImgView;
    FrameLayout web_wrapper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The adapter list is replaced with a single adapter whose isLoggable always returns
        // false, so the Logger calls below print nothing.
        Logger.clearLogAdapters();
        Logger.addLogAdapter(new AndroidLogAdapter() {
            @Override
            public boolean isLoggable(int priority, String tag) {
                return false;
            }
        });

        setContentView(R.layout.activity_popup);

        mContext = this;

        intent_back = getIntent();

        // The message fields are only filled when a msg_title extra is present; otherwise they all
        // stay null and the views below are set from nulls.
        if (intent_back.hasExtra("msg_title")) {
            dummyuniqueInt = intent_back.getIntExtra("dummyuniqueInt", 0);

            msgTitle = intent_back.getStringExtra("msg_title");
            msgContent = intent_back.getStringExtra("msg_content");
            msgLink = intent_back.getStringExtra("msg_link");
            msgExtra = intent_back.getStringExtra("msg_extra");

            Logger.i("push > msg_link : " + msgLink);
            Logger.i("push > msg_extra : " + msgExtra);

            profileUrl = intent_back.getStringExtra("profile_img_url");
            address = intent_back.getStringExtra("address");
            keypass = intent_back.getStringExtra("keypass");
            mainImgUrl = intent_back.getStringExtra("main_img_url");

        }

        LinearLayout changeSettingLayout;
        TextView dialogTitle, tvMsg, idx2, idx3;

        changeSettingLayout = findViewById(R.id.popup_change_setting);
        dialogTitle = findViewById(R.id.popup_title);
        tvMsg = findViewById(R.id.popup_message);
        btnConfirm = findViewById(R.id.popup_positive_button);

        LinearLayout btnCancel = findViewById(R.id.popup_close_button);

        idx2 = findViewById(R.id.id_x2);
        idx3 = findViewById(R.id.id_x3);

        Typeface xeicon = Typeface.createFromAsset(getAssets(), "fonts/xeicon.ttf");
        idx2.setTypeface(xeicon);
        idx3.setTypeface(xeicon);

        idx2.setText(R.string.xi_close);
        idx3.setText(R.string.xi_bell_slash);

        topLogoView = findViewById(R.id.image_profile);
        mainImgView = findViewById(R.id.popup_img);

        web_wrapper = findViewById(R.id.web_wrapper);

        // Any touch delivered to web_wrapper closes the popup, and returning true consumes the
        // event.
        web_wrapper.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                finish();

                return true;
            }
        });

        // With no main image URL the image view is removed from the layout (GONE), so it takes no
        // space; otherwise Picasso loads the image into it asynchronously.
        if (TextUtils.isEmpty(mainImgUrl) == true) {
            mainImgView.setVisibility(View.GONE);
        } else {
            Picasso.get().load(mainImgUrl).into(mainImgView);
        }

        if (!TextUtils.isEmpty(profileUrl)) {

            Picasso.get()
                    .load(profileUrl)
                    .into(topLogoView);
        }


        dialogTitle.setText(msgTitle);
        tvMsg.setText(msgContent);


        // The store label wins over the link label: msgExtra "move_market" gets the store text
        // even when a link is also present. With neither, the button keeps its layout text.
        if(!TextUtils.isEmpty(msgExtra) && msgExtra.equals("move_market")){
            btnConfirm.setBootstrapText(new BootstrapText.Builder(this)
                    .addFontAwesomeIcon("fa_google")
                    .addText(" ")
                    .addText(getString(R.string.label_move_to_market))
                    .build());
        }else if(!TextUtils.isEmpty(msgLink)){
            btnConfirm.setBootstrapText(new BootstrapText.Builder(this)
                    .addFontAwesomeIcon("fa_link")
                    .addText(" ")
                    .addText(getString(R.string.label_move))
                    .build());
        }

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the label choice above. Without "move_market", execApp runs even when
                // msgLink is null or empty, and execApp decides what that means.
                if(!TextUtils.isEmpty(msgExtra) && msgExtra.equals("move_market"))
                    moveToMarket();
                else
                    execApp(msgLink);
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });
    }

    private void execApp(String def_url){

        // Null is normalised to "" so the emptiness check and the def_url extra below never carry
        // null.
        if(def_url == null) def_url = "";

        Logger.i("def_url : " + def_url);

        // When the app is not running, IntroActivity is started even for an empty link, so the app
        // still launches. NEW_TASK is set because the target starts a fresh task from the popup.
        if (Config.IS_APP_RUNNING == false) {
            Intent intent = new Intent(PopupActivity.this.mContext, IntroActivity.class);

            intent.putExtra("def_url", def_url);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            startActivity(intent);

            finish();

        } else {

            // With the app already running, an empty link just closes the popup and leaves the
            // current screen alone.
            if (TextUtils.isEmpty(def_url)) {

                finish();

            } else {

                Intent intent = new Intent(PopupActivity.this.mContext, NewMainActivity.class);

                intent.putExtra("def_url", def_url);
                // SINGLE_TOP with CLEAR_TOP means that if NewMainActivity is already in the task,
                // the activities above it are cleared and the existing instance receives this
                // def_url instead of a second copy being created.
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                startActivity(intent);

                finish();
            }

        }

    }

    private void moveToMarket(){

        //구글플레이스토어 앱 페이지로 이동
        final Intent intent=new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The market scheme asks a store app to show the listing for this app's package id.
        intent.setData(Uri.parse("market://details?id=com.calvovio.tccall"));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No store app on the device: the popup just closes.
            e.printStackTrace();
        }

        // Runs whether or not the store opened, so the popup never stays on screen after this
        // button.
        finish();
    }

    public void showAlertMessage(String title, String msg, String pos_label, String pos_id, String neg_label, String neg_id, final String Cancel) {
        // Nothing is shown once the activity is finishing, so no dialog is attached to a window
        // that is going away.
        if (PopupActivity.this.isFinishing() == false) {

            AlertDialog.Builder gp_builder = new AlertDialog.Builder(PopupActivity.this);
            gp_builder.setIcon(android.R.drawable.ic_dialog_alert).setTitle(title).setMessage(msg);

            // 확인 버튼 눌렀을때 이벤트 처리
            gp_builder.setPositiveButton(pos_label, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    PopupActivity.this.finish();

                }
            });

            // Passing "none" as neg_label leaves the dialog with only the positive button; both
            // buttons finish the activity.
            if (!neg_label.equals("none")) {
                gp_builder.setNegativeButton(neg_label, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PopupActivity.this.finish();

                    }
                });
            }

            // Cancel "none" adds no cancel listener; "finish" closes the activity on back or
            // outside touch; any other value installs a listener that does nothing.
            if (!Cancel.equals("none")) {
                gp_builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (Cancel.equals("finish"))
                            PopupActivity.this.finish();

                    }
                });
            }

            gp_builder.show();
        }
    }

}
