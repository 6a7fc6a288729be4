/*
 * Shows the content of one announcement passed in the launching intent as a serialized ADInfo
 * under the "adinfo" key.
 */
package com.rensara.wallet.oneplus;

import android.widget.TextView;

import com.rensara.wallet.oneplus.model.ADInfo;

public class ADDetailActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ad_detail;
    }

    @Override
    protected void initSubViews() {
        setTitle("公告详情");
        if(getIntent()!=null) {
            ADInfo ad = (ADInfo) getIntent().getExtras().getSerializable("adinfo");
            TextView ad_content = (TextView)findViewById(R.id.ad_content);
            // A missing ADInfo falls back to a fixed no-content message instead of leaving the
            // text empty.
            ad_content.setText(ad!=null?ad.getContent():"无公告内容");
        }
    }
}
