package com.galberio.actions;

/**
 * Receives the property changes that actions raise.
 */
public interface ActionPropertyListener {

	void propertyChanged(Object property, Object value);
}
