/*
 * Displays the software license agreement, showing the copy kept in preferences at once and then
 * refreshing it from the server. A response with status 1 overwrites both the stored copy and the
 * visible text, so the next visit starts from the newest version. Without a stored copy, the fetch
 * runs only when the network is available, behind a loading dialog that either callback dismisses.
 */
package com.rensara.wallet.oneplus;

import android.app.Activity;
import android.widget.TextView;

import com.rensara.wallet.oneplus.constant.RequestUri;
import com.rensara.wallet.oneplus.task.bean.request.RequestSoftAgree;
import com.rensara.wallet.oneplus.task.bean.response.AgreementContent;
import com.rensara.wallet.oneplus.task.bean.response.ResponseAgreeContent;
import com.rensara.wallet.oneplus.task.log.LogUtil;
import com.rensara.wallet.oneplus.task.util.NetWorkUtils;
import com.rensara.wallet.oneplus.utils.DialogUtils;
import com.elterix.common.util.JsonUtil;
import com.rensara.wallet.oneplus.utils.PreferencesUtil;
import com.rensara.wallet.oneplus.utils.Utils;
import com.elterix.common.util.ValueUtil;
import com.elterix.net.OnResponseListener;
import com.elterix.net.RequestManager;
import com.elterix.net.RequestParams;
import com.elterix.net.parser.StringParser;

import java.util.HashMap;

/**
 * 软件许可协议内容界面
 */
public class AgreementActivity extends BaseActivity {
    /**
     * Kept so the anonymous response listener can pass this activity as the Context when saving
     * the agreement.
     */
    Activity mActivity;
    private TextView content;

    @Override
    protected int getLayoutId() {
        return R.layout.v_settings_fragment_abount_agreement;
    }

    @Override
    protected void initSubViews() {
        mActivity = this;
        setTitle(R.string.about_declaration);
        content = (TextView) findViewById(R.id.content);
        String agreement = PreferencesUtil.getInstance().getField(AgreementContent.SHAREDPREFERENCE_AGREEMENT, this);
        Utils.log("getAgreement: " + agreement);
        if (!ValueUtil.isEmpty(agreement)) {
            content.setText(agreement);
            // With cached text present no loading dialog is shown; the request only refreshes what
            // is already visible.
            getSoftwareAgreement();
        } else {
            // When offline and nothing is cached, no request is made and the text view keeps
            // whatever the layout defines.
            if (NetWorkUtils.checkNetworkEnable(this)) {
                DialogUtils.showLoadingDialog(this, getResources().getString(R.string.progress_loading));
                getSoftwareAgreement();
            }
        }
    }

    private void getSoftwareAgreement(){
        RequestSoftAgree softAgree = new RequestSoftAgree();
        softAgree.setAuth_token("123456789abcdefghi");
        // The request object is serialized to JSON and sent as the single form field
        // "requestParam"; StringParser hands back the raw body, which onSuccess deserializes
        // itself.
        RequestManager.getInstance().post(new RequestParams.Builder()
                .setParams(new HashMap<String, String>() { {put("requestParam", JsonUtil.getInstance().serializeObjectJson(softAgree).toString());}})
                .setParser(new StringParser())
                .setUrl(RequestUri.URL_GET_AGREEMENT)
                .build(), new OnResponseListener<String>() {
            @Override
            public void onSuccess(String response) {
                DialogUtils.cancleLoadingDialog();
                ResponseAgreeContent responseAgreeContent = JsonUtil.getInstance().deSerializeString(response, ResponseAgreeContent.class);
                if (responseAgreeContent != null){
                    responseAgreeContent.getData();
                    // Any status other than 1, or a body that fails to deserialize, leaves the
                    // stored and displayed text unchanged.
                    if (responseAgreeContent.getStatus() == 1){
                        PreferencesUtil.getInstance().keepField(AgreementContent.SHAREDPREFERENCE_AGREEMENT, responseAgreeContent.getData().getAgreement_content(), mActivity);
                        content.setText(responseAgreeContent.getData().getAgreement_content());
                    }
                }
            }

            @Override
            public void onFailure(int code, String message) {
                DialogUtils.cancleLoadingDialog();
                // Failures are only logged; the user keeps seeing the cached text, if there is
                // any.
                LogUtil.log(AgreementActivity.class, "[" + code + "]" + message);
            }
        });
    }
}
