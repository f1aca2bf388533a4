package com.galberio.core.statements;

import com.galberio.core.ObjectRef;
import com.galberio.core.Value;
import com.galberio.core.Variable;

/**
 * The statement "set attribute a of object o to value v".
 */
public class SetAttribute {

	private final ObjectRef object;
	private final Variable attribute;
	private final Value value;

	public SetAttribute(ObjectRef object, Variable attribute, Value value) {
		this.object = object;
		this.attribute = attribute;
		this.value = value;
	}

	public String toString() {
		return object + "." + attribute + " = " + value;
	}
}
