/*
 * Serializable pair of an account id and an image path.
 */
package com.gartenex.android.testpic;

import java.io.Serializable;

public class LikerItem implements Serializable {
	public String accountId;
	public String imagePath;
}
