/*
 * Shows short toasts; the first two must be called on a thread with a looper, while
 * showToastOnUIThread posts to the activity's UI thread.
 */
package com.rensara.wallet.oneplus.widget;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context context, String text, int gravity) {
		Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		// The offsets are zero, so the toast sits exactly where the gravity puts it.
		toast.setGravity(gravity, 0, 0);
		toast.show();
	}

	/** shows the toast from any thread */
	public static void showToastOnUIThread(final Activity activity, final CharSequence text) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
