package com.galberio.core;

import java.util.Iterator;

import org.eclipse.core.resources.IProject;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;

import com.galberio.dynamic.DynamicParent;
import com.galberio.dynamic.DynamicParentImpl;
import com.galberio.dynamic.DynamicValue;

/**
 * The workspace-wide root of all designed projects. Decided: findProject only looks up (null if none),
 * the getProject overloads look up or load.
 */
public class DesignModel implements DynamicParent {

	private static final DesignModel instance = new DesignModel();

	private final DynamicParent values = new DynamicParentImpl();

	public static DesignModel getInstance() {
		return instance;
	}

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
		return null;
	}

	public boolean exists() {
		return true;
	}

	public Project findProject(IProject project) {
		throw new UnsupportedOperationException();
	}

	public Project getProject(IProject project) {
		throw new UnsupportedOperationException();
	}

	public Project getProject(IJavaProject project) throws JavaModelException {
		throw new UnsupportedOperationException();
	}

	public Project getProject(String projectName) {
		throw new UnsupportedOperationException();
	}

	public Project[] getProjects() {
		throw new UnsupportedOperationException();
	}

	public Classifier getClassifier(IType type) throws JavaModelException {
		throw new UnsupportedOperationException();
	}
}
