/*
 * Variant of the common dialog that adds a block of four detail text fields alongside the title,
 * message and buttons, and exposes setters for button text, enablement and background. It is built
 * in the constructor like DialogCommon, but show() has no Activity-state check, and cancel() only
 * cancels a visible dialog. Detail text takes two calls in order: setInfo stores four strings,
 * then InitView copies them into the views. Clicks reach the OnViewClickListener before the dialog
 * closes, and each dismissal reports dialogDismiss.
 */
package com.rensara.wallet.oneplus.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rensara.wallet.oneplus.R;

/**
 * 
 * 
 * DESCRIPTION: New common dialog 
 */
public class DialogCommonNew  implements android.view.View.OnClickListener , DialogInterface.OnDismissListener{
	
	private Context context;
	private Dialog dialog;
	/**
	 * Stays 0 in this class, so init always inflates v_common_dialog, which must contain the
	 * detail-block ids bound below.
	 */
	private int layoutId=0;
	
	private TextView title;
	private Button btn_confirm;
	private Button btn_cancel;
	private Button btn_single;
	private TextView btn_content;
	private TextView content;
	private TextView content2;
	
	/**
	 * Never changed here, so confirm and single-button clicks always close the dialog.
	 */
	private boolean isCancle=true;
	private LinearLayout LostMessage;
	private LinearLayout Twobtnline;
	private LinearLayout Messageline1 , Messageline2 , Messageline3 , MessageLine4;
	private TextView textname1 , textname2 , textname3 , textname4,textname5;
	private TextView textdetail1 , textdetail2 , textdetail3 , textdetail4;
	private OnViewClickListener listener;
	
	private String detail1;
	private String detail2;
	private String detail3;
	private String detail4;
	public DialogCommonNew(Context context ,OnViewClickListener listener){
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
		title=(TextView) view.findViewById(R.id.title);

		btn_confirm=(Button) view.findViewById(R.id.btn_confirm);
		btn_cancel=(Button) view.findViewById(R.id.btn_cancel);
		btn_single=(Button) view.findViewById(R.id.btn_single);
		content=(TextView) view.findViewById(R.id.content);
		content2=(TextView) view.findViewById(R.id.content2);
		btn_content=(TextView) view.findViewById(R.id.btn_content);
		
		Twobtnline = (LinearLayout) view.findViewById(R.id.btn_view);
		
		LostMessage =(LinearLayout) view.findViewById(R.id.lots_messagetxt);
		// The detail block starts hidden and no method in this class changes its visibility.
		LostMessage.setVisibility(View.GONE);
		textname1 = (TextView) view.findViewById(R.id.text_name1);
		textname2 = (TextView) view.findViewById(R.id.text_name2);
		textname3 = (TextView) view.findViewById(R.id.text_name3);
		textname4 = (TextView) view.findViewById(R.id.text_name4);
		textname5 = (TextView) view.findViewById(R.id.text_name5);
		
		textdetail1 = (TextView) view.findViewById(R.id.text_detail1);
		textdetail2 = (TextView) view.findViewById(R.id.text_detail2);
		textdetail3 = (TextView) view.findViewById(R.id.text_detail3);	
		textdetail4 =(TextView) view.findViewById(R.id.text_detail4);
		
		
		btn_confirm.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
		btn_single.setOnClickListener(this);
		btn_content.setOnClickListener(this);
		dialog=new Dialog(context, R.style.Dialog_style);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
		dialog.getWindow().setWindowAnimations(R.style.DialogAnimation);  //dialog pop-up animation 
		dialog.setContentView(view);
		dialog.setOnDismissListener(this);
		dialog.setCanceledOnTouchOutside(false);
	}
	
	public void setInfo(String det1, String det2, String det3,String det4){
		// Only stores the strings; nothing appears until InitView runs.
		detail1 = det1;
		detail2 = det2;
		detail3 = det3;
		detail4 = det4;
	}
	
	public void InitView(){
		// Details that setInfo never set are null and show as empty text.
		textdetail1.setText(detail1);
		textdetail2.setText(detail2);
		textdetail3.setText(detail3);		
		textdetail4.setText(detail4);
		// The fifth label is filled from a string resource, not from setInfo.
		textname5.setText(R.string.dialog_refound_text);
	}
	
	public Dialog show(){
		//can not cancel
		if(dialog!=null){
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			// Unlike DialogCommon, shows without checking whether the host is finishing or the
			// dialog is already visible.
			dialog.show();
		}
		return dialog;
	}
	
	public boolean isShowing(){
		return dialog != null && dialog.isShowing();
	}
	
	public void cancel(){
		// Only a visible dialog is cancelled and so reports dialogDismiss; either way the
		// reference is dropped and the instance cannot be shown again.
		if(isShowing()){
			dialog.cancel();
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
	public void setButtonConfirmText(int resId){
		btn_confirm.setText(resId);
	}
	public void setButtonConfirmEnable(boolean enable){
		btn_confirm.setEnabled(enable);
	}
	public void setButtonCancelText(int resId){
		btn_cancel.setText(resId);
	}
	public void setButtonCancelEnable(boolean enable){
		btn_cancel.setEnabled(enable);
	}
	public void setButtonSingleText(String resId){
		// Despite the parameter name, this takes literal text rather than a resource id.
		btn_single.setText(resId);
	}
	public void setButtonConfirmBackground(int resId){
		btn_confirm.setBackgroundResource(resId);
	}
	public void setButtonCancelBackground(int resId){
		btn_cancel.setBackgroundResource(resId);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_confirm:
		case R.id.btn_single:
			// The listener runs first, then the close triggers onDismiss and so dialogDismiss.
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
	public static interface OnViewClickListener{
		void onConfirmClick(View v);
		void onCancelClick(View v);
		void onContentClick(View v);
		void dialogDismiss();
	};

	@Override
	public void onDismiss(DialogInterface arg0) {
		if(listener!=null){
			listener.dialogDismiss();
		}
	}

}
