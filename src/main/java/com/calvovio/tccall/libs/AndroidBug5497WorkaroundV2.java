package com.calvovio.tccall.libs;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

//  Soft Keyboard 가 나왔을때 softinput modes 설정이 적절하게 동작하지 않는 문제가 안드로이드에 존재함.
//
//  1. Full Screen Problem :
//      android:windowSoftInputMode="adjustResize" android:theme="@android:style/Theme.NoTitleBar.Fullscreen"
//
//  2. False height :
//      reform FrameLayout
public class AndroidBug5497WorkaroundV2 {

    private View mChildOfContent;
    private int usableHeightPrevious;
    private FrameLayout.LayoutParams frameLayoutParams;

    /**
     * Call this after setContentView, because the constructor reads the first child of
     * android.R.id.content. The layout listener keeps the instance alive, so no reference needs to
     * be kept.
     */
    public static void assistActivity(Activity activity) {
        new AndroidBug5497WorkaroundV2(activity);
    }

    private AndroidBug5497WorkaroundV2(Activity activity) {

        FrameLayout content = activity.findViewById(android.R.id.content);
        mChildOfContent = content.getChildAt(0);

        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
        frameLayoutParams = (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams();
    }

    /**
     * Acts only when the visible height changes. If more than a quarter of the root height is
     * hidden, the keyboard counts as shown. Example: root 1920 and visible 1000 give a difference
     * of 920, more than 480, so the height becomes 1000. Visible 1800 gives 120, so the height
     * goes back to 1920.
     */
    private void possiblyResizeChildOfContent() {
        int usableHeightNow = computeUsableHeight();
        if (usableHeightNow != usableHeightPrevious) {
            int usableHeightSansKeyboard = mChildOfContent.getRootView().getHeight();
            int heightDifference = usableHeightSansKeyboard - usableHeightNow;

            if (heightDifference > (usableHeightSansKeyboard / 4)) {
                // keyboard probably just became visible
                frameLayoutParams.height = usableHeightSansKeyboard - heightDifference;
            } else {
                // keyboard probably just became hidden
                frameLayoutParams.height = usableHeightSansKeyboard;
            }
            mChildOfContent.requestLayout();
            usableHeightPrevious = usableHeightNow;
        }
    }

    /**
     * Height of the visible window frame. An open keyboard pulls r.bottom up.
     */
    private int computeUsableHeight() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        // Android 4.4. 이상은 반투명 Navigation Bar 해결방안없음 (전체화면이 아니면서 Soft Keyboard 가 나오면 무시되고 전체 화면을 차지하도록 만듬.)
        return (r.bottom - r.top);
    }

}
