/*
 * Keeps the current loading dialog and progress dialog in static fields. Every show first calls
 * cancleLoadingDialog, so showing either kind closes both and at most one is open. isShowing and
 * updateProgress read only these fields, so they see only the dialogs shown through this class.
 */
package com.rensara.wallet.oneplus.utils;

import android.content.Context;
import android.view.View;

import com.rensara.wallet.oneplus.widget.DialogCommon;
import com.rensara.wallet.oneplus.widget.DialogProgressbar;
import com.rensara.wallet.oneplus.widget.DialogProgressbarIndeterminate;

/**
 * The app's shared dialogs: one loading dialog or progress dialog at a time, and messages.
 */
public class DialogUtils {
	private static DialogProgressbarIndeterminate loadingDialog;
	private static DialogProgressbar progressDialog;

	public static void showLoadingDialog(Context context) {
		showLoadingDialog(context, (String) null);
	}

	public static void showLoadingDialog(Context context, String message) {
		cancleLoadingDialog();
		loadingDialog = new DialogProgressbarIndeterminate(context);
		loadingDialog.setCannotCancel();
		if (message != null) {
			loadingDialog.setContent(message);
		}
		loadingDialog.show();
	}

	/** a loading dialog that the back key closes only when cancelable */
	public static void showLoadingDialog(Context context, boolean cancelable) {
		// The dialog is shown first so that loadingDialog already refers to the new dialog when
		// its back key is turned off.
		showLoadingDialog(context);
		if (!cancelable) {
			loadingDialog.setCannotCancleBack();
		}
	}

	/** closes the loading and the progress dialog */
	public static void cancleLoadingDialog() {
		if (loadingDialog != null) {
			loadingDialog.cancel();
			// Nulling the fields makes isShowing report false and updateProgress do nothing until
			// the next show.
			loadingDialog = null;
		}
		if (progressDialog != null) {
			progressDialog.cancel();
			progressDialog = null;
		}
	}

	public static boolean isShowing() {
		return (loadingDialog != null && loadingDialog.isShowing())
				|| (progressDialog != null && progressDialog.isShowing());
	}

	/** a message with one button; the listener may be null */
	public static void showMessageDialog(Context context, String message, DialogCommon.OnViewClickListener listener) {
		// Each call makes a new dialog that no field tracks, so cancleLoadingDialog does not close
		// it.
		DialogCommon dialog = new DialogCommon(context, listener);
		dialog.setButonSingleVisible();
		dialog.setContent(message);
		dialog.show();
	}

	public static void showProgressBarDialog(Context context, String message, int max, int current) {
		cancleLoadingDialog();
		// The listener ignores both events, and the dialog can be neither cancelled nor closed
		// with back, so only cancleLoadingDialog removes it.
		progressDialog = new DialogProgressbar(context, new DialogProgressbar.OnViewClickListener() {
			@Override
			public void onCancelClick(View v) {
			}

			@Override
			public void dialogDismiss() {
			}
		});
		progressDialog.setCancelable(false);
		progressDialog.setCannotBack();
		progressDialog.setProgressMax(max);
		progressDialog.setProgress(current);
		progressDialog.setContent(message);
		progressDialog.show();
	}

	public static void updateProgress(int progress) {
		if (progressDialog != null) {
			progressDialog.setProgress(progress);
		}
	}
}
