/*
 * Serializable image record with its id, thumbnail and full paths, plus a selection flag that
 * starts false.
 */
package com.gartenex.android.testpic;

import java.io.Serializable;

public class ImageItem implements Serializable {
	public String imageId;
	public String thumbnailPath;
	public String imagePath;
	public boolean isSelected = false;
}
