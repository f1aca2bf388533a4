package com.galberio.dynamic;

import org.apache.log4j.Logger;

/**
 * A reactive computation: evaluate() runs on start() and again whenever a dynamic value it read changes.
 */
public abstract class DerivedValue extends DynamicValue {

	protected Logger valueLog = Logger.getLogger(getClass());

	protected DerivedValue(DynamicParent parent, String source) {
		super(parent, source);
	}

	protected abstract void evaluate();

	public void start() {
		throw new UnsupportedOperationException();
	}

	public void stop() {
		throw new UnsupportedOperationException();
	}
}
