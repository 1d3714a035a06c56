/*
 * Turns JSON text into instances of the class given at construction, using Gson. It can read an
 * array under a named node, an object under a named node, or the whole object. On a JSON error the
 * stack trace is printed; single-model methods then return null, and the list method returns
 * whatever was parsed so far.
 */
package com.velvirex.buyer.util;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 此类用来根据json串获取model列表或者单个model，其它情况请自行拓展
 */
public class DataParse<T> {

	private Class cls;

	/**
	 * getDatas appends to this one list on every call and returns it, so repeated calls on the
	 * same instance accumulate earlier results.
	 */
	private List<T> list;

	public DataParse(Class cls) {
		super();
		this.cls = cls;
		list = new ArrayList<T>();
	}

	public List<T> getDatas(String json, String nodeName) {

		try {
			// 获取datas子串
			JSONObject jsonObj = new JSONObject(json);
			JSONArray jsonArray = jsonObj.getJSONArray(nodeName);

			for (int i = 0; i < jsonArray.length(); i++) {
				Gson gson = new Gson();
				list.add((T) gson.fromJson(jsonArray.getJSONObject(i).toString(), cls));
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return list;
	}

	public T getData(String json, String nodeName) {
		T model = null;
		try {
			JSONObject jsonObj = new JSONObject(json);
			JSONObject jsonObject = jsonObj.getJSONObject(nodeName);
			Gson gson = new Gson();
			model = (T) gson.fromJson(jsonObject.toString(), cls);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return model;
	}

	public T getData(String json) {
		T model = null;
		try {
			JSONObject jsonObj = new JSONObject(json);
			Gson gson = new Gson();
			model = (T) gson.fromJson(jsonObj.toString(), cls);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return model;
	}
}
