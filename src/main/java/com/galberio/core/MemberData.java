package com.galberio.core;

import java.util.Iterator;

import org.eclipse.jdt.core.IJavaElement;

import com.galberio.data.DataCollection;
import com.galberio.dynamic.DynamicParent;
import com.galberio.dynamic.DynamicParentImpl;
import com.galberio.dynamic.DynamicValue;

/**
 * The common, editable base of designed attributes, association ends and operations.
 */
public abstract class MemberData implements MemberInfo, TaggedElement, DesignedJavaElement {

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
		throw new UnsupportedOperationException();
	}

	public ClassifierData getClassifier() {
		throw new UnsupportedOperationException();
	}

	public boolean isImported() {
		throw new UnsupportedOperationException();
	}

	public boolean isDesignedCode() {
		throw new UnsupportedOperationException();
	}

	public IJavaElement getJavaElement() {
		throw new UnsupportedOperationException();
	}

	public Tag[] getTags() {
		throw new UnsupportedOperationException();
	}

	public void addTag(Tag tag) {
		throw new UnsupportedOperationException();
	}

	public void setAccess(int access) {
		throw new UnsupportedOperationException();
	}
}
