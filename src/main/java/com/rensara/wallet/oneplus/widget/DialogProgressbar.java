/*
 * Progress dialog around a ProgressBarRound with an optional message: the constructor builds the
 * window, setProgressMax and setProgress pass values through, and every dismissal is reported to
 * the listener's dialogDismiss. The interface also declares onCancelClick, which nothing in this
 * class calls.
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

/**
 * 
 * 
 * DESCRIPTION: 提示条状的对话框
 */
public class DialogProgressbar  implements DialogInterface.OnDismissListener{
	private Context context;
	private Dialog dialog;
	private TextView content;
	private ProgressBarRound progressbar;
	/**
	 * Must not be null: onDismiss calls it without a check.
	 */
	private OnViewClickListener listener;
	
	public DialogProgressbar(Context context ,OnViewClickListener listener){
		this.context=context;
		this.listener=listener;
		init();
	}
	
	private void init(){
		View view=LayoutInflater.from(context).inflate(R.layout.v_common_dialog_progressbar, null);
		content=(TextView) view.findViewById(R.id.content);
		progressbar=(ProgressBarRound) view.findViewById(R.id.progressbar);
		dialog=new Dialog(context, R.style.Dialog_style);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
		dialog.getWindow().setWindowAnimations(R.style.DialogAnimation);  //dialog pop-up animation 
		dialog.setContentView(view);
		dialog.setOnDismissListener(this);
	}
	
	public void setCancelable(boolean isCancel){
		if(dialog!=null){
			// Controls only touches outside the window; the back key is governed by setCannotBack.
			dialog.setCanceledOnTouchOutside(isCancel);
		}
	}
	
	
	public void setCannotBack(){
		// Unguarded, so it must be called before cancel() clears the dialog.
		dialog.setCancelable(false);
	}

    public void setProgress(int progress){
        // Skipped when the layout lacks the progress view.
        if(progressbar != null){
            progressbar.setProgress(progress);
        }
    }
    public void setProgressMax(int progressMax){
        if(progressbar != null){
            progressbar.setMax(progressMax);
        }
    }
	
	
	public void show(){
		if(dialog!=null){
			dialog.show();
		}
	}
	
	public boolean isShowing(){
		return dialog != null && dialog.isShowing();
	}
	
	public void cancel(){
		if(dialog != null){
			// cancel also dismisses, so the listener is notified; the cleared reference makes a
			// later show() do nothing.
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

	
	public static interface OnViewClickListener{
		void onCancelClick(View v);
		void dialogDismiss();
	};

	@Override
	public void onDismiss(DialogInterface dialog) {
		listener.dialogDismiss();
		
	}
}
