// Stand-in for the Taurus framework's TObject (no registry serves the framework): keeps its values in a map.
package com.taurus.core.entity;

import java.util.LinkedHashMap;
import java.util.Map;

public class TObject implements ITObject {

	private final Map<String, Object> values = new LinkedHashMap<>();

	public static TObject newInstance() {
		return new TObject();
	}

	public Integer getInt(String key) {
		return (Integer) values.get(key);
	}

	public ITArray getTArray(String key) {
		return (ITArray) values.get(key);
	}

	public void putInt(String key, int value) {
		values.put(key, value);
	}

	public void putString(String key, String value) {
		values.put(key, value);
	}

	public void putTArray(String key, ITArray value) {
		values.put(key, value);
	}

	public String toString() {
		return values.toString();
	}
}
