package com.galberio.core;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.IJavaElement;

import com.galberio.data.Data;
import com.galberio.data.DataCollection;
import com.galberio.dynamic.DynamicParent;
import com.galberio.dynamic.DynamicParentImpl;
import com.galberio.dynamic.DynamicValue;

/**
 * The editable, designed class or interface.
 */
public class ClassifierData implements Classifier, DataCollection, TaggedElement, DesignedJavaElement {

	private final String name;
	private ClassStereotype stereotype;

	public ClassifierData(String name) {
		this.name = name;
	}

	private final DynamicParent values = new DynamicParentImpl();

	public void addValue(DynamicValue value) {
		values.addValue(value);
	}

	public void removeValue(DynamicValue value) {
		values.removeValue(value);
	}

	public Iterator<DynamicValue> iterateValues() {
		return values.iterateValues();
	}

	public void dispose() {
		values.dispose();
	}

	public DynamicParent getDynamicParent() {
		throw new UnsupportedOperationException();
	}

	public boolean exists() {
		throw new UnsupportedOperationException();
	}

	public String getName() {
		throw new UnsupportedOperationException();
	}

	public DataCollection getSuperior() {
		throw new UnsupportedOperationException();
	}

	public String getNameStatic() {
		return name;
	}

	public void remove(Data data) {
		throw new UnsupportedOperationException();
	}

	public boolean isAttributeType() {
		return false;
	}

	public boolean isImported() {
		throw new UnsupportedOperationException();
	}

	public boolean isInterface() {
		throw new UnsupportedOperationException();
	}

	public boolean isDesignedCode() {
		throw new UnsupportedOperationException();
	}

	public boolean isDirty() {
		throw new UnsupportedOperationException();
	}

	public IJavaElement getJavaElement() {
		throw new UnsupportedOperationException();
	}

	public Project getProject() {
		throw new UnsupportedOperationException();
	}

	public PackageData getPackageData() {
		throw new UnsupportedOperationException();
	}

	public DesignedPackage getPackage() {
		throw new UnsupportedOperationException();
	}

	public void move(PackageData pack) {
		throw new UnsupportedOperationException();
	}

	public Stereotype getStereotype() {
		return stereotype;
	}

	public ClassStereotype getClassStereotype() {
		return stereotype;
	}

	/** Null means no stereotype. */
	public void setStereotype(ClassStereotype stereotype) {
		this.stereotype = stereotype;
	}

	public Tag[] getTags() {
		throw new UnsupportedOperationException();
	}

	public void addTag(Tag tag) {
		throw new UnsupportedOperationException();
	}

	public Variable[] getVariables() {
		throw new UnsupportedOperationException();
	}

	public Variable[] getAllVariables() {
		throw new UnsupportedOperationException();
	}

	public Operation[] getAllMethods() {
		throw new UnsupportedOperationException();
	}

	public Operation[] getConstructors() {
		throw new UnsupportedOperationException();
	}

	public String newOperationName() {
		throw new UnsupportedOperationException();
	}

	public String newVariableName(String base) {
		throw new UnsupportedOperationException();
	}

	public boolean canCreateVariable(String name) {
		throw new UnsupportedOperationException();
	}

	public void addVariable(VariableData variable) {
		throw new UnsupportedOperationException();
	}

	public void removeVariable(Variable variable) {
		throw new UnsupportedOperationException();
	}

	public void setVariables(List<Variable> variables) {
		throw new UnsupportedOperationException();
	}

	public Variable findVariable(String name) {
		throw new UnsupportedOperationException();
	}

	public OperationData createOperation(int access, TypeRef returnType, String name) {
		throw new UnsupportedOperationException();
	}

	/** Looks an operation up by its signature. */
	public OperationData findOperation(String signature) {
		throw new UnsupportedOperationException();
	}

	/** The operation holding the designed objects of this class, or null. */
	public OperationData getDesignedObjects() {
		throw new UnsupportedOperationException();
	}

	/** Creates the operation holding the designed objects of this class. */
	public OperationData designObjects() {
		throw new UnsupportedOperationException();
	}

	public String toString() {
		return name;
	}
}
