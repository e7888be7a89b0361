package com.bribetor.hfyc.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.bribetor.hfyc.R;
import com.bribetor.hfyc.utils.Constants;
import com.bribetor.hfyc.utils.StringHelper;

/**
 * 网页页面(广告、活动、推送消息)：有 "url" 时打开该地址，否则显示 "content" 的 HTML 内容；
 * 标题取 "title"
 */
public class WebAppActivity extends BaseActivity {

	private WebView webView;
	private ProgressBar progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		activity = this;
		String title = getIntent().getStringExtra("title");
		// A missing or blank title falls back to the default heading.
		initTopPanel(R.id.topPanel, StringHelper.isNotBlank(title) ? title : "详情", Constants.RIGHT_TYPE_HIDDEN, Constants.LEFT_TYPE_NOMAL);

		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		webView = (WebView) findViewById(R.id.web_view);
		webView.getSettings().setJavaScriptEnabled(true);
		// 页面内的链接仍在本页打开
		webView.setWebViewClient(new WebViewClient());
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progressBar.setProgress(newProgress);
				// The bar hides once loading reaches 100 and shows again on the next load.
				progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
			}
		});

		String url = getIntent().getStringExtra("url");
		// url takes priority. content is loaded only when url is null or blank.
		if (StringHelper.isNotBlank(url)) {
			webView.loadUrl(url);
		} else {
			// With no base URL, relative links and resources in the HTML have nothing to resolve
			// against.
			webView.loadDataWithBaseURL(null, getIntent().getStringExtra("content"), "text/html", "utf-8", null);
		}
	}
}
