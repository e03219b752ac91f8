/*
 * Loads network images off the main thread, with a memory cache keyed by URL that holds each
 * bitmap through a soft reference. loadBitmap checks the cache under a lock on the map and returns
 * a live bitmap at once. If the entry is missing or was collected, it returns null and queues a
 * download on a pool of three daemon threads shared by all instances. A successful download is
 * cached first and then handed to the callback through a main-looper Handler, so imageLoad runs on
 * the UI thread. A failed download gives no callback at all.
 */
package com.dortavo.znpc.android.view.asyncbitmaploader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 异步加载网络图片：已加载过的图片从内存缓存直接返回；否则返回null，在后台下载，
 * 下载成功后在主线程回调 ImageCallBack.imageLoad。
 */
public class AsyncBitmapLoader {
	/**
	 * Static, so every loader instance shares these threads: at most three downloads run at once
	 * and further tasks wait in the pool's queue.
	 */
	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3,
			new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "AsyncBitmapLoader");
					// Daemon threads do not keep the process's JVM alive just for pending
					// downloads.
					t.setDaemon(true);
					return t;
				}
			});

	/** 内存缓存：图片地址 → 图片(内存不足时可被回收) */
	private final HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();
	/**
	 * Bound to the main looper, so posted callbacks run on the UI thread whichever thread built
	 * the loader.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * @return 缓存中的图片，没有时返回null(后台下载完成后回调)
	 */
	public Bitmap loadBitmap(final ImageView imageView, final String imageURL,
			final ImageCallBack imageCallBack) {
		// The map is a plain HashMap that pool threads also write to, so every read and write
		// locks on it.
		synchronized (imageCache) {
			SoftReference<Bitmap> reference = imageCache.get(imageURL);
			if (reference != null) {
				Bitmap bitmap = reference.get();
				if (bitmap != null) {
					return bitmap;
				}
				// The GC cleared the bitmap, so the stale entry is dropped and the method goes on
				// to download the image again.
				imageCache.remove(imageURL);
			}
		}
		// Calls for the same uncached URL each queue their own download, and each one that
		// succeeds fires its own callback.
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = download(imageURL);
				// The caller already got null, and on failure it hears nothing more.
				if (bitmap == null) {
					return;
				}
				// The bitmap is cached before the callback is posted, so a loadBitmap call made
				// inside imageLoad already gets a cache hit.
				synchronized (imageCache) {
					imageCache.put(imageURL, new SoftReference<Bitmap>(bitmap));
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						imageCallBack.imageLoad(imageView, bitmap);
					}
				});
			}
		});
		return null;
	}

	private static Bitmap download(String imageURL) {
		HttpURLConnection conn = null;
		InputStream in = null;
		try {
			conn = (HttpURLConnection) new URL(imageURL).openConnection();
			conn.setConnectTimeout(6000);
			conn.setReadTimeout(15000);
			// Any status other than 200 yields null without reading the body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			in = conn.getInputStream();
			// decodeStream returns null for data it cannot decode, and the caller treats that like
			// a network failure.
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			return null;
		} finally {
			// Runs on every exit path, including the early null returns; errors from close are
			// ignored.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 图片下载完成的回调(在主线程)
	 */
	public interface ImageCallBack {
		public void imageLoad(ImageView imageView, Bitmap bitmap);
	}
}
