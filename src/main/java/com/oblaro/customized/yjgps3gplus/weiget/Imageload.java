/*
 * Puts images into ImageView widgets through one AsyncImageLoader. A cached drawable is set right
 * away; otherwise the callback sets it when the download ends. The nullCache overload always
 * downloads. onDestroy shuts the loader down and sets it to null, so loadImage must not be called
 * after that.
 */
package com.oblaro.customized.yjgps3gplus.weiget;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.ImageView;

public class Imageload extends Activity {

	private AsyncImageLoader asyncImageLoader = new AsyncImageLoader();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public void loadImage(String url, final ImageView imageView) {
		Drawable cachedImage = asyncImageLoader.loadDrawable(url, new AsyncImageLoader.ImageCallback() {
			public void imageLoaded(Drawable imageDrawable) {
				imageView.setImageDrawable(imageDrawable);
			}
		});

		// Non-null only on a cache hit, so a miss leaves the view unchanged until the callback
		// fires.
		if (cachedImage != null) {
			imageView.setImageDrawable(cachedImage);
		}
	}

	public void loadImage(String url, final ImageView imageView, String nullCache) {
		asyncImageLoader.loadDrawable(url, new AsyncImageLoader.ImageCallback() {
			public void imageLoaded(Drawable imageDrawable) {
				imageView.setImageDrawable(imageDrawable);
			}
		}, "");
	}

	public void delete() {
		asyncImageLoader.delete();
	}

	@Override
	protected void onDestroy() {
		asyncImageLoader.delete();
		asyncImageLoader = null;
		super.onDestroy();
	}
}
