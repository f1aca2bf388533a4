/*
 * Holds one model class or interface as observable lists of variables, operations and tags, plus a
 * stereotype, an interface flag and a superclass. Children are added and removed through
 * DesignElement's addTo and removeFrom, so each child is attached to this class. A class built
 * from a Java type reads its fields and methods lazily: the first call to getVariables,
 * getAllMethods, findVariable or findOperationNamed copies them from the type into the lists, and
 * later calls use those lists. The same member lookups back the name helpers, which pick a name
 * that no variable and no operation already uses.
 */
package com.galberio.core;

import java.beans.Introspector;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.jdt.core.IField;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.Signature;

import com.galberio.data.Data;
import com.galberio.data.DataCollection;
import com.galberio.dynamic.DynamicObject;

/**
 * The editable, designed class or interface; made from a Java type of the project, it is an imported
 * classifier whose members are read from the code.
 */
public class ClassifierData extends DesignElement implements Classifier, DataCollection, TaggedElement, DesignedJavaElement {

	private static final Logger log = Logger.getLogger(ClassifierData.class);

	/**
	 * Null means no stereotype; isDesignedCode treats that case as code to generate.
	 */
	private final DynamicObject<ClassStereotype> stereotype = new DynamicObject<ClassStereotype>(this, "stereotype");
	/**
	 * addTo and removeFrom replace the list value with a new copy on every change instead of
	 * changing it in place.
	 */
	private final DynamicObject<List<VariableData>> variables = newList(this, "variables");
	private final DynamicObject<List<OperationData>> operations = newList(this, "operations");
	private final DynamicObject<List<Tag>> tags = newList(this, "tags");
	private final DynamicObject<Boolean> iface = new DynamicObject<Boolean>(this, "iface");
	private final DynamicObject<Classifier> superclass = new DynamicObject<Classifier>(this, "superclass");
	/** The Java type of an imported classifier, read on first use. */
	private IType javaType;

	public ClassifierData(String name) {
		super(name);
	}

	/**
	 * A non-null javaType makes the class imported, so isImported is true and isDesignedCode is
	 * false. The interface flag is set directly, without changed(), and no members are read yet.
	 */
	ClassifierData(IType type) throws JavaModelException {
		super(type.getElementName());
		javaType = type;
		iface.set(type.isInterface());
	}

	/** Reads the members of an imported classifier from its Java type, once. */
	private void importMembers() {
		IType type = javaType;
		try {
			for (IField field : type.getFields()) {
				// Signature.toString turns the JDT type signature into source form, such as int[].
				// The type stays an unresolved TypeName, and the JDT flags are stored unchanged as
				// the access value.
				VariableData variable = VariableData.createVariable(new TypeName(Signature.toString(field.getTypeSignature())), field.getElementName());
				variable.setAccess(field.getFlags());
				addTo(variables, variable);
			}
			for (IMethod method : type.getMethods()) {
				// Constructors get no return type (null).
				TypeRef returns = method.isConstructor() ? null : new TypeName(Signature.toString(method.getReturnType()));
				OperationData operation = new OperationData(method.getElementName(), returns);
				operation.setAccess(method.getFlags());
				List<VariableData> parameters = new ArrayList<VariableData>();
				// The parameter types and names are parallel arrays, so index i pairs each type
				// with its name.
				String[] types = method.getParameterTypes();
				String[] names = method.getParameterNames();
				for (int i = 0; i < types.length; i++) {
					parameters.add(VariableData.createVariable(new TypeName(Signature.toString(types[i])), names[i]));
				}
				operation.setParameters(parameters);
				addTo(operations, operation);
			}
		} catch (JavaModelException e) {
			// A failed read is only logged. Members added before the failure stay, and since
			// membersRead is already true, the read is not tried again.
			log.warn("Cannot read the members of " + type.getFullyQualifiedName(), e);
		}
	}

	/**
	 * This flag stays false for designed classes, because they have no Java type to import from.
	 */
	private boolean membersRead;

