/*
 * Named group of ImageItem entries; count is a separate field and is not kept in step with
 * imageList.
 */
package com.gartenex.android.testpic;

import java.util.List;

public class ImageBucket {
	public int count = 0;
	public String bucketName;
	public List<ImageItem> imageList;
	
}
