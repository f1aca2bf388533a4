package com.galberio.core;

import java.util.List;

import org.eclipse.jdt.core.JavaModelException;

import com.galberio.data.Data;

/**
 * A package of the design model that groups classifiers and diagrams.
 */
public interface DesignedPackage extends Data {

	Project getProject();

	DiagramData[] getDiagrams();

	Classifier[] getClassifiers();

	boolean isImported() throws JavaModelException;

	String newDiagramName(String base);

	void addDiagram(DiagramData diagram);

	DiagramData findDiagram(String name);

	Classifier findClassifier(String name);

	void setClasses(List<Classifier> classes);
}
