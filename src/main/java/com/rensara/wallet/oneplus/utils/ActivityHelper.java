/*
 * Starts screens from an activity, optionally with a slide transition, and shows the soft keyboard
 * for an input field.
 */
package com.rensara.wallet.oneplus.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.rensara.wallet.oneplus.R;

public class ActivityHelper {
	public static void startActivity(Activity activity, Class<?> clazz, Bundle extras) {
		startActivity(activity, clazz, extras, false);
	}

	/** starts the screen with the extras (may be null), sliding it in from the right when animate */
	public static void startActivity(Activity activity, Class<?> clazz, Bundle extras, boolean animate) {
		Intent intent = new Intent(activity, clazz);
		if (extras != null) {
			intent.putExtras(extras);
		}
		activity.startActivity(intent);
		if (animate) {
			// Has to follow startActivity directly so that it replaces the transition of that
			// start.
			activity.overridePendingTransition(R.anim.v_right_in, R.anim.v_left_out);
		}
	}

	public static void showInputKeyboard(Activity activity, EditText editText) {
		// The field takes focus first, because showSoftInput acts on the focused view;
		// SHOW_IMPLICIT marks the request as not made explicitly by the user.
		editText.requestFocus();
		InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		manager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
	}
}
