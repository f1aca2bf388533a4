package com.galberio.core.statements;

import com.galberio.core.ClassifierData;
import com.galberio.core.ObjectRef;
import com.galberio.core.TypeRef;
import com.galberio.core.Value;
import com.galberio.dynamic.DynamicObject;
import com.galberio.dynamic.DynamicParentImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

/**
 * A block of statements (object creations, attribute and link settings): the body of a statement diagram.
 */
public class StatementBlock {

	/** One statement of a block. */
	public interface Statement {
		/** The Java statement; use gives the name to write for a qualified class name (and may import it). */
		String toJava(UnaryOperator<String> use);
	}

	private final DynamicObject<List<Statement>> statements = new DynamicObject<List<Statement>>(
			new DynamicParentImpl(), "statements");

	public StatementBlock() {
		statements.set(new ArrayList<Statement>());
	}

	/** The statements in order (a dynamic read). */
	public List<Statement> getStatements() {
		return statements.get();
	}

	public void add(Statement statement) {
		if (statement instanceof CreateObject)
			((CreateObject) statement).block = this;
		statements.getStatic().add(statement);
		statements.changed();
	}

	public void remove(Statement statement) {
		statements.getStatic().remove(statement);
		statements.changed();
	}

	/** The value last set to the variable of the object, or null. */
	Value getValue(ObjectRef object, String variableName) {
		Value value = null;
		for (Statement s : statements.get()) {
			if (s instanceof SetAttribute && ((SetAttribute) s).getObject() == object
					&& ((SetAttribute) s).getAttribute().getNameStatic().equals(variableName))
				value = ((SetAttribute) s).getValue();
			if (s instanceof SetLink && ((SetLink) s).getFrom() == object
					&& ((SetLink) s).getAssociation().getNameStatic().equals(variableName))
				value = ((SetLink) s).getTo();
		}
		return value;
	}

	/** The Java statements of the block, one a line. */
	public String getJavaCode(UnaryOperator<String> use) {
		StringBuilder code = new StringBuilder();
		for (Statement s : statements.get())
			code.append(code.length() > 0 ? "\n" : "").append(s.toJava(use));
		return code.toString();
	}

	/** The qualified name of a designed class, else its name. */
	public static String qualifiedName(TypeRef type) {
		return type instanceof ClassifierData ? ((ClassifierData) type).getQualifiedName() : type.getName();
	}

	static String capitalize(String s) {
		return Character.toUpperCase(s.charAt(0)) + s.substring(1);
	}
}
