/*
 * Builds the About screen. Each row gets a label and an icon, and the version name is read from
 * the package manager. The QQ and service-phone rows first show values saved through
 * InitConstantParam. Two config requests, one per key, then share a single listener that tells the
 * replies apart by their keyName, updating both the view and the saved value. Row taps open the
 * guide web page, feedback, the agreement, an update check, or a call to the saved service number,
 * and the QQ row's button copies its number.
 */
package com.rensara.wallet.oneplus;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensara.wallet.oneplus.business.InitConstantParam;
import com.rensara.wallet.oneplus.business.VersionControl;
import com.rensara.wallet.oneplus.constant.RequestUri;
import com.rensara.wallet.oneplus.model.BaseResponse;
import com.rensara.wallet.oneplus.task.http.RequestParamsWrapper;
import com.rensara.wallet.oneplus.task.log.LogUtil;
import com.rensara.wallet.oneplus.task.util.DeviceUtil;
import com.rensara.wallet.oneplus.task.util.NetWorkUtils;
import com.elterix.net.OnResponseListener;
import com.elterix.net.RequestManager;
import com.elterix.net.RequestParams;
import com.elterix.net.parser.GsonParser;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class SettingsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * These keys are sent to the config endpoint and matched, ignoring case, against the keyName
     * in each reply.
     */
    private final String GET_CONFIG_INFO_QQ = "oneplus_qq";
    private final String GET_CONFIG_INFO_SERVICE_CALL = "oneplus_phone";

    private TextView mQQNo;
    private TextView mServiceCall;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_settings;
    }

    @Override
    protected void initSubViews() {
        setTitle(R.string.item_about);
        setVersionNum();
        View item_version = findViewById(R.id.item_version);
        View item_guide = findViewById(R.id.item_guide);
        findViewById(R.id.about_introduce).setVisibility(View.GONE);
        View item_feedback = findViewById(R.id.item_feedback);
        View item_declaration = findViewById(R.id.item_declaration);
        View item_qq = findViewById(R.id.item_qq);
        View item_service = findViewById(R.id.item_service);

        ((TextView) item_version.findViewById(R.id.content)).setText(R.string.about_version);
        ((TextView) item_guide.findViewById(R.id.content)).setText(R.string.about_guide);
        ((TextView) item_feedback.findViewById(R.id.content)).setText(R.string.about_feedback);
        ((TextView) item_declaration.findViewById(R.id.content)).setText(R.string.about_declaration);
        ((TextView) item_qq.findViewById(R.id.content)).setText(R.string.about_qq);
        ((TextView) item_service.findViewById(R.id.content)).setText(R.string.about_service);

        ((ImageView) item_version.findViewById(R.id.icon)).setImageResource(R.drawable.me_icon_update);
        ((ImageView) item_guide.findViewById(R.id.icon)).setImageResource(R.drawable.me_icon_guide);
        ((ImageView) item_feedback.findViewById(R.id.icon)).setImageResource(R.drawable.me_icon_help);
        ((ImageView) item_declaration.findViewById(R.id.icon)).setImageResource(R.drawable.me_icon_agreement);
        ((ImageView) item_service.findViewById(R.id.icon)).setImageResource(R.drawable.nfc_icon_service);
        ((ImageView) item_qq.findViewById(R.id.icon)).setImageResource(R.drawable.me_icon_qq);

        // These second text views start with the saved values, so the rows are filled before a
        // server reply arrives, or without one.
        mQQNo = ((TextView) item_qq.findViewById(R.id.content_two));
        mServiceCall = ((TextView) item_service.findViewById(R.id.content_two));
        mQQNo.setVisibility(View.VISIBLE);
        mServiceCall.setVisibility(View.VISIBLE);
        mQQNo.setText(InitConstantParam.getQQ(WalletApplication.getInstance()));
        mServiceCall.setText(InitConstantParam.getServiceNumber(WalletApplication.getInstance()));
        item_service.setOnClickListener(this);
        item_version.setOnClickListener(this);
        item_guide.setOnClickListener(this);
        item_feedback.setOnClickListener(this);
        item_declaration.setOnClickListener(this);

        // Copies whatever the QQ row shows at that moment, whether the saved or the freshly
        // fetched value. Only a missing string resource is caught.
        item_qq.findViewById(R.id.btn_right).setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                try {
                    ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    cmb.setText(mQQNo.getText());
                    showToast(R.string.about_item_qq_copy_toast);
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
            }
        });

        // Both requests run at once with the same listener, and their replies may come back in
        // either order.
        getConfigInfo(GET_CONFIG_INFO_QQ);
        getConfigInfo(GET_CONFIG_INFO_SERVICE_CALL);
    }

    private void setVersionNum() {
        // Stays empty if the package lookup fails, so the label is then formatted with an empty
        // version.
        String versionCode = "";
        try {
            PackageManager packageManager = getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 16384);
            versionCode = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ((TextView) findViewById(R.id.version)).setText(getResources().getString(R.string.text_version, versionCode));
    }

    /**
     * If keyName is missing from the data, it stays null, neither branch matches and nothing
     * changes. If valueName is missing, the empty default is both shown and saved, replacing the
     * earlier value.
     */
    private OnResponseListener<BaseResponse> listenerGetConfigInfo = new OnResponseListener<BaseResponse>() {

        @Override
        public void onSuccess(BaseResponse baseResponse) {
            if (baseResponse == null) {
                LogUtil.log("get config response---->null");
                return;
            }

            if (baseResponse.data != null) {
                LogUtil.log("get config response---->" + baseResponse.data.toString());
                String keyName = null;
                String valueName = "";
                if (baseResponse.data.has("keyName")) {
                    keyName = baseResponse.data.get("keyName").getAsString();
                }
                if (baseResponse.data.has("valueName")) {
                    valueName = baseResponse.data.get("valueName").getAsString();
                }
                // Calling equalsIgnoreCase on the constant tolerates a null keyName.
                if (GET_CONFIG_INFO_QQ.equalsIgnoreCase(keyName)) {
                    mQQNo.setText(valueName);
                    InitConstantParam.setQQ(WalletApplication.getInstance(), valueName);
                } else if (GET_CONFIG_INFO_SERVICE_CALL.equalsIgnoreCase(keyName)) {
                    mServiceCall.setText(valueName);
                    InitConstantParam.setServiceNumber(WalletApplication.getInstance(), valueName);
                }
            } else {
                LogUtil.log("get config response data is null");
            }
        }

        @Override
        public void onFailure(int status, String reason) {
            LogUtil.log("get config fail[" + status + "]---->" + reason);
        }
    };

    @SuppressWarnings("unchecked")
    void getConfigInfo(String type) {
        // The only parameter is keyName. The reply is parsed by Gson into BaseResponse, and the
        // request is tagged with this class's simple name before being passed through
        // RequestParamsWrapper.wrapParams.
        HashMap<String, String> mapParams = new HashMap<>();
        mapParams.put("keyName", type);
        final RequestParams requestParams = new RequestParams.Builder().setUrl(RequestUri.GET_APP_CONFIG_INFO_URL)
                .setParser(new GsonParser<>(BaseResponse.class)).setTag(getClass().getSimpleName())
                .setParams(mapParams).build();
        RequestManager.getInstance().post(RequestParamsWrapper.wrapParams(requestParams), listenerGetConfigInfo);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.item_guide:
                startWebviewActivity("新手指导", RequestUri.URL_NEWER_GUIDE_2);
                break;
            case R.id.item_feedback:
                startActivity(new Intent(this, FeedbackActivity.class));
                break;
            case R.id.item_declaration:
                startActivity(new Intent(this, AgreementActivity.class));
                break;
            case R.id.item_version:
                // Without a network the tap does nothing.
                if (NetWorkUtils.checkNetworkEnable(this)) {
                    LogUtil.log("uodate version start");
                    checkUpdate();
                }
                break;
            case R.id.item_service:
                // Dials the saved number, which the config listener may have replaced since the
                // screen opened.
                DeviceUtil.call(this,InitConstantParam.getServiceNumber(WalletApplication.getInstance()));
                break;
        }
    }

    /**
     * Passes the URL and title as the EXTRA_URL and EXTRA_TITLE extras.
     */
    private void startWebviewActivity(String title, String url) {
        Intent intent = new Intent(SettingsActivity.this, WebViewParseActivity.class);
        LogUtil.log("web activity url--->" + url);
        intent.putExtra("EXTRA_URL", url);
        intent.putExtra("EXTRA_TITLE", title);
        startActivity(intent);
    }

    void checkUpdate() {
        VersionControl version = new VersionControl(this, true);
        version.checkVersion();
    }

    @Override
    protected void onResume() {
        // Each onResume is paired with MobclickAgent.onResume and each onPause with
        // MobclickAgent.onPause, so the analytics session follows the screen's visibility.
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
