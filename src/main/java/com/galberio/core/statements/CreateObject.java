package com.galberio.core.statements;

import com.galberio.core.ObjectRef;

/**
 * The statement "create an object of class C with constructor K, named n".
 */
public class CreateObject {

	public ObjectRef getCreatedObject() {
		throw new UnsupportedOperationException();
	}
}