	private void readMembers() {
		if (!membersRead && javaType != null) {
			// The flag is set before the import starts, so each class reads its members at most
			// once.
			membersRead = true;
			importMembers();
		}
	}

	public void remove(Data data) {
		// Tries the variables, then the operations, then the tags, and stops at the first list
		// that held the child. A child found in none of them is ignored.
		if (!removeFrom(variables, data) && !removeFrom(operations, data)) {
			removeFrom(tags, data);
		}
	}

	/**
	 * Dispatches on the child's class. Anything that is neither a variable nor an operation must
	 * be a Tag, or the cast throws ClassCastException.
	 */
	public void add(Data data) {
		if (data instanceof VariableData) {
			addVariable((VariableData) data);
		} else if (data instanceof OperationData) {
			addTo(operations, (OperationData) data);
		} else {
			addTag((Tag) data);
		}
	}

	DesignElement findChild(String childName, Class<?> kind) {
		// Only variables are searched, so DesignElement.checkNewName reports a name clash only for
		// variables. Any other kind gets null.
		return kind == VariableData.class ? (DesignElement) findVariable(childName) : null;
	}

	public boolean isAttributeType() {
		return false;
	}

	public boolean isImported() {
		return javaType != null;
	}

	public boolean isInterface() {
		return Boolean.TRUE.equals(iface.get());
	}

	public void setInterface(boolean iface) {
		this.iface.set(iface);
		changed();
	}

	/** Designed here, not imported, and not a sketch: code is generated from it. */
	public boolean isDesignedCode() {
		// Example: a class with the Table stereotype (a sketch) gives false, and so does any
		// imported class. A class with no stereotype gives true.
		return javaType == null && (stereotype.get() == null || !stereotype.get().isSketch());
	}

	public boolean isDirty() {
		// A class has no dirty state of its own: it reports its project's state, and false while
		// it is in no project.
		return getProject() != null && getProject().isDirty();
	}

	/** The Java type of the class, or null while its code does not exist. */
	public IJavaElement getJavaElement() throws JavaModelException {
		// An imported class returns its own type. Otherwise the class is looked up by qualified
		// name in the project's Java project, giving null when there is no project or no such
		// type.
		if (javaType != null) {
			return javaType;
		}
		IJavaProject project = getProject() != null ? getProject().getJavaProject() : null;
		return project != null ? project.findType(getQualifiedName()) : null;
	}

	public PackageData getPackageData() {
		// The superior is cast to PackageData; the result is null while the class is not placed.
		return (PackageData) getSuperior();
	}

	public DesignedPackage getPackage() {
		return getPackageData();
	}

	public String getQualifiedName() {
		// Example: class Order in package com.shop gives com.shop.Order; without a package it
		// gives the plain name Order.
		String pack = getPackageData() != null ? getPackageData().getNameStatic() : "";
		return pack.length() > 0 ? pack + "." + getNameStatic() : getNameStatic();
	}

	/** Moves the class to another package of its project. */
	public void move(PackageData pack) {
		// The class must currently be in a package, because getPackageData() is dereferenced here.
		// It leaves the old package first and then joins the new one.
		getPackageData().moveOut(this);
		pack.add(this);
	}

	public Stereotype getStereotype() {
		return stereotype.get();
	}

	public ClassStereotype getClassStereotype() {
		return stereotype.get();
	}

	/** Null means no stereotype. */
	public void setStereotype(ClassStereotype stereotype) {
		this.stereotype.set(stereotype);
		changed();
	}

	public Classifier getSuperclass() {
		return superclass.get();
	}

	public void setSuperclass(Classifier superclass) {
		this.superclass.set(superclass);
		changed();
	}

	public Tag[] getTags() {
		// Returns a snapshot array, so changing the array does not change the class.
		return tags.get().toArray(new Tag[0]);
	}

	public void addTag(Tag tag) {
		addTo(tags, tag);
	}

