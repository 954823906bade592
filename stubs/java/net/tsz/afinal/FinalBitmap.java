// Stand-in for the afinal library's FinalBitmap (not served by any registry): shows images by handing them
// on to universal-image-loader, which the app's CustomerAppl initialises. Thread count and cache path are
// kept only; the load-fail image is shown when a load fails.
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class FinalBitmap {

	private static FinalBitmap instance;

	private int loadThreadSize;
	private String diskCachePath;
	private int loadFailImage;

	private FinalBitmap() {
	}

	public static synchronized FinalBitmap create(Context context) {
		if (instance == null) {
			instance = new FinalBitmap();
		}
		return instance;
	}

	public FinalBitmap configBitmapLoadThreadSize(int size) {
		loadThreadSize = size;
		return this;
	}

	public FinalBitmap configDiskCachePath(String path) {
		diskCachePath = path;
		return this;
	}

	public FinalBitmap configLoadfailImage(int resId) {
		loadFailImage = resId;
		return this;
	}

	/** An ImageView gets the image; any other view gets it as its background. */
	public void display(final View view, String url) {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true).showImageOnFail(loadFailImage).build();
		if (view instanceof ImageView) {
			ImageLoader.getInstance().displayImage(url, (ImageView) view, options);
			return;
		}
		ImageLoader.getInstance().loadImage(url, options, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View loadedView, Bitmap bitmap) {
				view.setBackground(new BitmapDrawable(view.getResources(), bitmap));
			}

			@Override
			public void onLoadingFailed(String imageUri, View loadedView, FailReason failReason) {
				if (loadFailImage != 0) {
					view.setBackgroundResource(loadFailImage);
				}
			}
		});
	}
}
