// Stand-in for the Taurus framework's ITObject (no registry serves the framework): named values.
package com.taurus.core.entity;

public interface ITObject {

	Integer getInt(String key);

	ITArray getTArray(String key);

	void putInt(String key, int value);

	void putString(String key, String value);

	void putTArray(String key, ITArray value);
}
