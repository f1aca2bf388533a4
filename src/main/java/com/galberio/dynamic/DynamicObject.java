package com.galberio.dynamic;

/**
 * An observable variable: derived values that read it with get() re-evaluate when set() changes it.
 */
public class DynamicObject<T> extends DynamicValue implements GetProperty<T> {

	private T value;

	public DynamicObject(DynamicParent parent, String source) {
		super(parent, source);
	}

	public T get() {
		throw new UnsupportedOperationException();
	}

	public void set(T value) {
		throw new UnsupportedOperationException();
	}

	/** Reads the value without registering a dependency. */
	public T getStatic() {
		return value;
	}
}
