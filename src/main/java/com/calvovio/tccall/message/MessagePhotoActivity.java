/*
 * Shows one picture, given as a path or http(s) URL in the photo_path extra, in a zoomable
 * PhotoView and lets the user save it. onCreate validates the extra, binds the views and wires the
 * buttons. onResume calls imageLoading until one load succeeds; success stores the bitmap and only
 * then reveals the download button, whose handler passes that same bitmap to
 * MessageModule.saveBitmap.
 */
package com.calvovio.tccall.message;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.github.chrisbanes.photoview.PhotoView;
import com.orhanobut.logger.Logger;
import com.calvovio.tccall.R;
import com.calvovio.tccall.libs.MsgBox;
import com.calvovio.tccall.message.libs.MessageModule;

public class MessagePhotoActivity extends AppCompatActivity {

	private Context mContext;

	/**
	 * Intent extra key; a missing, null or empty value closes the screen in onCreate.
	 */
	public static final String PHOTO_PATH = "photo_path";

	@BindView(R.id.top_menu_normal_back)
	ImageButton mTopMenuNormalBack;
	@BindView(R.id.top_menu_normal_download)
	ImageButton mTopMenuNormalDownload;
	@BindView(R.id.photo_view)
	PhotoView mPhotoView;

	private String mPhotoPath = "";
	/**
	 * Bitmap from the last successful load; the download button saves this one and stays hidden
	 * while it is null.
	 */
	private Bitmap mPhotoBitmap = null;
	// true until a load succeeds, so the first onResume loads the picture.
	private boolean mIsLoadFailed = true;

	private MessageModule mMessageModule;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = this;
		mMessageModule = MessageModule.getInstance(this);

		Intent intent = getIntent();
		if (intent.hasExtra(PHOTO_PATH)) {
			mPhotoPath = intent.getStringExtra(PHOTO_PATH);
		}

		if (TextUtils.isEmpty(mPhotoPath)) {
			Logger.e("필수 인수값이 없다! [PHOTO_PATH]");
			finish();
			return;
		}

		setTitle(getString(R.string.title_activity_message_detail));
		setContentView(R.layout.activity_message_photo);
		ButterKnife.bind(this);

		// 뷰 초기화
		initializeView();
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Same static forced-close flag that the detail screen checks.
		if (MessageModule.mIsMessageForcedClose) {
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// 이미지 로딩: the first time, and again whenever the screen returns to the foreground after
		// a failed load.
		if (mIsLoadFailed) {
			imageLoading();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public void initializeView() {
		mTopMenuNormalBack.setOnClickListener(v -> finish());

		mTopMenuNormalDownload.setOnClickListener(v -> {
			if (mPhotoBitmap != null) {
				if (mMessageModule.saveBitmap(mPhotoBitmap)) {
					MsgBox.showToast(mContext, "저장 완료 했습니다.");
				} else {
					MsgBox.showToast(mContext, "저장 실패 했습니다.");
				}
			}
		});
	}

	public void imageLoading() {
		try {
			if(mPhotoPath.startsWith("http://") || mPhotoPath.startsWith("https://")){
				mPhotoBitmap = mMessageModule.getWebImageBitmap(mPhotoPath);
			}else{
				mPhotoBitmap = mMessageModule.getClientImageBitmap(mPhotoPath);
			}

			// A null bitmap keeps the screen open with the flag still set, so the next onResume
			// retries; an exception instead closes the screen.
			if (mPhotoBitmap == null) {
				mIsLoadFailed = true;
				MsgBox.showErrorToast(mContext, "인터넷이 가능한지 확인해주세요.");
				return;
			}

			mIsLoadFailed = false;

			mPhotoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			mPhotoView.setImageBitmap(mPhotoBitmap);

			mTopMenuNormalDownload.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			mIsLoadFailed = true;
			e.printStackTrace();
			MsgBox.showToast(mContext, mContext.getString(R.string.msg_err_unknown_n_retry));
			finish();
		}
	}

	private void showMediaView(ImageView imageView, String photoPath) {
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		// On a 1080-pixel-wide screen the box is 972 wide and (int)(972 * 2.2f) = 2138 high;
		// FitCenter scales into that box, corners are rounded by 24 pixels and nothing is cached
		// on disk.
		int screenWidth= dm.widthPixels;

		int imageWidth= (int)(screenWidth * 0.9f);
		int imageHeight= (int)(imageWidth * 2.2f);

		Glide.with(mContext)
				.load(photoPath)
				.transform(new FitCenter(), new RoundedCorners(24))
				.diskCacheStrategy(DiskCacheStrategy.NONE)
				.placeholder(R.drawable.ic_loading128)
				.error(R.drawable.ic_alert128)
				.override(imageWidth, imageHeight)
				.into(imageView);
	}

}
