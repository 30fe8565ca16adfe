/*
 * Downloads drawables from URLs on one background thread and passes each to a callback through a
 * handler. It keeps soft references keyed by URL so a repeat request can return at once. The
 * two-argument loadDrawable checks that cache first and returns null whenever it queues a
 * download, while the three-argument form always queues. onDestroy and delete both shut the pool
 * down and empty the cache, and the pool rejects tasks submitted after that.
 */
package com.oblaro.customized.yjgps3gplus.weiget;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncImageLoader extends Activity {

	/**
	 * Soft references can be cleared under memory pressure, leaving a key whose get returns null,
	 * and loadDrawable treats that as a miss.
	 */
	public Map<String, SoftReference<Drawable>> imageCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Drawable>>());
	/**
	 * A single worker, so downloads run one at a time in submit order.
	 */
	private ExecutorService executorService = Executors.newFixedThreadPool(1);
	/**
	 * Built without a looper argument, so it binds to the looper of the thread that constructs the
	 * loader, and callbacks run there.
	 */
	private final Handler handler = new Handler();

	public interface ImageCallback {
		public void imageLoaded(Drawable imageDrawable);
	}

	public Drawable loadDrawable(final String imageUrl, final ImageCallback callback) {
		if (imageCache.containsKey(imageUrl)) {
			SoftReference<Drawable> softReference = imageCache.get(imageUrl);
			if (softReference.get() != null) {
				return softReference.get();
			}
		}
		executorService.submit(new Runnable() {
			public void run() {
				try (InputStream is = new URL(imageUrl).openStream()) {
					final Drawable drawable = Drawable.createFromStream(is, "image.png");
					imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
					handler.post(new Runnable() {
						public void run() {
							callback.imageLoaded(drawable);
						}
					});
				} catch (Exception e) {
					// The exception is thrown inside the pool task and stays in the discarded
					// Future, so a failed download never calls back.
					throw new RuntimeException(e);
				}
			}
		});
		return null;
	}

	// Always downloads, ignoring any cached drawable
	public Drawable loadDrawable(final String imageUrl, final ImageCallback callback, String nullCache) {
		// The result is still stored, so later cache-checking calls can reuse it.
		executorService.submit(new Runnable() {
			public void run() {
				try (InputStream is = new URL(imageUrl).openStream()) {
					final Drawable drawable = Drawable.createFromStream(is, "image.png");
					imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
					handler.post(new Runnable() {
						public void run() {
							callback.imageLoaded(drawable);
						}
					});
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
		return null;
	}

	protected Drawable loadImageFromUrl(String url) {
		try (InputStream is = new URL(url).openStream()) {
			return Drawable.createFromStream(is, "image.png");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	protected void onDestroy() {
		executorService.shutdown();
		imageCache.clear();
		super.onDestroy();
	}

	public void delete() {
		executorService.shutdown();
		imageCache.clear();
	}
}
