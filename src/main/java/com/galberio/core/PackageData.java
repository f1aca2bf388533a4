package com.galberio.core;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.IPackageFragment;

import com.galberio.data.DataCollection;
import com.galberio.dynamic.DynamicParent;
import com.galberio.dynamic.DynamicParentImpl;
import com.galberio.dynamic.DynamicValue;

/**
 * A designed package, stored in the project and mapped to a JDT package and a source root.
 */
public class PackageData implements DesignedPackage {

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

	public Project getProject() {
		throw new UnsupportedOperationException();
	}

	public boolean isImported() {
		throw new UnsupportedOperationException();
	}

	public boolean deleteIsEnabled() {
		throw new UnsupportedOperationException();
	}

	public DiagramData[] getDiagrams() {
		throw new UnsupportedOperationException();
	}

	public Classifier[] getClassifiers() {
		throw new UnsupportedOperationException();
	}

	public String newClassifierName(String base) {
		throw new UnsupportedOperationException();
	}

	public String newDiagramName(String base) {
		throw new UnsupportedOperationException();
	}

	public void addDiagram(DiagramData diagram) {
		throw new UnsupportedOperationException();
	}

	public DiagramData findDiagram(String name) {
		throw new UnsupportedOperationException();
	}

	public Classifier findClassifier(String name) {
		throw new UnsupportedOperationException();
	}

	public void setClasses(List<Classifier> classes) {
		throw new UnsupportedOperationException();
	}

	public IPackageFragment findJavaPackage(Project project) {
		throw new UnsupportedOperationException();
	}

	public void setRootName(String sourceFolder) {
		throw new UnsupportedOperationException();
	}
}
