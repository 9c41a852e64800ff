package com.garbenor.utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Fills objects from JSON by field name.
 */
public class JsonParseUtils {

	/**
	 * Sets each field declared in target's own class whose name is a key of jo.
	 */
	public static void parse(JSONObject jo, Object target){
		parse(jo, target, target.getClass());
	}

	/**
	 * Sets each field declared in cls (a class of target) whose name is a key of jo. Fields of
	 * type String, int, long, boolean, float and double are set; keys that are missing or null,
	 * or whose value does not convert, leave the field as it is.
	 */
	public static void parse(JSONObject jo, Object target, Class<?> cls){
		for(Field f : cls.getDeclaredFields()){
			int mod = f.getModifiers();
			if(Modifier.isStatic(mod) || Modifier.isFinal(mod) || f.isSynthetic()){
				continue;
			}
			String key = f.getName();
			Object v = jo.opt(key);
			if(v == null || v == JSONObject.NULL){
				continue;
			}
			try{
				f.setAccessible(true);
				Class<?> type = f.getType();
				if(type == String.class){
					f.set(target, jo.getString(key));
				}else if(type == int.class){
					f.setInt(target, jo.getInt(key));
				}else if(type == long.class){
					f.setLong(target, jo.getLong(key));
				}else if(type == boolean.class){
					f.setBoolean(target, jo.getBoolean(key));
				}else if(type == float.class){
					f.setFloat(target, (float)jo.getDouble(key));
				}else if(type == double.class){
					f.setDouble(target, jo.getDouble(key));
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	/**
	 * One cls(JSONObject) for each object of the array under key; empty when there is none.
	 */
	public static <T> List<T> parseArrays(JSONObject jo, String key, Class<T> cls){
		List<T> list = new ArrayList<T>();
		parseArrays(jo, list, key, cls);
		return list;
	}

	/**
	 * Adds to out one cls(JSONObject) for each object of the array under key. An element whose
	 * constructor fails is left out.
	 */
	public static <T> void parseArrays(JSONObject jo, List<? super T> out, String key, Class<T> cls){
		JSONArray ja = jo.optJSONArray(key);
		if(ja == null){
			return;
		}
		Constructor<T> c;
		try{
			c = cls.getDeclaredConstructor(JSONObject.class);
			c.setAccessible(true);
		}catch(Exception e){
			throw new RuntimeException(e);
		}
		for(int i = 0; i < ja.length(); ++i){
			JSONObject item = ja.optJSONObject(i);
			if(item == null){
				continue;
			}
			try{
				out.add(c.newInstance(item));
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
}
