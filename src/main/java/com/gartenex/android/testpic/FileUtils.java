package com.gartenex.android.testpic;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Temporary folder for pictures resized or cropped before upload.
 */
public class FileUtils {
	/**
	 * Built from the external storage root once, when the class loads. picName is passed without
	 * an extension, and saveBitmap and getPicPath both add ".JPEG".
	 */
	public static String SDPATH = Environment.getExternalStorageDirectory() + "/gartenex/formats/";

	/**
	 * Writes bm as SDPATH/picName.JPEG (quality 90).
	 */
	public static void saveBitmap(Bitmap bm, String picName) {
		try {
			File dir = new File(SDPATH);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			FileOutputStream out = new FileOutputStream(new File(SDPATH, picName + ".JPEG"));
			bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The absolute path saveBitmap(bm, picName) writes to.
	 */
	public static String getPicPath(String picName) {
		return SDPATH + picName + ".JPEG";
	}

	/**
	 * Deletes the files in SDPATH.
	 */
	public static void deleteDir() {
		File dir = new File(SDPATH);
		File[] files = dir.listFiles();
		// listFiles returns null when the folder does not exist yet, and then there is nothing to
		// delete.
		if (files == null) {
			return;
		}
		for (File file : files) {
			// Only files are removed; subfolders and the folder itself remain.
			if (file.isFile()) {
				file.delete();
			}
		}
	}
}
