/*
 * Static helpers that convert between JSON text and Java objects with Gson. Each call builds a new
 * Gson instance, and the three parse methods return null instead of parsing when
 * StringUtil.isTrimBlank reports the input blank.
 */
package com.gartenex.android.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Map;

public class JsonUtil {
	
	/**
	 * 传入json格式的字符串，返回此json对应的map
	 * @param objectString
	 * @return
	 */
	public static Map<String, Map<String,String[]>> json2Map(String objectString){
		Map<String,Map<String,String[]>> results = null;
		// When StringUtil.isTrimBlank reports the input blank, parsing is skipped and null is
		// returned, so callers must check the result.
		if(!StringUtil.isTrimBlank(objectString)){
			// The anonymous TypeToken subclass keeps the nested generic type, which a plain class
			// literal would lose to erasure.
			Type type = new TypeToken<Map<String,Map<String,String[]>>>(){}.getType();
			Gson gson = new Gson();
			results = gson.fromJson(objectString, type);
		}
		return results;
	}
	
	/**
	 * 转成任何你要的类型
	 * @param objectString
	 * @param type
	 * @return
	 */
	public static <T> T json2Any(String objectString, Type type){
		T results = null;
		if(!StringUtil.isTrimBlank(objectString)){
			Gson gson = new Gson();
			// The result is cast to T unchecked, so a Type that does not match T fails only where
			// the caller uses the value.
			results = gson.fromJson(objectString, type);
		}
		return results;
	}
	

	/**
	 * json转成obj
	 * @param objectString
	 * @param clazz
	 * @return
	 */
	public static <T> T json2Obj(String objectString, Class<T> clazz){
		T results = null;
		if(!StringUtil.isTrimBlank(objectString)){
			Gson gson = new Gson();
			results = gson.fromJson(objectString, clazz);
		}
		return results;
	}
	
	/**
	 * 转成json
	 * @param object
	 * @return
	 */
	public static String toJson(Object object){
		Gson gson = new Gson();
		return gson.toJson(object);
	}
}
