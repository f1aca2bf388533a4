package com.galberio.core.statements;

import com.galberio.core.ObjectRef;
import com.galberio.core.Value;
import com.galberio.core.Variable;

import java.util.function.UnaryOperator;

/**
 * The statement "set attribute a of object o to value v".
 */
public class SetAttribute implements StatementBlock.Statement {

	private final ObjectRef object;
	private final Variable attribute;
	private final Value value;

	public SetAttribute(ObjectRef object, Variable attribute, Value value) {
		this.object = object;
		this.attribute = attribute;
		this.value = value;
	}

	public ObjectRef getObject() {
		return object;
	}

	public Variable getAttribute() {
		return attribute;
	}

	/** Null until a value is typed. */
	public Value getValue() {
		return value;
	}

	/** "customer.setName("Smith");": text typed for a String attribute is quoted unless it is quoted or null. */
	public String toJava(UnaryOperator<String> use) {
		String v = value.toJava();
		if (attribute.getTypeName().matches("(java\\.lang\\.)?String") && !v.startsWith("\"") && !v.equals("null"))
			v = "\"" + v.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
		return object.getName() + ".set" + StatementBlock.capitalize(attribute.getNameStatic()) + "(" + v + ");";
	}

	public String toString() {
		return object + "." + attribute + " = " + value;
	}
}
