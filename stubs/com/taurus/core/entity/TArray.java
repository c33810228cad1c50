// Stand-in for the Taurus framework's TArray (no registry serves the framework): keeps its values in a list.
package com.taurus.core.entity;

import java.util.ArrayList;
import java.util.List;

public class TArray implements ITArray {

	private final List<Object> values = new ArrayList<>();

	public static TArray newInstance() {
		return new TArray();
	}

	public int size() {
		return values.size();
	}

	public int getInt(int index) {
		return (Integer) values.get(index);
	}

	public ITObject getTObject(int index) {
		return (ITObject) values.get(index);
	}

	public Item get(int index) {
		return new Item(values.get(index));
	}

	public void addInt(int value) {
		values.add(value);
	}

	public void addTObject(ITObject value) {
		values.add(value);
	}

	public String toString() {
		return values.toString();
	}
}
