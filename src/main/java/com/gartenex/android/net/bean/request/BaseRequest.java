/*
 * An empty JSONObject subclass; instances behave exactly like a plain JSONObject.
 */
package com.gartenex.android.net.bean.request;

import org.json.JSONObject;

public class BaseRequest extends JSONObject{
}
