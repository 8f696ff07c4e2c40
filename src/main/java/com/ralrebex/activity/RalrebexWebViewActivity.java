/*
 * Shows one of two fixed pages in a WebView, chosen by the channel_type extra, with back, forward,
 * refresh and close buttons. init applies the settings and clients, then loads the page. The
 * Chrome client shows the progress bar until progress reaches 100, and the page-finished callback
 * re-checks which history buttons are usable. Links load in the same view, and downloads are
 * handed to the system through ACTION_VIEW.
 */
package com.ralrebex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;

public class RalrebexWebViewActivity extends Activity implements View.OnClickListener
{
	private static String TAG = "RalrebexWebViewActivity";
	private WebView webView;
	private ImageButton imageButtonBack, imageButtonNext, imageButtonRefresh,imageButtonClose;
	private ProgressBar progressBar;

	public static final String CHANNEL_TYPE = "channel_type";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);
		findView();
		init();
		setListener();
	}

	public void findView()
	{
		imageButtonBack = (ImageButton) findViewById(R.id.imagebutton_webview_back);
		imageButtonNext = (ImageButton) findViewById(R.id.imagebutton_webview_next);
		imageButtonRefresh = (ImageButton) findViewById(R.id.imagebutton_webview_refresh);
		imageButtonClose = (ImageButton) findViewById(R.id.imagebutton_webview_close);
		progressBar = (ProgressBar) findViewById(R.id.progresspar_webview);
		webView = (WebView) findViewById(R.id.webview_webview);
		// Runs before any page is loaded, so with no history both back and next start disabled and
		// dimmed.
		setButtonSate();
	}

	public void setListener()
	{
		imageButtonBack.setOnClickListener(this);
		imageButtonNext.setOnClickListener(this);
		imageButtonRefresh.setOnClickListener(this);
		imageButtonClose.setOnClickListener(this);
	}

	public void init()
	{

		//获取页面类型，0为ireadt页面，其他为ireadwo页面
		int type = this.getIntent().getIntExtra(CHANNEL_TYPE, 0);
		String url;
		// Type 0, which is also the result when the extra is missing, selects the ireadt page; any
		// other value selects ireadwo.
		if(type ==0){
			url = "http://tvtest.example/tv_api/note/ireadt.htm";
		}else{
			url = "http://tvtest.example/tv_api/note/ireadwo.htm";
		}
		// Settings and clients are installed before loadUrl so the first load already reports
		// progress and button state.
		webViewSetting();
		webView.loadUrl(url);
	}

	public void setButtonSate()
	{
		// Each history button gets both its enabled state and a matching alpha: 255 when usable,
		// 128 when not.
		if (this.webView.canGoBack())
		{
			imageButtonBack.setEnabled(true);
			makeMeEnable(imageButtonBack.getDrawable());
		}
		else
		{
			imageButtonBack.setEnabled(false);
			makeMeDisable(imageButtonBack.getDrawable());
		}
		if (this.webView.canGoForward())
		{
			imageButtonNext.setEnabled(true);
			makeMeEnable(imageButtonNext.getDrawable());
		}
		else
		{
			imageButtonNext.setEnabled(false);
			makeMeDisable(imageButtonNext.getDrawable());
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void webViewSetting()
	{
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true); // 设置web支持js跳转
		webSettings.setDomStorageEnabled(true);
		CookieSyncManager.createInstance(this);
		CookieManager cookieManager = CookieManager.getInstance();
		// All stored cookies are removed each time this screen opens, so pages start with no
		// earlier session.
		cookieManager.removeAllCookie();
		webView.setWebChromeClient(new WebChromeClient()
		{
			@Override
			public void onProgressChanged(WebView view, int progress)
			{
				// At 100 the bar is hidden; any lower value shows it again, so a reload or new
				// link brings it back.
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
		webView.setWebViewClient(new WebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				// Loading in this view and returning true keeps link navigation inside the screen.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url)
			{
				super.onPageFinished(view, url);
				// History is only updated once a load finishes, so the buttons are refreshed here.
				setButtonSate();
			}
		});
		webView.setDownloadListener(new MyWebViewDownLoadListener());

	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		webView.destroy();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.imagebutton_webview_close:
			finish();
			break;
		case R.id.imagebutton_webview_back:
			webView.goBack();
			break;
		case R.id.imagebutton_webview_next:
			webView.goForward();
			break;
		case R.id.imagebutton_webview_refresh:
			webView.reload();
			break;
		default:
			break;
		}
	}

	// 下载链接交给系统处理
	private class MyWebViewDownLoadListener implements DownloadListener
	{
		@Override
		public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength)
		{
			// The download address is opened with ACTION_VIEW so another app on the device handles
			// the file.
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
	}

	@SuppressWarnings({ "deprecation" })
	public static void makeMeEnable(Drawable mDrawable)
	{
		mDrawable.setAlpha(255);
	}

	@SuppressWarnings({ "deprecation" })
	public static void makeMeDisable(Drawable mDrawable)
	{
		mDrawable.setAlpha(128);
	}

}
