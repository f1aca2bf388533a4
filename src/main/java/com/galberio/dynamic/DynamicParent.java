package com.galberio.dynamic;

import java.util.Iterator;

/**
 * The owner of dynamic values: values register on construction and are disposed with it.
 */
public interface DynamicParent {

	void addValue(DynamicValue value);

	void removeValue(DynamicValue value);

	Iterator<DynamicValue> iterateValues();

	void dispose();

	DynamicParent getDynamicParent();

	boolean exists();
}
