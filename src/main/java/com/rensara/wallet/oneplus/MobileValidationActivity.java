/*
 * Collects a mobile number and an SMS code, checks the number's format locally, then asks the
 * server to send a code and later to verify it. A 60-second countdown locks the request button
 * after each send and is reset early if the send request fails. When verification succeeds, the
 * verified flag is set and the number goes into the intent extras. The screen then posts event
 * 261, hands off to the card-issue screen, or just closes in the top-up case, and onDestroy posts
 * the event that matches the extras. Both requests send one form field, requestParam, holding a
 * JSON object.
 */
package com.rensara.wallet.oneplus;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.rensara.wallet.oneplus.business.InitParams;
import com.rensara.wallet.oneplus.constant.RequestUri;
import com.rensara.wallet.oneplus.event.EventMessage;
import com.rensara.wallet.oneplus.model.BaseResponse;
import com.rensara.wallet.oneplus.task.log.LogUtil;
import com.rensara.wallet.oneplus.utils.ActivityHelper;
import com.elterix.common.util.JsonUtil;
import com.rensara.wallet.oneplus.widget.ProgressBarRound;
import com.elterix.net.OnResponseListener;
import com.elterix.net.RequestManager;
import com.elterix.net.RequestParams;
import com.elterix.net.parser.StringParser;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;

