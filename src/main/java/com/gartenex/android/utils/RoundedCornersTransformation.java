package com.gartenex.android.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that rounds the corners of the image with the given radius, leaving a
 * transparent margin of the given width on every side (both in pixels).
 */
public class RoundedCornersTransformation implements Transformation {
	private int mRadius;
	private int mMargin;

	public RoundedCornersTransformation(int radius, int margin) {
		mRadius = radius;
		mMargin = margin;
	}

	@Override
	public Bitmap transform(Bitmap source) {
		int width = source.getWidth();
		int height = source.getHeight();

		// The output is always a new bitmap, so the source can be recycled below.
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setShader(new BitmapShader(source, BitmapShader.TileMode.CLAMP,
				BitmapShader.TileMode.CLAMP));
		// Pixels outside the inset rectangle stay transparent, which forms the margin.
		canvas.drawRoundRect(new RectF(mMargin, mMargin, width - mMargin, height - mMargin),
				mRadius, mRadius, paint);
		source.recycle();
		return bitmap;
	}

	@Override
	public String key() {
		// Radius and margin are in the key, so Picasso caches each setting separately.
		return "RoundedTransformation(radius=" + mRadius + ", margin=" + mMargin + ")";
	}
}