	public Variable[] getVariables() {
		readMembers();
		return variables.get().toArray(new Variable[0]);
	}

	public Variable[] getAllVariables() {
		List<Variable> all = new ArrayList<Variable>();
		// Superclass variables come first and are gathered recursively up the chain. Example: Base
		// holds id and this class holds name, so the result is [id, name].
		if (getSuperclass() != null) {
			all.addAll(List.of(getSuperclass().getAllVariables()));
		}
		all.addAll(List.of(getVariables()));
		return all.toArray(new Variable[0]);
	}

	/** All operations, constructors included. */
	public Operation[] getAllMethods() {
		readMembers();
		return operations.get().toArray(new Operation[0]);
	}

	public Operation[] getConstructors() {
		List<Operation> constructors = new ArrayList<Operation>();
		for (Operation operation : getAllMethods()) {
			if (operation.isConstructor()) {
				constructors.add(operation);
			}
		}
		return constructors.toArray(new Operation[0]);
	}

	public String newOperationName() {
		// Numbering starts at 1, so the first proposal is operation1, then operation2, and so on.
		return unusedName("operation", 1);
	}

	/** The base (its first letter lower case) or, when taken, the base with a number. */
	public String newVariableName(String base) {
		// Starts at 0, which means the bare base: Customer gives customer, then customer1 if that
		// is taken. Introspector.decapitalize leaves a base whose first two letters are capitals,
		// such as URL, unchanged.
		return unusedName(Introspector.decapitalize(base), 0);
	}

	private String unusedName(String base, int first) {
		// Counts up until a name is free among both the variables and the operations.
		for (int i = first;; i++) {
			String name = i == 0 ? base : base + i;
			if (findVariable(name) == null && findOperationNamed(name) == null) {
				return name;
			}
		}
	}

	private OperationData findOperationNamed(String name) {
		readMembers();
		return find(operations.getStatic(), name);
	}

	public boolean canCreateVariable(String name) {
		// Only variables are checked, unlike in unusedName, so a name already used by an operation
		// still passes.
		return findVariable(name) == null;
	}

	public void addVariable(VariableData variable) {
		addTo(variables, variable);
	}

	public void removeVariable(Variable variable) {
		removeFrom(variables, variable);
	}

	public void setVariables(List<Variable> list) {
		// Variables not in the list are detached first, then missing ones are attached; variables
		// in both stay as they are.
		setChildren(variables, list);
	}

	public Variable findVariable(String name) {
		readMembers();
		return find(variables.getStatic(), name);
	}

	/**
	 * The access value holds java.lang.reflect.Modifier flags, as designObjects passes them.
	 */
	public OperationData createOperation(int access, TypeRef returnType, String name) {
		OperationData operation = new OperationData(name, returnType);
		operation.setAccess(access);
		addTo(operations, operation);
		return operation;
	}

	/** Looks an operation up by its signature. */
	public OperationData findOperation(String signature) {
		for (Operation operation : getAllMethods()) {
			// Every operation is cast to OperationData, and the first one with an equal signature
			// string is returned.
			if (((OperationData) operation).getSignature().equals(signature)) {
				return (OperationData) operation;
			}
		}
		return null;
	}

	/** The operation holding the designed objects of this class, or null. */
	public OperationData getDesignedObjects() {
		for (Operation operation : getAllMethods()) {
			if (((OperationData) operation).getObjects() != null) {
				return (OperationData) operation;
			}
		}
		return null;
	}

	/** Creates the operation holding the designed objects of this class. */
	public OperationData designObjects() {
		// Example: class Order gets public static Order createOrder(), whose return type is this
		// class. The operation is added to the class first and then turned into the holder of the
		// designed objects.
		OperationData operation = createOperation(java.lang.reflect.Modifier.PUBLIC | java.lang.reflect.Modifier.STATIC, this,
				"create" + getNameStatic());
		operation.designObjects();
		return operation;
	}
}
