/*
 * Parsing recurses: the public methods wrap the text in org.json types, toObject builds the bean
 * with its no-argument constructor and fills each field through toValue, and toValue calls back
 * into toObject or toList for nested values. Any exception anywhere in that recursion reaches the
 * public method, and the whole result becomes null.
 */
package com.syrezo.wedding.dao;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Turns the server's JSON replies into beans. Each key of an object fills the field of the same
 * name (a missing or null key leaves the field as it is), a nested object fills a nested bean and
 * an array fills a List field by its element type. A reply that does not parse gives null.
 */
public class JSONHelper {

	public static <T> T convertToObject(String json, Class<T> clazz) {
		try {
			return toObject(new JSONObject(json), clazz);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static <T> List<T> convertToList(String json, Class<T> clazz) {
		try {
			return toList(new JSONArray(json), clazz);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static <T> List<T> toList(JSONArray array, Class<T> clazz) throws Exception {
		List<T> list = new ArrayList<T>();
		for (int i = 0; i < array.length(); i++) {
			// A JSON null element becomes a null entry, so list indexes match the array's.
			list.add(array.isNull(i) ? null : clazz.cast(toValue(array.get(i), clazz, null)));
		}
		return list;
	}

	private static <T> T toObject(JSONObject object, Class<T> clazz) throws Exception {
		T bean = clazz.getDeclaredConstructor().newInstance();
		for (Class<?> c = clazz; c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				if (Modifier.isStatic(field.getModifiers()) || object.isNull(field.getName())) {
					continue;
				}
				field.setAccessible(true);
				field.set(bean, toValue(object.get(field.getName()), field.getType(),
						field.getGenericType()));
			}
		}
		return bean;
	}

	private static Object toValue(Object value, Class<?> type, Type genericType) throws Exception {
		if (type == String.class) {
			// Any JSON value becomes its text, so {"id":12} read into a String field gives "12".
			return value.toString();
		}
		if (type == int.class || type == Integer.class) {
			// Numbers are truncated by intValue, so 3.9 gives 3; strings are trimmed and then
			// parsed, so " 7 " gives 7.
			return value instanceof Number ? ((Number) value).intValue()
					: Integer.valueOf(value.toString().trim());
		}
		if (List.class.isAssignableFrom(type)) {
			Type element = ((ParameterizedType) genericType).getActualTypeArguments()[0];
			return toList((JSONArray) value, (Class<?>) element);
		}
		// Any other field type must hold a JSON object; otherwise the cast fails and the whole
		// result is null.
		return toObject((JSONObject) value, type);
	}
}
