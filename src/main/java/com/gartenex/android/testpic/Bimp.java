package com.gartenex.android.testpic;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Shared state of the album picker: drr holds the paths chosen so far (TestPicActivity adds to it
 * when several pictures may be chosen), bmp their bitmaps. Screens reset all four fields when
 * they are done with a pick.
 */
public class Bimp {
	public static int max = 0;
	public static boolean act_bool = true;
	public static List<Bitmap> bmp = new ArrayList<Bitmap>();
	public static List<String> drr = new ArrayList<String>();

	/**
	 * Decodes the image at path, halving its size until both sides are at most 1000 pixels.
	 */
	public static Bitmap revitionImageSize(String path) throws IOException {
		BufferedInputStream in = new BufferedInputStream(new FileInputStream(new File(path)));
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the width and height, with no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(in, null, options);
		in.close();
		int i = 0;
		// Each step halves both sides. For example, 3000x2000 needs i=2 (750x500), so inSampleSize
		// becomes 4.
		while ((options.outWidth >> i) > 1000 || (options.outHeight >> i) > 1000) {
			i += 1;
		}
		in = new BufferedInputStream(new FileInputStream(new File(path)));
		options.inSampleSize = 1 << i;
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
		in.close();
		return bitmap;
	}

	/**
	 * Decodes a local image file; every caller passes a file path. Returns null when the file
	 * cannot be decoded.
	 */
	public static Bitmap GetLocalOrNetBitmap(String path) {
		return BitmapFactory.decodeFile(path);
	}
}
