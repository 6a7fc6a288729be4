/*
 * Amount input field that watches its own text and rewrites it as the user types: a lone dot
 * becomes "0.", text is capped at eight characters, values whose cents exceed 100000 are cleared
 * with a toast, leading zeros are stripped and at most two decimals are kept. Each rewrite fires
 * the watcher callbacks again, and the setText override keeps the caret at the end after every
 * replacement.
 */
package com.rensara.wallet.oneplus.widget;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.TextView;

import com.rensara.wallet.oneplus.utils.Utils;

public class AmountEditText extends EditText implements TextWatcher {

    public AmountEditText(Context context) {
        super(context);
        addTextChangedListener(this);
    }

    public AmountEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(this);
    }

    public AmountEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        addTextChangedListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        super.setText(text, type);
        // Moving the selection to the end keeps the caret after the rewritten text instead of
        // where setText would leave it.
        Editable editable= this.getText();
        Selection.setSelection(editable, editable.length());
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        if (!TextUtils.isEmpty(charSequence)) {
            String text = charSequence.toString();
            if (".".equals(text)) {
                text = "0.";
                setText(text);
            }
            if (text.length() > 8) {
                // Keeps the first seven characters plus the last one typed, so "123456789" becomes
                // "12345679", eight characters.
                setText(text.substring(0, 7) + text.substring(text.length() - 1));
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        String tmp = s.toString();
        if(!TextUtils.isEmpty(tmp)){
            int fee = 0;
            try {
                // Converts to cents by truncation; unparsable text leaves fee at 0 and so is never
                // cleared here, while "1000.01" gives 100001 and empties the field.
                fee = (int) (Double.parseDouble(tmp)*100);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            if (fee > 100000) {//1000 yuan, in cents
                s.delete(0, s.length());

                ToastUtil.showToastOnUIThread((Activity)getContext(), "\u8f93\u5165\u91d1\u989d\u4e0d\u80fd\u8d85\u8fc7\u6700\u5927\u91d1\u989d1000\u5143");
                return;
            }
        }
        if(!TextUtils.isEmpty(tmp) && Utils.isNumber(tmp)){
            int it = Integer.parseInt(tmp);
            String sit=Integer.toString(it);
            // A shorter integer string means leading zeros: "007" parses to 7, so 2 characters are
            // deleted from the front.
            if(sit.length()!=tmp.length()){
                s.delete(0, tmp.length()-sit.length());
            }
        }else if(!TextUtils.isEmpty(tmp) && tmp.indexOf(".")!=0 && tmp.length()==2){
            if(tmp.indexOf(".")!=1){
                double dt = Double.parseDouble(tmp);
                String sdt=Double.toString(dt);
                if(sdt.length()!=tmp.length()){
                    s.delete(0, tmp.length()-sdt.length());
                }
            }
        }
        tmp =s.toString();

        int posDot = tmp.indexOf(".");
        if (posDot > 0) { // 0.149 -> 0.14
            // Removes only the third decimal digit: "12.345" has posDot 2 and three decimals, so
            // delete(5, 6) leaves "12.34".
            if ( tmp.length()-posDot-1 > 2) {
                s.delete(posDot+3, posDot+4);
            }
        }
    }

}
