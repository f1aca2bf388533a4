package com.galberio.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;

import com.galberio.data.Data;
import com.galberio.data.DataCollection;
import com.galberio.data.NameConflictException;
import com.galberio.dynamic.DynamicObject;

/**
 * A designed package, stored in the project and mapped to a JDT package and a source root. A package made
 * from a Java package of the project that has no designed counterpart is imported.
 */
public class PackageData extends DesignElement implements DesignedPackage, DataCollection {

	private static final Logger log = Logger.getLogger(PackageData.class);

	private final DynamicObject<List<Classifier>> classes = newList(this, "classes");
	private final DynamicObject<List<DiagramData>> diagrams = newList(this, "diagrams");
	private final boolean imported;
	private String rootName;

	PackageData(String name, boolean imported) {
		super(name);
		this.imported = imported;
	}

	public boolean isImported() {
		return imported;
	}

	public boolean deleteIsEnabled() {
		return !imported;
	}

	public DiagramData[] getDiagrams() {
		return diagrams.get().toArray(new DiagramData[0]);
	}

	/** The designed classes, then the Java types of the package that are not designed. */
	public Classifier[] getClassifiers() {
		List<Classifier> all = new ArrayList<Classifier>(classes.get());
		IPackageFragment javaPackage = getProject() != null ? findJavaPackage(getProject()) : null;
		try {
			if (javaPackage != null) {
				for (ICompilationUnit unit : javaPackage.getCompilationUnits()) {
					for (IType type : unit.getTypes()) {
						if (find(classes.getStatic(), type.getElementName()) == null) {
							all.add(getProject().importedClassifier(type));
						}
					}
				}
			}
		} catch (JavaModelException e) {
			log.warn("Cannot read the Java package " + getNameStatic(), e);
		}
		return all.toArray(new Classifier[0]);
	}

	/** The designed classes only. */
	public List<Classifier> getDesignedClasses() {
		return classes.getStatic();
	}

	public String newClassifierName(String base) {
		return newName(base, classes.getStatic());
	}

	public String newDiagramName(String base) {
		return newName(base, diagrams.getStatic());
	}

	private static String newName(String base, List<? extends Data> siblings) {
		for (int i = 1;; i++) {
			if (find(siblings, base + i) == null) {
				return base + i;
			}
		}
	}

	public void addDiagram(DiagramData diagram) {
		List<DiagramData> copy = new ArrayList<DiagramData>(diagrams.getStatic());
		copy.add(diagram);
		diagrams.set(copy);
		((AbstractDiagramData) diagram).setPackage(this);
		changed();
	}

	/** Adds a designed class; its name must be unused in the package. */
	public void addClassifier(ClassifierData classifier) throws NameConflictException {
		if (findClassifier(classifier.getNameStatic()) != null) {
			throw new NameConflictException(classifier.getNameStatic());
		}
		add(classifier);
	}

	public void add(Data data) {
		if (data instanceof DiagramData) {
			addDiagram((DiagramData) data);
		} else {
			addTo(classes, (ClassifierData) data);
		}
	}

	public void remove(Data data) {
		if (!removeFrom(classes, data)) {
			List<DiagramData> copy = new ArrayList<DiagramData>(diagrams.getStatic());
			copy.remove(data);
			diagrams.set(copy);
			((AbstractDiagramData) data).setPackage(null);
			changed();
		}
	}

	/** Takes a class out of this package without deleting it. */
	void moveOut(ClassifierData classifier) {
		List<Classifier> copy = new ArrayList<Classifier>(classes.getStatic());
		copy.remove(classifier);
		classes.set(copy);
	}

	DesignElement findChild(String childName, Class<?> kind) {
		return (DesignElement) find(classes.getStatic(), childName);
	}

	public DiagramData findDiagram(String name) {
		return find(diagrams.getStatic(), name);
	}

	public Classifier findClassifier(String name) {
		return find(Arrays.asList(getClassifiers()), name);
	}

	public void setClasses(List<Classifier> list) {
		setChildren(classes, list);
	}

	/** The existing Java package of this name in a source folder of the project (its root folder first), or null. */
	public IPackageFragment findJavaPackage(Project project) {
		try {
			IPackageFragment found = null;
			for (IPackageFragmentRoot root : project.getJavaProject().getPackageFragmentRoots()) {
				IPackageFragment fragment = root.getPackageFragment(getNameStatic());
				if (root.getKind() == IPackageFragmentRoot.K_SOURCE && fragment.exists()
						&& (found == null || root.getResource().getProjectRelativePath().toString().equals(rootName))) {
					found = fragment;
				}
			}
			return found;
		} catch (JavaModelException e) {
			log.warn("Cannot find the Java package " + getNameStatic(), e);
			return null;
		}
	}

	/** The source folder (project relative) where the code of the package goes, or null for the default. */
	public String getRootName() {
		return rootName;
	}

	public void setRootName(String sourceFolder) {
		rootName = sourceFolder;
		changed();
	}
}
