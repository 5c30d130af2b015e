/*
 * Converts XML text to a JSON string through org.json's XML.toJSONObject. On a JSONException it
 * prints the stack trace and returns null.
 */
package com.welnetro.doctor.common.utils;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

/**
 * xml转josn工具类
 *
 */
public class OrgJosnUtils {
	public static String xml2json(String xml){
		String jsonStr = null;
		try {
			JSONObject jsonObj = XML.toJSONObject(xml);
			jsonStr = jsonObj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		} 
		return jsonStr;
	}
	public static String json2xml(String json){
		return null;
	}
}
