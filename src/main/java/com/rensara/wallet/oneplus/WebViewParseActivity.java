/*
 * Downloads the page at EXTRA_URL on a worker thread, writes the body to a file, then shows that
 * local file in the WebView. getRespStatus recreates an empty file through getFile(true), fetches
 * the URL, saves the text and records its length in mFileSize. On status 200 with a non-empty
 * file, the worker posts MSG_LOAD_URL_FILE to mHandler. The handler finds the same path with
 * getFile(false) and loads it only if its length still equals mFileSize. Otherwise the spinner is
 * hidden and the WebView stays hidden.
 */
package com.rensara.wallet.oneplus;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.rensara.wallet.oneplus.task.log.LogUtil;
import com.rensara.wallet.oneplus.utils.FileTools;
import com.rensara.wallet.oneplus.utils.Utils;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class WebViewParseActivity extends BaseActivity {

	public static final String EXTRA_TITLE = "EXTRA_TITLE";
	public static final String EXTRA_URL = "EXTRA_URL";
	/**
	 * Appended to either the external storage root or the app cache directory.
	 */
	private static final String HTTPCACHE_FOLDER = "/snowball/wallet2.0/http/";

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

		LogUtil.log(WebViewParseActivity.class, mUrl);

		mWebView = (WebView) findViewById(R.id.webview);
		rl_loading = (SmoothProgressBar) findViewById(R.id.rl_loading);

		// 清除掉默认背景色
		mWebView.setBackgroundColor(0); // 设置背景色
		mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);  //软件渲染解决背景透明问题

		mWebView.setVisibility(View.GONE);

		if (Utils.checkNetworkEnable(this)) {

			// The HTTP request runs off the main thread, where Android disallows network calls.
			new Thread() {

				@Override
				public void run() {

					int status = getRespStatus();

					// Both conditions are needed; for example, a 200 reply with an empty body
					// saves a 0-byte file, and the page is not shown.
					if (status == 200 && mFileSize > 0) {
						mHandler.sendEmptyMessage(MSG_LOAD_URL_FILE);

					} else {
						// View changes are posted to the main thread.
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								rl_loading.setVisibility(View.GONE);
							}
						});
					}
				}

			}.start();

		}
	}

	/**
	 * Written by the worker thread and read later by mHandler on the main thread.
	 */
	private long mFileSize = 0;

	private int getRespStatus() {
		// Reset so that a size from an earlier call is never reused.
		mFileSize = 0;

		// The empty file exists before the request, so a failed download leaves it at 0 bytes.
		File file = getFile(true);

		int status = -1;
		String resultStr = null;

		// 连接服务器
		StringBuffer response = new StringBuffer();
		BufferedReader reader = null;
		InputStreamReader inputReader = null;
		InputStream in = null;
		HttpURLConnection connection = null;
		try {
			LogUtil.log("URL-->" + mUrl);
			URL url = new URL(mUrl);
			connection = (HttpURLConnection) url.openConnection();
			connection.setDoInput(true);
			connection.setUseCaches(false);
			connection.setRequestMethod("GET");
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(30000);
			connection.setRequestProperty("Cache-Control", "no-cache"); // 不缓存

			// For a non-200 status, response stays an empty buffer, so an empty string is saved
			// and mFileSize becomes 0.
			status = connection.getResponseCode();
			if (status == HttpURLConnection.HTTP_OK) {
				in = connection.getInputStream();

				inputReader = new InputStreamReader(in, "utf-8");
				reader = new BufferedReader(inputReader);
				String line;
				// readLine drops line endings; each line is rewritten with "\n", so CRLF becomes
				// LF and a final newline is always present.
				while ((line = reader.readLine()) != null) {
					response.append(line).append("\n");
				}
			}

		} catch (Exception e) {
			// Nulling the buffer means nothing is saved, and mFileSize stays 0.
			response = null;
			e.printStackTrace();
		} finally {

			try {
				if (reader != null) reader.close();
				if (inputReader != null) inputReader.close();
				if (in != null) in.close();
				if (connection != null) connection.disconnect();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		if (response != null) {
			resultStr = response.toString();
		}

		// 保存文件
		if (resultStr != null) {
			try {
				// The text is written as bytes in the platform default charset; mFileSize is set
				// only after a successful save.
				FileTools.saveFile(file.getPath(), resultStr.getBytes());
				mFileSize = file.length();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		Utils.log("chargeFragment1 status = " + status + ", resultStr = " + resultStr + ", mFileSize = " + mFileSize);

		return status;
	}

	// createNew 为 true 时删除旧文件并重新创建
	private File getFile(boolean createNew) {
		File root = null;

		// Uses external storage when it is mounted, otherwise the app's cache directory.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

			try {
				root = new File(Environment.getExternalStorageDirectory() + HTTPCACHE_FOLDER);
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {

			try {
				root = new File(getCacheDir() + HTTPCACHE_FOLDER);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		if (!root.isDirectory()) {
			root.mkdirs();
		}

		File fileUrl = new File(root.getPath() + mUrl.substring(mUrl.lastIndexOf("/")));

		// When true, any old file is deleted and an empty one created; when false, only the path
		// is returned.
		if (createNew) {
			if (fileUrl != null && fileUrl.exists()) {
				fileUrl.delete();
			}

			try {
				fileUrl.createNewFile();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		return fileUrl;
	}

	private static final int MSG_LOAD_URL_FILE = 3;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

				case MSG_LOAD_URL_FILE:
					mWebView.setVisibility(View.VISIBLE);
					mWebView.getSettings().setLoadWithOverviewMode(true);
					mWebView.getSettings().setDefaultTextEncodingName("UTF-8");
					// The client is installed only once a downloaded file is ready; on load or SSL
					// errors, both the page and the spinner are hidden.
					mWebView.setWebViewClient(new WebViewClient() {

						@Override
						public boolean shouldOverrideUrlLoading(WebView view, String url) {
							view.loadUrl(url);
							return true;
						}

						@Override
						public void onPageFinished(WebView view, String url) {
							super.onPageFinished(view, url);
							rl_loading.setVisibility(View.GONE);
						}

						@Override
						public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
							super.onReceivedError(view, errorCode, description, failingUrl);
							mWebView.setVisibility(View.GONE);
							rl_loading.setVisibility(View.GONE);
						}

						@Override
						public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError sslError) {
							super.onReceivedSslError(webView, handler, sslError);
							mWebView.setVisibility(View.GONE);
							rl_loading.setVisibility(View.GONE);
						}

					});

					File mFile = getFile(false);

					Utils.log("chargeFragment1 load  file url = " + mFile.getAbsolutePath() + ", file.length() = " + mFile.length() + ", mFileSize = " + mFileSize);

					// A length mismatch means the file changed or was not fully written after the
					// size was recorded, so it is not shown.
					if (mFile.exists() && mFile.length() == mFileSize) {
						mWebView.loadUrl("file://" + mFile.getAbsolutePath());
						mWebView.setBackgroundColor(Color.parseColor("#00ffffff"));//设置webview背景为透明色  
					} else {
						mWebView.setVisibility(View.GONE);
					}
					break;

				default:
					break;
			}
		}

	};

}
