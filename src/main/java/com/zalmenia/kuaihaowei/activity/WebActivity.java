/*
 * Shows a web page in a WebView, taking its address from the "goto" intent extra; nothing loads if
 * that extra is absent. Links open inside the same view and a progress bar tracks loading.
 * Download links are handed to another app through an ACTION_VIEW intent, after which this screen
 * closes. The back key walks the page history before closing, and the activity's resume and pause
 * are forwarded to the WebView.
 */
package com.zalmenia.kuaihaowei.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.zalmenia.kuaihaowei.R;

public class WebActivity extends BaseActivity {
	
	private WebView wv;
	private ProgressBar pb_web;
	private String s_url;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		wv = (WebView)findViewById(R.id.wv);
		pb_web = (ProgressBar)findViewById(R.id.pb_web);
		initData();
	}
	@SuppressLint("SetJavaScriptEnabled")
	private void initData() {
		// 支持硬件加速效果
		getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		/////////////////设置webview的设置///////////////////
		WebSettings mSettings = wv.getSettings();

		/////////////////设置所支持的JS///////////////////
		mSettings.setJavaScriptEnabled(true);
		// Gives the WebView focus so that touch input, such as typing into page fields, reaches
		// the page.
		wv.requestFocusFromTouch();
		
		// 这个属性是用来是用来设置我们的view适应屏幕的大小。
		mSettings.setUseWideViewPort(true);
		mSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		//开启 DOM storage API 功能。
		mSettings.setDomStorageEnabled(true);
		// Zoom is enabled both as built-in controls and as page support.
		mSettings.setBuiltInZoomControls(true);
		mSettings.setSupportZoom(true);
		
		/////////////////设置字体///////////////////
		mSettings.setTextSize(WebSettings.TextSize.LARGEST);
		// 排版适应屏幕
		mSettings.setLoadWithOverviewMode(true);
		// 允许JS自动打开窗口
		mSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		////////////////set Client/////////////////
		wv.setWebViewClient(new WebViewClient(){
			// Loading the url here and returning true keeps every link inside this WebView instead
			// of handing it to the system.
			public boolean shouldOverrideUrlLoading(WebView view,String url){
				// 加载新的url
				view.loadUrl(url);
				return true;
			}
			public void onPageFinished(WebView view,String url){
				// The bar is shown at each page start and hidden when the page finishes, while
				// onProgressChanged fills it with the 0 to 100 progress value.
				pb_web.setVisibility(View.GONE);
				super.onPageFinished(view, url);
			}
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				pb_web.setVisibility(View.VISIBLE);
				super.onPageStarted(view, url, favicon);
			}
		});

		wv.setWebChromeClient(new WebChromeClient(){
			public void onProgressChanged(WebView view,int newProgress){
				pb_web.setProgress(newProgress);
				super.onProgressChanged(view, newProgress);
			}
		});
		///////////////////启动下载服务///////////////////
		wv.setDownloadListener(new DownloadListener(){
			@Override
			public void onDownloadStart(String url, String userAgent,
										String contentDisposition, String mimetype,
										long contentLength) {
				// The download URL is opened by whichever activity handles ACTION_VIEW for it, and
				// this screen then finishes.
				Uri downUri = Uri.parse(url);
				Intent downFile = new Intent(Intent.ACTION_VIEW,downUri);
				startActivity(downFile);
				WebActivity.this.finish();
			}
		});
		////////////接收传递过来的网页///////////
		if(getIntent()!=null){
			s_url = getIntent().getStringExtra("goto");
		}
		if(s_url!=null){
			wv.loadUrl(s_url);
		}
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The WebView's own onResume and onPause are called so that its work pauses and resumes
		// along with the activity.
		wv.onResume();
	}
	@Override
	protected void onPause() {
		super.onPause();
		wv.onPause();
	}
		
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if((keyCode==KeyEvent.KEYCODE_BACK)){
			// Only a first, non-repeated back press goes back in history. A held key that repeats,
			// or an empty history, finishes the activity.
			if (wv.canGoBack()&&event.getRepeatCount()==0) {
				wv.goBack();
				return true;
			}else{
				this.finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
