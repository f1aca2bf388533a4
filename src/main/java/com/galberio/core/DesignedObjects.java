package com.galberio.core;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

import com.galberio.core.statements.CreateObject;
import com.galberio.core.statements.SetAttribute;
import com.galberio.core.statements.SetLink;
import com.galberio.core.statements.StatementBlock;
import com.galberio.core.statements.ui.StatementDiagram;
import com.galberio.objects.ObjectDiagram;

/**
 * The object-diagram design of an operation: the objects to create and the values to set. The designed objects
 * are code: the body of the operation runs the statements of the diagram in order.
 */
public class DesignedObjects {
	private final OperationData operation;
	private final ObjectDiagram diagram;

	public DesignedObjects(OperationData operation) {
		this.operation = operation;
		diagram = new ObjectDiagram(operation.getNameStatic(), new StatementBlock(), true);
		diagram.setModel(this);
	}

	public ObjectDiagram getDiagram() {
		return diagram;
	}

	public OperationData getOperation() {
		return operation;
	}

	/** The creations in order (a dynamic read). */
	public List<CreateObject> getObjectsToCreate() {
		List<CreateObject> list = new ArrayList<CreateObject>();
		for (StatementBlock.Statement s : diagram.getBlock().getStatements())
			if (s instanceof CreateObject)
				list.add((CreateObject) s);
		return list;
	}

	/** The attribute values and linked objects set, in order (a dynamic read). */
	public List<Value> getValues() {
		List<Value> list = new ArrayList<Value>();
		for (StatementBlock.Statement s : diagram.getBlock().getStatements()) {
			if (s instanceof SetAttribute)
				list.add(((SetAttribute) s).getValue());
			else if (s instanceof SetLink)
				list.add(((SetLink) s).getTo());
		}
		return list;
	}

	public List<ObjectRef> getObjects() {
		return new ArrayList<ObjectRef>(getObjectsToCreate());
	}

	public boolean objectExists(Value value) {
		return getObjects().contains(value);
	}

	/** The diagram's new name for an object, which is no parameter's name either. */
	public String newObjectName(String base) {
		Variable[] parameters = operation.getParameters();
		String[] names = new String[parameters.length];
		for (int i = 0; i < names.length; i++)
			names[i] = parameters[i].getNameStatic();
		return diagram.newName(base, names);
	}

	/**
	 * The Java statements of the design, one a line; use gives the name to write for a qualified class name (the
	 * code generator imports it).
	 */
	public String getJavaCode(UnaryOperator<String> use) {
		return diagram.getBlock().getJavaCode(use);
	}

	/**
	 * The generated body of a designed operation, or null when nothing designs it: the code of its designed objects;
	 * in a test class, a test method's body, or for init&lt;D&gt; and check&lt;D&gt; the statements of the statement
	 * diagram D of the class's package.
	 */
	public static String getBody(OperationData operation, UnaryOperator<String> use) {
		if (operation.getObjects() != null)
			return operation.getObjects().getJavaCode(use);
		ClassifierData cl = operation.getClassifier();
		if (cl.getClassStereotype() == null || !cl.getClassStereotype().isTestClass())
			return null;
		String name = operation.getNameStatic();
		for (DiagramData d : cl.getPackageData().getDiagrams()) {
			if (d instanceof StatementDiagram) {
				StatementDiagram state = (StatementDiagram) d;
				if (state.getTestBody(operation) != null)
					return state.getTestBody(operation);
				if (name.equals("init" + state.getNameStatic()) || name.equals("check" + state.getNameStatic()))
					return state.getBlock().getJavaCode(use);
			}
		}
		return null;
	}
}
