package com.pririvik.playeryoutube.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images by URL into ImageViews off the main thread, keeping recent ones in memory. A view
 * that is given a new URL before the old one arrives (a recycled row) shows only the new one.
 */
public class ThumbnailLoader {

	private static ThumbnailLoader instance;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Map<ImageView, String> requested = new WeakHashMap<ImageView, String>();
	private LruCache<String, Bitmap> cache;
	private ExecutorService executor;

	protected ThumbnailLoader() {
	}

	public static synchronized ThumbnailLoader getInstance(Context context) {
		if (instance == null) {
			instance = new ThumbnailLoader();
		}
		return instance;
	}

	/** Sets up the memory cache (an eighth of the heap) and the download threads, once. */
	public synchronized void prepare() {
		if (cache == null) {
			cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
				@Override
				protected int sizeOf(String key, Bitmap value) {
					return value.getByteCount();
				}
			};
			executor = Executors.newFixedThreadPool(3);
		}
	}

	public void load(final String url, final ImageView view) {
		requested.put(view, url);
		Bitmap cached = cache.get(url);
		if (cached != null) {
			view.setImageBitmap(cached);
			return;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = download(url);
				if (bitmap == null) {
					return;
				}
				cache.put(url, bitmap);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (url.equals(requested.get(view))) {
							view.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	private static Bitmap download(String url) {
		try (InputStream in = new URL(url).openStream()) {
			return BitmapFactory.decodeStream(in);
		} catch (Exception e) {
			Logger.log("ThumbnailLoader", "Cannot load " + url + ": " + e);
			return null;
		}
	}

	public void loadThumbnail(String url, ImageView view) {
		load(url, view);
	}

	public void loadCurrentThumbnail(String url, ImageView view) {
		load(url, view);
	}

	public void loadAvatar(String url, ImageView view) {
		load(url, view);
	}
}
