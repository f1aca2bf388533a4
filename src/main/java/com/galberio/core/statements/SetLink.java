package com.galberio.core.statements;

import com.galberio.core.ObjectRef;
import com.galberio.core.Variable;

/**
 * The statement "set link (association end) of object a to object b".
 */
public class SetLink {

	public static SetLink createSetLink(ObjectRef from, Variable association, ObjectRef to) {
		throw new UnsupportedOperationException();
	}
}
