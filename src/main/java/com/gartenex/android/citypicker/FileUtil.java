package com.gartenex.android.citypicker;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads text assets for the city picker.
 */
public class FileUtil {

	/**
	 * Returns the whole asset as UTF-8 text, or "" when it cannot be read.
	 */
	public static String readAssets(Context context, String name) {
		try {
			InputStream in = context.getAssets().open(name);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// The asset is read in chunks of up to 4096 bytes until read returns -1.
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			// Decoded only once all bytes are in, so a multibyte character split across chunks
			// stays whole.
			return out.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}
}
