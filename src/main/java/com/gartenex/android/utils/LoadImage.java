/*
 * Shared holder of a Context that shows a remote image in an ImageView through FinalBitmapFactory,
 * with a fallback image for failed loads.
 */
package com.gartenex.android.utils;

import android.content.Context;
import android.widget.ImageView;

import com.gartenex.android.net.FinalBitmapFactory;

/**
 * 下载图片
 */
public class LoadImage {

    private Context mContext = null;

    public LoadImage(Context context) {
        this.mContext = context;
    }

    private static LoadImage instance = null;

    /**
     * The instance is created on the first call only, so later calls return it and ignore the
     * context they pass.
     */
    public static LoadImage init(Context context) {
        if (instance == null) {
            instance = new LoadImage(context);
        }
        return instance;
    }

    /**
     * 调用FinalBitmap方法显示图片
     *
     * @param url
     * @param imageView
     * @param defaultImage
     */
    public void getFinalImage(String url, ImageView imageView, int defaultImage) {

        // The fallback is set on the factory before display is called for this URL.
        FinalBitmapFactory.getIntance(mContext).configLoadfailImage(defaultImage);
        FinalBitmapFactory.getIntance(mContext).display(imageView, url);
    }
}