public class MobileValidationActivity extends BaseActivity implements View.OnClickListener {
    private Button btn_get, btn_next;
    private TextView error_message;
    /**
     * Shared by three methods: onClick starts it, the failure path of sendSmsRandom resets it, and
     * onDestroy cancels it.
     */
    private TimeCount mTimer;
    private EditText pnoneNumber,verticalCode;
    private ProgressBarRound progressBarRound;
    // set once the SMS code is verified; until then the events carry no number
    private boolean verified;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_check_message;
    }

    @Override
    protected void initSubViews() {
        setTitle("填写手机号");
        btn_get = (Button) findViewById(R.id.btn_get);
        error_message = (TextView) findViewById(R.id.tv_error_message);
        btn_next = (Button) findViewById(R.id.btn_next);
        verticalCode = (EditText) findViewById(R.id.vertical_code);
        pnoneNumber = (EditText) findViewById(R.id.pnone_number);
        btn_get.setOnClickListener(this);
        btn_next.setOnClickListener(this);

        // The total is 60,000 ms with a tick every 1,000 ms, so the button stays locked for one
        // minute.
        mTimer = new TimeCount(60 * 1000, 1000);

        pnoneNumber.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start,int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }

            // Any edit clears the last error. Only the background reflects emptiness: the button
            // stays clickable, and onClick repeats the empty check.
            public void afterTextChanged(Editable s) {
                error_message.setText("");
                if (TextUtils.isEmpty(s)) {
                    btn_get.setBackgroundResource(R.drawable.bg_btn_disable);
                } else {
                    btn_get.setBackgroundResource(R.drawable.button_backgroud);
                }

            }

        });

        progressBarRound = new ProgressBarRound(this);
        progressBarRound.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The checks run in order: empty number, bad format, empty code. The first failure
            // shows its message and returns, so no request is sent.
            case R.id.btn_next:
                if (TextUtils.isEmpty(pnoneNumber.getText())){
                    error_message.setText(R.string.toast_phone_number_empty);
                    return;
                }
                if(!checkMobileFormat(pnoneNumber.getText().toString())){
                    error_message.setText(R.string.toast_phone_number_disable);
                    return;
                }
                if (TextUtils.isEmpty(verticalCode.getText())){
                    error_message.setText(R.string.toast_vertical_code_empty);
                    return;
                }
                verifSmsRandom();
                break;
            case R.id.btn_get:
                if (TextUtils.isEmpty(pnoneNumber.getText())){
                    error_message.setText(R.string.toast_phone_number_empty);
                    return;
                }
                if(!checkMobileFormat(pnoneNumber.getText().toString())){
                    error_message.setText(R.string.toast_phone_number_disable);
                    return;
                }
                // The countdown starts before the request so the button locks at once. A network
                // failure in sendSmsRandom undoes this.
                mTimer.start();
                sendSmsRandom();
                break;
        }
    }

    //检查手机号
    public static boolean checkMobileFormat(String mobile) {
        // Requires eleven digits: a 1, then a digit from 3 to 9, then nine more digits. An
        // 11-digit string starting 13 passes; one starting 12, or with only 10 digits, fails.
        return checkRegex(mobile, "^[1][3-9][0-9]{9}$");
    }
    public static boolean checkRegex(String text, String regex) {
        // The pattern is compiled on every call, and matches() requires the whole text to match.
        // Callers pass the EditText's string, since a null text would throw.
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(text);
        return matcher.matches();
    }
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            // Restores the label, clickability and enabled background. sendSmsRandom also calls
            // this directly after cancel, because cancel alone does not run onFinish.
            btn_get.setText(R.string.btn_get_code);
            btn_get.setClickable(true);
            btn_get.setBackgroundResource(R.drawable.button_backgroud);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            // Each tick re-applies the disabled look and clickability, overriding the text
            // watcher's background while counting. Integer division drops the fraction and one
            // more second is subtracted, so a tick at 59,800 ms shows 58.
            btn_get.setClickable(false);
            btn_get.setText(String.format(getString(R.string.get_validation_code_wait), millisUntilFinished / 1000 - 1));
            btn_get.setBackgroundResource(R.drawable.bg_btn_disable);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Bundle extras = getIntent().getExtras();
        // EXTERNAL_APP_FLAG "1" takes precedence over is_top_up. Event 261 or 262 carries the
        // verified number, or an empty one when the user left unverified; a verified 261 was
        // already posted by verifSmsRandom. When neither flag is set, no event is posted. The
        // extras bundle is changed in place.
        String number = verified ? String.valueOf(pnoneNumber.getText().toString()) : "";
        if ("1".equals(extras.getString("EXTERNAL_APP_FLAG"))) {
            if (!verified) {
                extras.putString("MOBILE_NUMBER", number);
                EventBus.getDefault().post(new EventMessage(261, extras));
            }
        }else if (extras.getBoolean("is_top_up")){
            //充值界面
            extras.putString("MOBILE_NUMBER", number);
            EventBus.getDefault().post(new EventMessage(262, extras));
        }
        // Stops further ticks from touching the button once the screen is gone.
        mTimer.cancel();
    }

    //验证码检查
    void verifSmsRandom(){
        // The cplc value from InitParams is sent alongside the number and the typed code.
        final JsonObject json = new JsonObject();
        json.addProperty("mobileNo", pnoneNumber.getText().toString());
        json.addProperty("randomNo", verticalCode.getText().toString());
        json.addProperty("cplc", InitParams.getCplc(WalletApplication.getInstance()));
        LogUtil.log("start to verifSmsRandom");
        RequestParams reqParams = new RequestParams.Builder()
                .setUrl(RequestUri.URL_VERIFSMSRANDOM)
                .setParams(new HashMap<String, String>() {
                    {
                        put("requestParam", json.toString());
                    }
                }).setParser(new StringParser()).build();

        LogUtil.log("verifSmsRandom request url  is"+RequestUri.URL_VERIFSMSRANDOM);

        RequestManager.getInstance().post(reqParams, new OnResponseListener<String>() {
            @Override
            public void onSuccess(String response) {

                // An empty body is shown as an error and leaves the screen open for another
                // attempt.
                if (TextUtils.isEmpty(response)) {
                    error_message.setText(R.string.data_from_server_empty);
                    return;
                }
                try {

                    BaseResponse baseResponse = JsonUtil.getInstance().deSerializeString(response, BaseResponse.class);
                    // Status 0 means verified. The flag is set before finish() so that onDestroy
                    // sees it: in the external-app case it skips a second 261, and in the top-up
                    // case it posts 262 with the number.
                    if (baseResponse.getStatus() == 0) {
                        verified = true;

                        Bundle extras = getIntent().getExtras();
                        // The number is written into the intent's own extras bundle, which is then
                        // posted or forwarded here and read again by onDestroy.
                        extras.putString("MOBILE_NUMBER",String.valueOf(pnoneNumber.getText().toString()));
                        if ("1".equals(extras.getString("EXTERNAL_APP_FLAG"))) {
                            EventBus.getDefault().post(new EventMessage(261, extras));
                        }else if (extras.getBoolean("is_top_up")){
                            //充值界面
                            LogUtil.log("充值没有手机号，校验手机号");
                        }else {
                            //跳转到领卡详情页面
                            ActivityHelper.startActivity(MobileValidationActivity.this, TransitCardIssueActivity.class,extras);
                        }

                        LogUtil.log("finish te acticity");
                        finish();

                    } else {
                        // A non-zero status shows the server's message, and the user may edit the
                        // code and press next again.
                        error_message.setText(baseResponse.getMessage());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(MobileValidationActivity.this, "手机验证码校验失败", Toast.LENGTH_LONG).show();
                }

            }

            @Override
            public void onFailure(int status, String reason) {
                Toast.makeText(MobileValidationActivity.this, "手机验证码校验失败", Toast.LENGTH_LONG).show();
            }
        });

    }
    //验证码获取
    void sendSmsRandom(){
        final JsonObject json = new JsonObject();
        json.addProperty("mobileNo", pnoneNumber.getText().toString());
        json.addProperty("cplc", InitParams.getCplc(WalletApplication.getInstance()));
        RequestParams reqParams = new RequestParams.Builder()
                .setUrl(RequestUri.URL_SENDSMSRANDOM)
                .setParams(new HashMap<String, String>() {
                    {
                        put("requestParam", json.toString());
                    }
                }).setParser(new StringParser()).build();

        RequestManager.getInstance().post(reqParams, new OnResponseListener<String>() {
            @Override
            public void onSuccess(String response) {

                if (TextUtils.isEmpty(response)) {
                    error_message.setText(R.string.data_from_server_empty);
                    return;
                }
                try {

                    BaseResponse baseResponse = JsonUtil.getInstance().deSerializeString(response, BaseResponse.class);
                    // On success only a toast is shown; the countdown started by onClick keeps
                    // running.
                    if (baseResponse.getStatus() == 0) {
                        Toast.makeText(MobileValidationActivity.this,getString(R.string.toast_vertical_code_succeed),Toast.LENGTH_LONG).show();

                    } else {
                        // A rejected send also leaves the countdown running, so the button unlocks
                        // only when the minute is up.
                        error_message.setText(baseResponse.getMessage());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(MobileValidationActivity.this, "手机验证码获取失败", Toast.LENGTH_LONG).show();
                }

            }

            @Override
            public void onFailure(int status, String reason) {
                Toast.makeText(MobileValidationActivity.this, "手机验证码获取失败", Toast.LENGTH_LONG).show();
                // cancel() stops the ticks but does not call onFinish, so onFinish is invoked by
                // hand to unlock the button straight away.
                mTimer.cancel();
                mTimer.onFinish();
            }
        });

    }


}
