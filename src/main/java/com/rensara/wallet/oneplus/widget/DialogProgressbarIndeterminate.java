/*
 * Message-only waiting dialog with no progress value: the constructor builds a transparent,
 * animated window, two setters turn off outside-touch and back-key cancelling, and show() logs the
 * dialog before displaying it. cancel() drops the reference, so a later show() only logs null.
 */
package com.rensara.wallet.oneplus.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.rensara.wallet.oneplus.R;
import com.rensara.wallet.oneplus.utils.Utils;

/**
 * 
 * 
 * DESCRIPTION: no progress wheel
 */
public class DialogProgressbarIndeterminate  implements DialogInterface.OnDismissListener{
	private Context context;
	private Dialog dialog;
	private TextView content;
	
	public DialogProgressbarIndeterminate(Context context){
		this.context=context;
		init();
	}
	
	private void init(){
		View view=LayoutInflater.from(context).inflate(R.layout.v_common_dialog_progressbar_indeterminate, null);
		content=(TextView) view.findViewById(R.id.content);
		dialog=new Dialog(context, R.style.Dialog_style);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
		dialog.getWindow().setWindowAnimations(R.style.DialogAnimation);  //dialog pop-up animation 
		dialog.setContentView(view);
		dialog.setOnDismissListener(this);
	}
	
	public void setCannotCancel(){
		if(dialog != null){
			// Affects only touches outside the window; the back key still cancels until
			// setCannotCancleBack is called.
			dialog.setCanceledOnTouchOutside(false);
		}
	}
	
	public void setCannotCancleBack(){
		if(dialog != null){
			// setCancelable(false) also stops the back key from closing the dialog.
			dialog.setCancelable(false);
		}
	}
	
	public void show(){
		Utils.log(" dialog = "+dialog);
		if(dialog != null){
			dialog.show();
		}
	}
	
	public boolean isShowing(){
		return dialog != null && dialog.isShowing();
	}
	
	public void cancel(){
		// A dialog that is not visible is just released without a cancel call.
		if(isShowing()){
			dialog.cancel();
		}
		dialog = null;
	}
	
	public void setContent(String str){
		content.setVisibility(View.VISIBLE);
		content.setText(str);
	}
	public void setContent(CharSequence str){
		content.setVisibility(View.VISIBLE);
		content.setText(str);
	}
	public void setContent(int resId){
		content.setVisibility(View.VISIBLE);
		content.setText(resId);
	}

	/**
	 * Empty: dismissal has no follow-up here.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		
	}
}
