/*
 * Implements double-back-to-exit: the first press shows a toast and opens a 2000 ms window, and a
 * second press inside it finishes the activity and its parent, then kills the process.
 */
package com.calvovio.tccall.libs;

import android.app.Activity;
import android.widget.Toast;

public class BackPressCloseHandler {

	private long backKeyPressedTime = 0;
	private Toast toast;
	
	private Activity activity;
	
	public BackPressCloseHandler(Activity context) {
		this.activity = context;
	}

	public void onBackPressed() {
		
		// Example: backKeyPressedTime starts at 0, so the first press always shows the guide.
		// Pressed at t=10000 and again at t=11500, the app exits; a second press at t=12500
		// restarts the window instead.
		if(System.currentTimeMillis() > backKeyPressedTime + 2000) {
			backKeyPressedTime = System.currentTimeMillis();

			showGuide();

			return;
        }
		
		if(System.currentTimeMillis() <= backKeyPressedTime + 2000) {

			// root activity finished
			activity.finish();

			Activity pa = activity.getParent();

			if( pa != null )
				pa.finish();

			// toast 지우기
			toast.cancel();

			// 프로세스 죽이기
			applicationExit();
		}
	}

	/**
	 * Exit application.
	 */
	private void applicationExit() {

		android.os.Process.killProcess(android.os.Process.myPid());

	}
	
	public void showGuide() {
		toast = Toast.makeText(activity, "\"뒤로\"버튼을 누르면 앱이 종료됩니다.", Toast.LENGTH_SHORT);
		toast.show();

	}

	public interface CloseCallback {

		void onClose();
	}
	
}
