package com.galberio.objects;

import com.galberio.core.ObjectInfo;
import com.galberio.core.ObjectRef;
import com.galberio.core.Variable;
import com.galberio.graphics.Symbol;

/**
 * An object box (an instance of a class), with optional attribute rows.
 */
public class ObjectSymbol extends Symbol {

	public ObjectInfo getObjectInfo() {
		throw new UnsupportedOperationException();
	}

	public ObjectRef getObjectRef() {
		throw new UnsupportedOperationException();
	}

	public Variable getSelectedAttribute() {
		throw new UnsupportedOperationException();
	}

	public boolean isAttributesVisible() {
		throw new UnsupportedOperationException();
	}

	public void setAttributesVisible(boolean visible) {
		throw new UnsupportedOperationException();
	}
}
