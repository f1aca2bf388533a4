package com.galberio.core;

import java.util.Iterator;

import com.galberio.data.Data;
import com.galberio.data.DataCollection;
import com.galberio.dynamic.DynamicParent;
import com.galberio.dynamic.DynamicParentImpl;
import com.galberio.dynamic.DynamicValue;

/**
 * An annotation or comment attached to a class, member or association end.
 */
public class Tag implements Data {

	private final String text;

	public Tag(String text) {
		this.text = text;
	}

	private final DynamicParent values = new DynamicParentImpl();

	public void addValue(DynamicValue value) {
		values.addValue(value);
	}

	public void removeValue(DynamicValue value) {
		values.removeValue(value);
	}

	public Iterator<DynamicValue> iterateValues() {
		return values.iterateValues();
	}

	public void dispose() {
		values.dispose();
	}

	public DynamicParent getDynamicParent() {
		throw new UnsupportedOperationException();
	}

	public boolean exists() {
		throw new UnsupportedOperationException();
	}

	public String getName() {
		throw new UnsupportedOperationException();
	}

	public DataCollection getSuperior() {
		throw new UnsupportedOperationException();
	}

	public String getNameStatic() {
		return text;
	}

	/** True for a Java annotation, false for a comment. */
	public boolean isAnnotation() {
		throw new UnsupportedOperationException();
	}

	public TagParameter[] getParameters() {
		throw new UnsupportedOperationException();
	}

	public String toString() {
		return text;
	}
}
