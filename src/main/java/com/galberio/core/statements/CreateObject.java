package com.galberio.core.statements;

import com.galberio.core.Classifier;
import com.galberio.core.ObjectInfo;
import com.galberio.core.ObjectRef;
import com.galberio.core.Operation;
import com.galberio.core.OperationData;
import com.galberio.core.TypeRef;
import com.galberio.core.Value;
import com.galberio.core.Variable;

import java.util.function.UnaryOperator;

/**
 * The statement "create an object of class C with constructor K, named n"; the statement is also the object it
 * creates.
 */
public class CreateObject implements StatementBlock.Statement, ObjectRef, ObjectInfo {
	private final Classifier classifier;
	private final Operation constructor;
	private final String name;
	/** The block the statement is in, set when added. */
	StatementBlock block;

	/** The constructor may be null: the default one. */
	public CreateObject(Classifier classifier, Operation constructor, String name) {
		this.classifier = classifier;
		this.constructor = constructor;
		this.name = name;
	}

	public ObjectRef getCreatedObject() {
		return this;
	}

	public Classifier getType() {
		return classifier;
	}

	public Operation getConstructor() {
		return constructor;
	}

	public String getName() {
		return name;
	}

	public Value getValue(String variableName) {
		return block != null ? block.getValue(this, variableName) : null;
	}

	public String toJava() {
		return name;
	}

	/** "Customer customer = new Customer();", with the default value of each constructor parameter. */
	public String toJava(UnaryOperator<String> use) {
		StringBuilder args = new StringBuilder();
		if (constructor instanceof OperationData) {
			for (Variable p : ((OperationData) constructor).getParameters())
				args.append(args.length() > 0 ? ", " : "").append(defaultValue(p.getType()));
		}
		String type = use.apply(StatementBlock.qualifiedName(classifier));
		return type + " " + name + " = new " + type + "(" + args + ");";
	}

	private static String defaultValue(TypeRef type) {
		switch (type.getName()) {
		case "boolean":
			return "false";
		case "char":
			return "' '";
		case "byte": case "short": case "int": case "long": case "float": case "double":
			return "(" + type.getName() + ") 0";
		default:
			return "null";
		}
	}

	public String toString() {
		return name + " : " + classifier.getNameStatic();
	}
}
