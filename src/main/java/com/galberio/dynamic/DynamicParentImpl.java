package com.galberio.dynamic;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A plain list of dynamic values: parents inherit it, or delegate to it where they cannot.
 */
public class DynamicParentImpl implements DynamicParent {

	private final List<DynamicValue> values = new ArrayList<DynamicValue>();

	public void addValue(DynamicValue value) {
		values.add(value);
	}

	public void removeValue(DynamicValue value) {
		values.remove(value);
	}

	public Iterator<DynamicValue> iterateValues() {
		return new ArrayList<DynamicValue>(values).iterator();
	}

	public void dispose() {
		for (DynamicValue value : new ArrayList<DynamicValue>(values)) {
			value.dispose();
		}
		values.clear();
	}

	public DynamicParent getDynamicParent() {
		return null;
	}

	public boolean exists() {
		return true;
	}
}
