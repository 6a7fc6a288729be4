/*
 * Reusable confirm dialog: the constructor inflates the layout, binds its views and builds a
 * transparent, animated Dialog, setters then change text and button layout, and show() displays it
 * non-cancelable. Button clicks go to the OnViewClickListener first and then close the dialog, and
 * each dismissal, from a click or from cancel(), also reports dialogDismiss. After cancel() the
 * Dialog reference is dropped, so the instance cannot be shown again.
 */
package com.rensara.wallet.oneplus.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensara.wallet.oneplus.R;

/**
 * 
 * 
 * DESCRIPTION: Common displayed dialog
 */
public class DialogCommon  implements android.view.View.OnClickListener , DialogInterface.OnDismissListener{
	
	private Context context;
	private Dialog dialog;
	/**
	 * Stays 0 in this class, so init always inflates v_common_dialog.
	 */
	private int layoutId=0;
	
	private View contentView;
	private TextView title;
	private ImageView image;
	private Button btn_confirm;
	private Button btn_cancel;
	private Button btn_single;
	private TextView btn_content;
	private TextView content;
	private TextView content2;
	private View btn_view;
	/**
	 * Never changed here, so confirm and single-button clicks always close the dialog.
	 */
	private boolean isCancle=true;
	
	private OnViewClickListener listener;
	
	public DialogCommon(Context context ,OnViewClickListener listener){
		this.context=context;
		this.listener=listener;
		layoutId=0;
		init();
	}
	
	private void init(){
		View view;
		if(layoutId!=0){
			view=LayoutInflater.from(context).inflate(layoutId, null);
		}else{
			view=LayoutInflater.from(context).inflate(R.layout.v_common_dialog, null);
		}
		contentView=view.findViewById(R.id.contentView);
		btn_view=view.findViewById(R.id.btn_view);
		title=(TextView) view.findViewById(R.id.title);
		image=(ImageView) view.findViewById(R.id.image);
		btn_confirm=(Button) view.findViewById(R.id.btn_confirm);
		btn_cancel=(Button) view.findViewById(R.id.btn_cancel);
		btn_single=(Button) view.findViewById(R.id.btn_single);
		content=(TextView) view.findViewById(R.id.content);
		content2=(TextView) view.findViewById(R.id.content2);
		btn_content=(TextView) view.findViewById(R.id.btn_content);
		btn_confirm.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
		btn_single.setOnClickListener(this);
		btn_content.setOnClickListener(this);
		dialog=new Dialog(context, R.style.Dialog_style);
		// A fully transparent window background lets only the layout's own drawing show.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
		dialog.getWindow().setWindowAnimations(R.style.DialogAnimation);  //set pop up show animation 
		dialog.setContentView(view);
		dialog.setOnDismissListener(this);
		dialog.setCanceledOnTouchOutside(false);
	}
	
	/**
	 * Enables closing with the back key; show() resets this to false, so it only lasts if called
	 * after show().
	 */
	public void setDialogUnableDismiss(){
		dialog.setCancelable(true);
	}
	
	public Dialog show(){
		//can not cancel
		if(dialog!=null){
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			// The context must be an Activity or this cast throws; a finishing Activity or an
			// already visible dialog is skipped, and the dialog is still returned.
			if(!((Activity)context).isFinishing()){
				if (dialog != null && !dialog.isShowing()) {
					dialog.show();
				}
			}
		}
		return dialog;
	}
	
	public boolean isShowing(){
		return dialog != null && dialog.isShowing();
	}
	
	public void cancel(){
		if(dialog != null){
			// dismiss fires onDismiss, so the listener gets dialogDismiss before the reference is
			// cleared.
			dialog.dismiss();
		}
		dialog = null;
	}
	
	
	public void setTitle(int resId){
		title.setText(resId);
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
	
	public void setContent(int resId,int gravity){
		content.setVisibility(View.VISIBLE);
		content.setGravity(gravity);
		content.setText(resId);
	}
	
	public void setButtonConfirmText(int resId){
		btn_confirm.setText(resId);
	}
	
	public void setButtonSingleText(int resId){
		btn_single.setText(resId);
	}
	
	public void setButonSingleVisible(){
		// Hides the two-button row so only the single button remains, which still routes to
		// onConfirmClick.
		btn_view.setVisibility(View.GONE);
		btn_single.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_confirm:
		case R.id.btn_single:
			// The listener runs before the close, so it sees the dialog still open; closing then
			// triggers dialogDismiss.
			if(listener!=null){
				listener.onConfirmClick(v);
			}
			if(dialog!=null && isCancle){
				dialog.cancel();
			}
			break;
		case R.id.btn_cancel:
			if(listener!=null){
				listener.onCancelClick(v);
			}
			if(dialog!=null){
				dialog.cancel();
			}
			break;
		case R.id.btn_content:
			if(listener!=null){
				listener.onContentClick(v);
			}
			if(dialog!=null){
				dialog.cancel();
			}
		default:
			break;
		}
	}
	/**
	 * Callbacks for the three buttons plus dialogDismiss, which follows each click handled by
	 * onClick.
	 */
	public static interface OnViewClickListener{
		void onConfirmClick(View v);
		void onCancelClick(View v);
		void onContentClick(View v);
		void dialogDismiss();
	};

	@Override
	public void onDismiss(DialogInterface dialog) {
		if(listener!=null){
			listener.dialogDismiss();
		}
	}

	
	public void setListener(OnViewClickListener listener){
		this.listener = listener;
	}
}
