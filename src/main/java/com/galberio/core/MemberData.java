package com.galberio.core;

import java.util.List;

import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;

import com.galberio.data.Data;
import com.galberio.data.DataCollection;
import com.galberio.dynamic.DynamicObject;

/**
 * The common, editable base of designed attributes, association ends and operations.
 */
public abstract class MemberData extends DesignElement implements MemberInfo, TaggedElement, DesignedJavaElement, DataCollection {

	private final DynamicObject<List<Tag>> tags = newList(this, "tags");
	/** java.lang.reflect.Modifier flags; 1 is public. */
	private int access;

	protected MemberData(String name) {
		super(name);
	}

	/** The owning class, or null (a parameter, or not yet added). */
	public ClassifierData getClassifier() {
		DataCollection superior = getSuperior();
		return superior instanceof ClassifierData ? (ClassifierData) superior : null;
	}

	public boolean isImported() {
		return getClassifier() != null && getClassifier().isImported();
	}

	public boolean isDesignedCode() {
		return getClassifier() != null && getClassifier().isDesignedCode();
	}

	/** The field or method of the class's Java type, or null while that code does not exist. */
	public IJavaElement getJavaElement() throws JavaModelException {
		IJavaElement type = getClassifier() != null ? getClassifier().getJavaElement() : null;
		if (!(type instanceof IType)) {
			return null;
		}
		if (this instanceof VariableData) {
			IJavaElement field = ((IType) type).getField(getNameStatic());
			return field.exists() ? field : null;
		}
		for (IMethod method : ((IType) type).getMethods()) {
			boolean constructor = ((OperationData) this).isConstructor();
			if (method.getElementName().equals(getNameStatic()) || (constructor && method.isConstructor())) {
				return method;
			}
		}
		return null;
	}

	public Tag[] getTags() {
		return tags.get().toArray(new Tag[0]);
	}

	public void addTag(Tag tag) {
		addTo(tags, tag);
	}

	public void add(Data data) {
		addTag((Tag) data);
	}

	public void remove(Data data) {
		removeFrom(tags, data);
	}

	public int getAccess() {
		return access;
	}

	public void setAccess(int access) {
		this.access = access;
		changed();
	}
}
