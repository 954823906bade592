/*
 * Lazily builds one shared FinalBitmap image loader with six load threads and a disk cache under
 * the app's files directory.
 */
package com.gartenex.android.net;

import android.content.Context;

import net.tsz.afinal.FinalBitmap;

public class FinalBitmapFactory {

	private static FinalBitmap intance;

	public synchronized static FinalBitmap getIntance(Context mContext) {
		// Later calls return the first instance and ignore the context they pass.
		if (intance != null) {
			return intance;
		} else {
			intance = FinalBitmap.create(mContext);
			intance.configBitmapLoadThreadSize(6);// 图片加载线程数
			intance.configDiskCachePath(mContext.getApplicationContext().getFilesDir().toString());
			return intance;
		}
	}
}
