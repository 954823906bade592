package com.gartenex.android.doc;

/**
 * SharedPreference description
 */
public class SharePreference {

}
