// Stand-in for xUtils 2's HttpUtils: send() and download() over HttpURLConnection on a worker
// thread, onStart on the calling thread, the other callbacks on the main thread. No cache; download()
// always fetches the whole file into target (no resume, no rename).
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs requests on daemon threads and posts results to the main thread, with no HTTP cache and no
 * handler returned to cancel a request, unlike xUtils 2.
 */
public class HttpUtils {
	private static final int TIMEOUT = 15 * 1000;

	/** 请求线程 */
	static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "xutils-http");
			thread.setDaemon(true);
			return thread;
		}
	});

	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * The expiry is ignored and nothing is cached, unlike xUtils 2, which keeps GET responses in
	 * its HTTP cache for the given time.
	 */
	public HttpUtils configCurrentHttpCacheExpiry(long currRequestExpiry) {
		return this;
	}

	@SuppressWarnings("unchecked")
	public <T> void send(final HttpMethod method, String url, RequestParams params, final RequestCallBack<T> callBack) {
		final RequestParams p = params != null ? params : new RequestParams();
		final String fullUrl = p.buildUrl(url);
		callBack.onStart();
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					conn = open(fullUrl, method);
					if (method != HttpMethod.GET) {
						byte[] body = p.buildBody().getBytes("UTF-8");
						conn.setDoOutput(true);
						conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
						conn.setFixedLengthStreamingMode(body.length);
						OutputStream out = conn.getOutputStream();
						out.write(body);
						out.close();
					}
					checkStatus(conn);
					InputStream in = conn.getInputStream();
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					byte[] buffer = new byte[8192];
					int n;
					while ((n = in.read(buffer)) != -1) {
						bytes.write(buffer, 0, n);
					}
					in.close();
					postSuccess(callBack, (T) new String(bytes.toByteArray(), "UTF-8"));
				} catch (HttpException e) {
					postFailure(callBack, e);
				} catch (IOException e) {
					postFailure(callBack, new HttpException(e));
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		});
	}

	/** 下载url到target，读取过程中回调onLoading */
	public void download(final String url, final String target, boolean autoResume, boolean autoRename, final RequestCallBack<File> callBack) {
		// autoResume and autoRename are ignored: the file is always fetched whole into target,
		// while xUtils 2 can resume a partial file with a range request and rename it from the
		// response headers.
		callBack.onStart();
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				File file = new File(target);
				try {
					conn = open(url, HttpMethod.GET);
					checkStatus(conn);
					final long total = conn.getContentLengthLong();
					File parent = file.getParentFile();
					if (parent != null) {
						parent.mkdirs();
					}
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(file);
					try {
						byte[] buffer = new byte[8192];
						long current = 0;
						long lastPost = 0;
						int n;
						while ((n = in.read(buffer)) != -1) {
							out.write(buffer, 0, n);
							current += n;
							long now = System.currentTimeMillis();
							if (now - lastPost >= 100 || (total > 0 && current == total)) {
								lastPost = now;
								postLoading(callBack, total, current);
							}
						}
						if (current > 0 && total != current) {
							postLoading(callBack, total, current);
						}
					} finally {
						out.close();
						in.close();
					}
					postSuccess(callBack, file);
				} catch (HttpException e) {
					file.delete();
					postFailure(callBack, e);
				} catch (IOException e) {
					file.delete();
					postFailure(callBack, new HttpException(e));
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		});
	}

	private static HttpURLConnection open(String url, HttpMethod method) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		conn.setRequestMethod(method.name());
		return conn;
	}

	/** 状态码>=400时抛出 */
	private static void checkStatus(HttpURLConnection conn) throws IOException, HttpException {
		int status = conn.getResponseCode();
		if (status >= 400) {
			throw new HttpException(status + " " + conn.getResponseMessage());
		}
	}

	private void postLoading(final RequestCallBack<?> callBack, final long total, final long current) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onLoading(total, current, false);
			}
		});
	}

	private <T> void postSuccess(final RequestCallBack<T> callBack, final T result) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onSuccess(new ResponseInfo<T>(result));
			}
		});
	}

	private void postFailure(final RequestCallBack<?> callBack, final HttpException error) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onFailure(error, error.getMessage());
			}
		});
	}
}
