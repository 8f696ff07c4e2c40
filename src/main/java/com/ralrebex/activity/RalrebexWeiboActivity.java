/*
 * Runs a third-party login in a WebView and returns the result to the caller. The weibo_code extra
 * picks one of four authorization addresses and the title extra a string resource; webinit clears
 * cookies and cache, then loads that address. MyWebViewClient checks every page start, and once a
 * URL with the ralrebex scheme appears it returns that URL and the weibo code with result code
 * INTENT_BACKCODE_URL, then finishes. The back button logs a cancel event and closes; the back key
 * walks web history first.
 */
package com.ralrebex.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrebex.tools.Console;
import com.ralrebex.tools.LogRecord;

public class RalrebexWeiboActivity extends RalrebexBaseActivity implements View.OnClickListener
{
	private static final String TAG = "RalrebexWeiboActivity";
	private Intent intent;
	TextView txtTitle;
	ImageButton btnBack;
	String authorizationUrl;
	String pin;
	RelativeLayout layoutWeb;
	WebView weiboView;
	private ProgressBar progressBar;
	/**
	 * Stays -1 until read from the extras; no provider case matches it.
	 */
	private int weiboCode = -1;

	public static final int INTENT_BACKCODE_URL = 1;

	/**
	 * Provider codes expected in the weibo_code extra: Sina 1, Tencent 2, Renren 3, QQ 4.
	 */
	public static final int INTENT_WEIBO_TENCEN = 2;
	public static final int INTENT_WEIBO_SINA = 1;
	public static final int INTENT_WEIBO_XIAONEI = 3;
	public static final int INTENT_WEIBO_QQ = 4;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ralrebex_weibo);
		bindControl();
	}

	private void bindControl()
	{
		txtTitle = (TextView) findViewById(R.id.txt_title);
		btnBack = (ImageButton) findViewById(R.id.btnback);
		layoutWeb = (RelativeLayout) findViewById(R.id.FrameLayout02);
		btnBack.setOnClickListener(this);
		progressBar = new ProgressBar(this);

		intent = getIntent();
		// The extras bundle is used without a check, so callers must supply both "weibo_code" and
		// "title".
		if (intent != null)
		{
			Bundle bundle = getIntent().getExtras();
			weiboCode = bundle.getInt("weibo_code");
			weiboView = (WebView) findViewById(R.id.webview_webview);
			progressBar = (ProgressBar)findViewById(R.id.progresspar_webview);
			int id = bundle.getInt("title");
			// "title" must hold a string resource id, as setText(int) looks it up as one.
			txtTitle.setText(id);
			switch (weiboCode)
			{
			case INTENT_WEIBO_SINA:
				authorizationUrl = "https://api.example/kapi/loginSina";
				break;

			case INTENT_WEIBO_TENCEN:
				authorizationUrl = "https://api.example/kapi/loginTencent";
				break;

			case INTENT_WEIBO_XIAONEI:
				authorizationUrl = "https://api.example/kapi/loginRenRen";
				break;

			case INTENT_WEIBO_QQ:
				authorizationUrl = "https://api.example/kapi/loginQQ";
				break;

			// An unknown code leaves authorizationUrl null when webinit loads it.
			default:
				break;
			}
			webinit();
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btnback:
			{
				// Only Sina and Tencent have cancel log types; other providers log with -1.
				int log = -1;
				if(weiboCode==INTENT_WEIBO_SINA){
					log = LogRecord.KYLogADActionTypeSinaLoginCancel;
				}else if(weiboCode==INTENT_WEIBO_TENCEN){
					log = LogRecord.KYLogADActionTypeTencentLoginCancel;
				}
				LogRecord.getInstance(this).setLogData(RalrebexWeiboActivity.this, log, "","","");
				finish();
			}
			break;
		default:
			break;
		}
	}

	@SuppressLint("NewApi") private void webinit()
	{
		CookieSyncManager.createInstance(this);
		CookieManager cookieManager = CookieManager.getInstance();
		// Cookies and cache are cleared so the provider's login page cannot reuse an earlier
		// signed-in session.
		cookieManager.removeAllCookie();
		WebSettings webSettings = weiboView.getSettings();
		weiboView.clearCache(true);
		webSettings.setJavaScriptEnabled(true);
		weiboView.setWebChromeClient(new WebChromeClient()
		{
			@Override
			public void onProgressChanged(WebView view, int progress)
			{
				if (progress == 100)
				{
					if (progressBar != null)
					{
						if (progressBar.isShown())
						{
							progressBar.setVisibility(View.GONE);
						}
					}
				}
				else
				{
					if (progressBar != null)
					{
						if (!progressBar.isShown())
						{
							progressBar.setVisibility(View.VISIBLE);
						}
					}
				}
			}
		});
		weiboView.setWebViewClient(new MyWebViewClient());
		weiboView.loadUrl(authorizationUrl);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back steps through web history while possible; only at the first page does the default
		// handling close the screen, with no result set.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && weiboView.canGoBack())
		{
			weiboView.goBack(); // goBack()表示返回WebView的上一页面
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

    @Override
        protected void onDestroy() {
            weiboView.destroy();
            super.onDestroy();
        }

    class MyWebViewClient extends WebViewClient
	{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			super.onPageStarted(view, url, favicon);
			Console.e(TAG, "data is ok " + url);
			if (url != null)
			{
				// 授权完成后跳转到应用自定义地址，将结果带回
				if ("ralrebex".equalsIgnoreCase(Uri.parse(url).getScheme()))
				{
					// The scheme is compared ignoring case, and the whole URL, query included, is
					// returned for the caller to parse.
					Intent data = new Intent();
					data.putExtra("url", url);
					data.putExtra("weibo_code", weiboCode);
					// INTENT_BACKCODE_URL is 1, the same value as Activity.RESULT_FIRST_USER, so
					// callers must test for 1 rather than RESULT_OK.
					setResult(INTENT_BACKCODE_URL, data);
					finish();
				}
			}
		}

		public void onReceivedSslError(WebView view, SslErrorHandler handler) {
			handler.cancel();
		}
	}
}
