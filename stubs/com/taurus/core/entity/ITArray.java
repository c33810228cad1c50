// Stand-in for the Taurus framework's ITArray (no registry serves the framework): a list of values.
package com.taurus.core.entity;

public interface ITArray {

	int size();

	int getInt(int index);

	ITObject getTObject(int index);

	Item get(int index);

	void addInt(int value);

	void addTObject(ITObject value);

	/** Holds one element of the array; getObject() gives the element itself. */
	final class Item {
		private final Object object;

		public Item(Object object) {
			this.object = object;
		}

		public Object getObject() {
			return object;
		}
	}
}
