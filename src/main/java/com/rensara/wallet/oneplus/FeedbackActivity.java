/*
 * Collects feedback text of up to 1000 characters and a mobile number, checks both, and posts them
 * as JSON to the feedback endpoint. A TextWatcher trims the text to the limit and keeps an
 * "n/1000" counter current. On click, the keyboard is hidden and commitFeedback validates the
 * input, shows a loading dialog and sends the request. The response callbacks close that dialog
 * and report the result with a toast or a log entry.
 */
package com.rensara.wallet.oneplus;

import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.rensara.wallet.oneplus.constant.RequestUri;
import com.rensara.wallet.oneplus.task.bean.request.RequestFeedback;
import com.rensara.wallet.oneplus.task.bean.response.ResponseFeedback;
import com.rensara.wallet.oneplus.task.log.LogUtil;
import com.rensara.wallet.oneplus.task.util.DeviceUtil;
import com.rensara.wallet.oneplus.task.util.NetWorkUtils;
import com.rensara.wallet.oneplus.utils.DialogUtils;
import com.elterix.common.util.JsonUtil;
import com.elterix.common.util.ValueUtil;
import com.elterix.net.OnResponseListener;
import com.elterix.net.RequestManager;
import com.elterix.net.RequestParams;
import com.elterix.net.parser.StringParser;

import java.util.HashMap;

public class FeedbackActivity extends BaseActivity {
    private TextView mTextCounts;
    private EditText mContentEdit;
    private EditText mMobileNum;

    @Override
    protected int getLayoutId() {
        return R.layout.v_settings_fragment_abount_feedback;
    }

    @Override
    protected void initSubViews() {
        setTitle(R.string.about_feedback);
        mTextCounts = (TextView) findViewById(R.id.textCounts);
        mContentEdit = (EditText) findViewById(R.id.editContent);
        mMobileNum = (EditText) findViewById(R.id.mobile_num);
        mContentEdit.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Any change, paste included, that leaves more than 1000 characters is cut back to
                // the first 1000. For example, a paste reaching 1005 characters with the cursor at
                // 1005 becomes 1000 characters with the cursor at 1000. The setText call fires
                // this watcher again; the nested pass sees exactly 1000 characters and only
                // updates the counter.
                Editable editable = mContentEdit.getText();
                if (editable.length() > 1000) {
                    int selEndIndex = Selection.getSelectionEnd(editable);
                    String newStr = editable.toString().substring(0, 1000);
                    mContentEdit.setText(newStr);
                    editable = mContentEdit.getText();
                    int newLen = editable.length();
                    // The old cursor position may lie past the new end, so it is clamped to the
                    // new length before the selection is restored.
                    if (selEndIndex > newLen) {
                        selEndIndex = editable.length();
                    }
                    Selection.setSelection(editable, selEndIndex);
                }
                // The counter is refreshed on every change, whether or not trimming happened.
                mTextCounts.setText(mContentEdit.getText().length() + "/1000");
            }

            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {
            }

            public void afterTextChanged(Editable arg0) {
            }
        });
    }

    public void onClick(View v) {
        DeviceUtil.hideSoftKeyBoard(this, mContentEdit);
        commitFeedback();
    }

    /**
     * Checks run in a fixed order: non-empty content, then network availability, then a valid
     * mobile number. The first failure stops the submit; the network check returns without a toast
     * of its own here.
     */
    private void commitFeedback() {
        String content = mContentEdit.getText().toString();
        String mobileNo = mMobileNum.getText().toString();

        if (TextUtils.isEmpty(content)) {
            showToast(R.string.about_feedback_not_null);
            return;
        }
        if (!NetWorkUtils.checkNetworkEnable(this)) {
            return;
        }
        if (!ValueUtil.isMobileNO(mobileNo)) {
            showToast(R.string.toast_phone_number_invalid);
            return;
        }

        DialogUtils.showLoadingDialog(this,
                getResources().getString(R.string.about_feedback_commit_ing));
        RequestFeedback feedback = new RequestFeedback();
        feedback.setContent(content);
        // The mobile number typed by the user is sent as the user id.
        feedback.setUser_id(mMobileNum.getText().toString());
        RequestManager
                .getInstance()
                .post(
                        new RequestParams.Builder()
                                .setParams(new HashMap<String, String>() {
                                    {
                                        put("requestParam",
                                                JsonUtil.getInstance()
                                                        .serializeObjectJson(
                                                                feedback)
                                                        .toString());
                                    }
                                })
                                .setParser(new StringParser())
                                .setUrl(RequestUri.URL_USER_FEEDBACK).build(),
                        new OnResponseListener<String>() {

                            public void onSuccess(String s) {
                                DialogUtils.cancleLoadingDialog();
                                ResponseFeedback responseFeedback = JsonUtil
                                        .getInstance().deSerializeString(s,
                                                ResponseFeedback.class);
                                // Success requires a parsed response with status 1; an unparsable
                                // body or any other status shows the failure toast.
                                if (responseFeedback != null
                                        && responseFeedback.getStatus() == 1) {
                                    showToast(R.string.about_feedback_success);
                                } else {
                                    showToast(R.string.about_feedback_fail);
                                }

                            }

                            // A transport failure closes the dialog and only logs the code and
                            // message, with no toast to the user.
                            public void onFailure(int i, String s) {
                                DialogUtils.cancleLoadingDialog();
                                LogUtil.log(FeedbackActivity.class, "[" + i
                                        + "]" + s);
                            }

                        });

    }
}
