/*
 * Shows the service agreement screen: it sets the layout, hides the title bar's search and
 * right-hand buttons, and titles the bar. It then loads a bundled HTML page into a WebView with
 * JavaScript on. initData uses the webView that findViews assigns, so findViews must run first.
 * The title bar fields come from BaseActivity.
 */
package com.obnelia.neighborhoodapp.login;

import android.os.Handler;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.obnelia.neighborhoodapp.R;
import com.obnelia.neighborhoodapp.base.BaseActivity;

/**
 * 用户协议页面
 */
public class ServiceAgreementActivity extends BaseActivity {

	/**
	 * Set in findViews and used later from the posted Runnable, so it has to be non-null by the
	 * time initData's task runs.
	 */
	private WebView webView;
	private TextView content;

	protected void findViews() {
		this.setContentView(R.layout.activity_service_agreement);

		content = (TextView) findViewById(R.id.content);
		webView = (WebView) findViewById(R.id.agreement_webview);
	}

	@Override
	protected void initData() {
		// The Handler is built on the thread running initData, and the load is queued to that
		// thread's looper, so it runs after initData has returned.
		Handler handler = new Handler();
		handler.post(new Runnable() {
			@Override
			public void run() {
				webView.loadUrl("file:///android_asset/index.html");
				// Both clients are installed in the same queued task right after the load starts.
				webView.setWebChromeClient(new WebChromeClient());
				WebSettings settings = webView.getSettings();
				settings.setJavaScriptEnabled(true);
				webView.setWebViewClient(new WebViewClient() {
					// Errors are only printed to standard output; the page shows whatever the
					// WebView renders on failure.
					public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

						System.out.println("errorcode=" + errorCode + ",description=" + description + ",failingUrl=" + failingUrl);
					}

					// Reloads every link in this same WebView. Returning true tells WebView the
					// URL was handled here, so it does not pass it to another app.
					public boolean shouldOverrideUrlLoading(WebView view, String url) {

						view.loadUrl(url);
						return true;
					}

				});
			}
		});
	}
	@Override
	protected void initView() {
		imgBtn_titlebar_search.setVisibility(View.INVISIBLE);
		//隐藏右侧退出按钮
		imgBtn_titlebar_right.setVisibility(View.INVISIBLE);
		tv_titlebar_context.setText("服务协议");
	}

	@Override
	protected void setListeners() {

	}

	@Override public void onClick(View v) {

	}
}
