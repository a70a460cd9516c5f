// Stand-in for xUtils 2's BitmapUtils: display() fetches and decodes the picture on a worker thread
// and sets it on the main thread (ImageView: the image, other views: the background), unless the
// view was given another url meanwhile. A failure leaves the view as it is. No cache.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

public class BitmapUtils {
	private static final int TIMEOUT = 15 * 1000;

	private final Context context;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/** 每个view最后一次要显示的url(只在主线程读写) */
	private final Map<View, String> lastUrls = new WeakHashMap<View, String>();

	public BitmapUtils(Context context) {
		this.context = context;
	}

	public <T extends View> void display(final T container, final String uri) {
		if (container == null || TextUtils.isEmpty(uri)) {
			return;
		}
		lastUrls.put(container, uri);
		HttpUtils.EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = load(uri);
				if (bitmap == null) {
					return;
				}
				mainHandler.post(new Runnable() {
					@SuppressWarnings("deprecation")
					@Override
					public void run() {
						if (!uri.equals(lastUrls.get(container))) {
							return;
						}
						if (container instanceof ImageView) {
							((ImageView) container).setImageBitmap(bitmap);
						} else {
							container.setBackgroundDrawable(new BitmapDrawable(context.getResources(), bitmap));
						}
					}
				});
			}
		});
	}

	private static Bitmap load(String uri) {
		HttpURLConnection conn = null;
		try {
			// Only addresses that URL can open load here; xUtils 2 also loads plain file paths and
			// assets/ entries.
			conn = (HttpURLConnection) new URL(uri).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (conn.getResponseCode() >= 400) {
				return null;
			}
			InputStream in = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (IOException | RuntimeException e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
