package com.galberio.dynamic;

import com.galberio.util.Util;

/**
 * An observable variable: derived values that read it with get() re-evaluate when set() changes it.
 * A mutable value (a list) changed in place is announced with changed().
 */
public class DynamicObject<T> extends DynamicValue implements GetProperty<T> {

	private T value;

	public DynamicObject(DynamicParent parent, String source) {
		super(parent, source);
	}

	public T get() {
		read();
		return value;
	}

	public void set(T value) {
		if (!Util.equalObjects(this.value, value)) {
			this.value = value;
			changed();
		}
	}

	/** Reads the value without registering a dependency. */
	public T getStatic() {
		return value;
	}
}
