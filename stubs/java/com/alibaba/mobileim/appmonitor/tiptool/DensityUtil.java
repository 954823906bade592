// Stand-in for the Alibaba IM SDK (not served by any registry): dp to pixel conversion.
package com.alibaba.mobileim.appmonitor.tiptool;

import android.content.Context;

public class DensityUtil {

	public static int dip2px(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
