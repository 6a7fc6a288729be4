/*
 * Shows the page named by the EXTRA_URL extra, titled by EXTRA_TITLE until the page supplies its
 * own non-empty title. JavaScript is enabled and followed links load in the same WebView. While a
 * page loads, the WebView is hidden and the progress bar is shown; when it finishes, the two swap.
 * The URL is loaded only when the network is available; otherwise the WebView stays hidden.
 */
package com.rensara.wallet.oneplus;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.rensara.wallet.oneplus.task.log.LogUtil;
import com.rensara.wallet.oneplus.utils.Utils;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

public class WebViewNoCacheActivity extends BaseActivity {

	public static final String EXTRA_TITLE = "EXTRA_TITLE";
	public static final String EXTRA_URL = "EXTRA_URL";

	private String mUrl;
	private WebView mWebView;
	SmoothProgressBar rl_loading;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_browser;
	}

	@Override
	protected void initSubViews() {

		setTitle(getIntent().getStringExtra(EXTRA_TITLE));
		mUrl = getIntent().getStringExtra(EXTRA_URL);

		LogUtil.log(WebViewNoCacheActivity.class, mUrl);

		mWebView = (WebView) findViewById(R.id.webview);
		rl_loading = (SmoothProgressBar) findViewById(R.id.rl_loading);
		
		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true); // WebViewSettings 支持JavaScript函数调用

		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true after loading the link here keeps navigation inside this WebView.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				rl_loading.setVisibility(View.VISIBLE);
				// Hidden during each load, including followed links, so partly drawn pages are not
				// shown.
				mWebView.setVisibility(View.GONE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				rl_loading.setVisibility(View.GONE);
				mWebView.setVisibility(View.VISIBLE);
			}

		});
		
		mWebView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);

				// An empty page title keeps the title taken from the intent.
				if (!TextUtils.isEmpty(title)) {
					setTitle(title);
				}
			}
		});
		
		// 清除掉默认背景色
		mWebView.setBackgroundColor(0); // 设置背景色  
		mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);  //软件渲染解决背景透明问题
		// Kept hidden until onPageFinished shows it.
		mWebView.setVisibility(View.GONE);
		
		// Without a network nothing loads, and the page area stays hidden.
		if(Utils.checkNetworkEnable(this)){
			mWebView.loadUrl(mUrl);
		}
	}

}
