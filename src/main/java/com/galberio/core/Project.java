/*
 * Holds the design of one Eclipse project: the constructor reads the design file into designed
 * packages, and the rest of the model reaches this object as its project. getPackages and
 * importedClassifier merge in the project's Java packages and types that have no designed
 * counterpart, caching each imported package by name and each imported classifier by qualified
 * name so that repeated calls return the same instances. findData maps JDT elements to these model
 * elements. save serializes the design, writes the file, clears the dirty flags and then generates
 * code.
 */
package com.galberio.core;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IMember;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;

import com.galberio.actions.UserAction;
import com.galberio.codegen.CodeFactory;
import com.galberio.config.CodeGenerationProperties;
import com.galberio.config.DiagramProperties;
import com.galberio.config.ProjectProperties;
import com.galberio.core.plugin.CorePlugin;
import com.galberio.data.Data;
import com.galberio.designer.DesignerPlugin;
import com.galberio.data.DataCollection;
import com.galberio.dynamic.DynamicObject;
import com.galberio.dynamic.DynamicParent;
import com.galberio.jdbcimporter.JDBCConnectionProperties;

/**
 * The designed model of one Eclipse Java project. save() and createTextFile throw CoreException.
 * The design is stored in {@link #DESIGN_FILE} at the project's root (see DesignFile); the Java types of the
 * project that are not designed appear as imported classifiers.
 */
public class Project extends DesignElement implements DataCollection {

	/**
	 * Resolved against the project root by getCorrespondingResource, so the design lives directly
	 * in the project folder.
	 */
	public static final String DESIGN_FILE = "objectdesign.odx";

	/**
	 * These defaults stay until a setter replaces them; the project and code generation setters
	 * mark the project dirty, but setDiagramProperties does not.
	 */
	private ProjectProperties projectProperties = new ProjectProperties(null);
	private CodeGenerationProperties codeGenerationProperties = new CodeGenerationProperties(null);
	private DiagramProperties diagramProperties = new DiagramProperties(null);
	/**
	 * Null until setJDBCData is called.
	 */
	private JDBCConnectionProperties jdbcData;

	private final IProject eclipseProject;
	private final DynamicObject<List<PackageData>> packages = newList(this, "packages");
	/**
	 * Set to false at the end of the constructor, so a freshly loaded project starts clean
	 * whatever happened during the read.
	 */
	private final DynamicObject<Boolean> dirty = new DynamicObject<Boolean>(this, "dirty");
	/**
	 * One factory per stereotype, filled lazily by getCodeFactory; HashMap accepts the null key
	 * used for classes without a stereotype.
	 */
	private final Map<Stereotype, CodeFactory> codeFactories = new HashMap<Stereotype, CodeFactory>();
	/**
	 * Keyed by package name, so every getPackages call hands out the same imported PackageData for
	 * a Java package.
	 */
	private final Map<String, PackageData> importedPackages = new HashMap<String, PackageData>();
	/**
	 * Keyed by fully qualified type name.
	 */
	private final Map<String, ClassifierData> importedClasses = new HashMap<String, ClassifierData>();
	/**
	 * Shared type instances, returned as they are by getVoidType and getIntType.
	 */
	private final TypeRef voidType = new TypeName("void");
	private final TypeRef intType = new AttributeType("int");

	/** The design of the project, read from its design file when there is one. */
	public Project(IProject project) {
		super(project.getName());
		eclipseProject = project;
		// Without a design file the project starts with no designed packages.
		if (getCorrespondingResource().exists()) {
			try {
				new DesignFile(this).read(getCorrespondingResource());
			} catch (Exception e) {
				// A read failure is reported, not thrown, so the project still loads with whatever
				// the read produced.
				CorePlugin.error("Cannot read the design of " + project.getName(), e);
			}
		}
		dirty.set(false);
	}

	public DynamicParent getDynamicParent() {
		// Change notifications of the project go up to the workspace-wide DesignModel.
		return DesignModel.getInstance();
	}

	public boolean exists() {
		// A closed Eclipse project makes its design count as nonexistent.
		return super.exists() && eclipseProject.isOpen();
	}

	public Project getProject() {
		return this;
	}

	public boolean isDirty() {
		return dirty.get();
	}

	public void setDirty(boolean dirty) {
		this.dirty.set(dirty);
	}

	/** Writes the design file, then the code of the designed classes. */
	@UserAction("Save")
	public void save() throws CoreException {
		// Serializing to memory first means a write failure throws before the design file is
		// touched.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			new DesignFile(this).write(out);
		} catch (Exception e) {
			throw new CoreException(DesignerPlugin.createStatus(IStatus.ERROR, "Cannot write the design of " + getNameStatic(), e));
		}
		createTextFile(getCorrespondingResource(), new ByteArrayInputStream(out.toByteArray()));
		// Only diagrams of designed packages are cleared; imported packages are not in this list.
		for (PackageData pack : packages.getStatic()) {
			for (DiagramData diagram : pack.getDiagrams()) {
				((AbstractDiagramData) diagram).setDirty(false);
			}
		}
		setDirty(false);
		// Code generation runs after the dirty flags are cleared, so if it throws, the design is
		// already marked saved.
		CodeFactory.generateCode(this);
	}

	public IProject getEclipseProject() {
		return eclipseProject;
	}

	public IJavaProject getJavaProject() {
		// Builds a JDT handle from the Eclipse project on each call.
		return JavaCore.create(eclipseProject);
	}

	/** The design file of the project. */
	public IFile getCorrespondingResource() {
		return eclipseProject.getFile(DESIGN_FILE);
	}

	public IFile getFile(String projectRelativeName) {
		return eclipseProject.getFile(projectRelativeName);
	}

	/** Writes the file, making its folders if needed. */
	public void createTextFile(IFile file, InputStream contents) throws CoreException {
		if (file.exists()) {
			// An existing file is replaced with force and keep-history set.
			file.setContents(contents, true, true, null);
			return;
		}
		// The parent folders are created first, because IFile.create needs an existing parent.
		CodeFactory.createFolders(file.getParent());
		file.create(contents, true, null);
	}

	/** The designed packages, then the Java packages of the project's source folders that are not designed. */
	public DesignedPackage[] getPackages() {
		// Designed packages go first, so find skips any Java package that already has a designed
		// counterpart.
		List<DesignedPackage> all = new ArrayList<DesignedPackage>(packages.get());
		try {
			for (IPackageFragmentRoot root : getJavaProject().getPackageFragmentRoots()) {
				// Binary roots such as jars are skipped.
				if (root.getKind() != IPackageFragmentRoot.K_SOURCE) {
					continue;
				}
				for (IJavaElement element : root.getChildren()) {
					IPackageFragment fragment = (IPackageFragment) element;
					String name = fragment.getElementName();
					// Fragments without Java files, such as bare parent folders, are left out;
					// find also keeps a package that occurs in two source roots from being added
					// twice.
					if (fragment.containsJavaResources() && find(all, name) == null) {
						all.add(importedPackage(name));
					}
				}
			}
		} catch (JavaModelException e) {
			// On failure the designed packages gathered so far are still returned.
			CorePlugin.warning("Cannot read the Java packages of " + getNameStatic(), e);
		}
		return all.toArray(new DesignedPackage[0]);
	}

	/** The designed packages only. */
	List<PackageData> getDesignedPackages() {
		return packages.getStatic();
	}

	private PackageData importedPackage(String name) {
		PackageData pack = importedPackages.get(name);
		if (pack == null) {
			pack = new PackageData(name, true);
			pack.attach(this);
			importedPackages.put(name, pack);
		}
		return pack;
	}

	/** The imported classifier of a Java type of the project. */
	ClassifierData importedClassifier(IType type) throws JavaModelException {
		ClassifierData classifier = importedClasses.get(type.getFullyQualifiedName());
		if (classifier == null) {
			classifier = new ClassifierData(type);
			String packageName = type.getPackageFragment().getElementName();
			// A type whose package is designed attaches to that designed package; otherwise it
			// goes to the cached imported package of that name.
			PackageData pack = find(packages.getStatic(), packageName);
			classifier.attach(pack != null ? pack : importedPackage(packageName));
			importedClasses.put(type.getFullyQualifiedName(), classifier);
		}
		return classifier;
	}

	public DesignedPackage findPackage(String name) {
		// Searches through getPackages, so imported packages are found too.
		return find(List.of(getPackages()), name);
	}

	/** The designed or imported classifier of that qualified name, or null. */
	public Classifier findClassifier(String qualifiedName) {
		// For "com.x.Foo" dot is 5, giving package "com.x" and class "Foo"; for "Foo" dot is -1,
		// giving the default package "" and substring(0), which is "Foo".
		int dot = qualifiedName.lastIndexOf('.');
		DesignedPackage pack = findPackage(dot < 0 ? "" : qualifiedName.substring(0, dot));
		return pack != null ? pack.findClassifier(qualifiedName.substring(dot + 1)) : null;
	}

	/** The designed package of that name, made if there is none. */
	public PackageData newPackage(String qualifiedName) {
		PackageData pack = find(packages.getStatic(), qualifiedName);
		if (pack == null) {
			pack = new PackageData(qualifiedName, false);
			addTo(packages, pack);
		}
		return pack;
	}

	/** The designed package of a Java package, its code going to the package's source folder. */
	public PackageData createPackage(IPackageFragment javaPackage) throws JavaModelException {
		// An existing designed package of that name is reused, and only its source folder is
		// updated.
		PackageData pack = newPackage(javaPackage.getElementName());
		IPackageFragmentRoot root = (IPackageFragmentRoot) javaPackage.getParent();
		// For example, a package under the source folder src/main/java gets rootName
		// "src/main/java".
		pack.setRootName(root.getUnderlyingResource().getProjectRelativePath().toString());
		return pack;
	}

	public void add(Data data) {
		addTo(packages, (PackageData) data);
	}

	public void remove(Data data) {
		removeFrom(packages, data);
	}

	/** The model element of a Java project, package, compilation unit, type, field or method, or null. */
	public Data findData(IJavaElement element) {
		try {
			if (element instanceof IJavaProject) {
				return this;
			}
			if (element instanceof IPackageFragment) {
				return findPackage(element.getElementName());
			}
			if (element instanceof ICompilationUnit) {
				// A compilation unit stands for its primary type; when that is null, no later
				// branch matches and null is returned.
				element = ((ICompilationUnit) element).findPrimaryType();
			}
			if (element instanceof IType) {
				IType type = (IType) element;
				// A designed classifier wins over an imported one of the same qualified name.
				Classifier designed = findDesigned(type.getFullyQualifiedName('.'));
				return designed != null ? designed : importedClassifier(type);
			}
			if (element instanceof IMember) {
				// Resolves the declaring type through the type branch above and casts the result
				// to ClassifierData.
				ClassifierData classifier = (ClassifierData) findData(((IMember) element).getDeclaringType());
				if (element.getElementType() == IJavaElement.FIELD) {
					return classifier.findVariable(element.getElementName());
				}
				// Methods are matched by name alone, so for overloads the first operation with
				// that name is returned.
				for (Operation operation : classifier.getAllMethods()) {
					if (operation.getNameStatic().equals(element.getElementName())) {
						return operation;
					}
				}
			}
		} catch (JavaModelException e) {
			// A JDT failure is logged and the lookup returns null.
			CorePlugin.warning("Cannot find the model element of " + element.getElementName(), e);
		}
		return null;
	}

	private ClassifierData findDesigned(String qualifiedName) {
		for (PackageData pack : packages.getStatic()) {
			for (Classifier classifier : pack.getDesignedClasses()) {
				// Only designed classes are searched here; imported ones are left to
				// importedClassifier.
				if (((ClassifierData) classifier).getQualifiedName().equals(qualifiedName)) {
					return (ClassifierData) classifier;
				}
			}
		}
		return null;
	}

	public List<Classifier> getClassifiersWithStereotype(ClassStereotype stereotype) {
		List<Classifier> list = new ArrayList<Classifier>();
		for (PackageData pack : packages.getStatic()) {
			for (Classifier classifier : pack.getDesignedClasses()) {
				// Stereotypes are compared by identity, and only designed classes are considered.
				if (classifier.getStereotype() == stereotype) {
					list.add(classifier);
				}
			}
		}
		return list;
	}

	public TypeRef getVoidType() {
		return voidType;
	}

	public TypeRef getIntType() {
		return intType;
	}

	/** The project's code factory of the stereotype (null: classes without one), made on first use. */
	public CodeFactory getCodeFactory(Stereotype stereotype) {
		CodeFactory factory = codeFactories.get(stereotype);
		if (factory == null) {
			// The stereotype must be a ClassStereotype or null, or the cast fails.
			factory = CodeFactory.create((ClassStereotype) stereotype);
			// The factory is bound to this project before it is cached.
			factory.setProject(this);
			codeFactories.put(stereotype, factory);
		}
		return factory;
	}

	public DiagramProperties getDiagramProperties() {
		return diagramProperties;
	}

	void setDiagramProperties(DiagramProperties diagramProperties) {
		this.diagramProperties = diagramProperties;
	}

	public ProjectProperties getProjectProperties() {
		return projectProperties;
	}

	public void setProjectProperties(ProjectProperties projectProperties) {
		this.projectProperties = projectProperties;
		setDirty(true);
	}

	public CodeGenerationProperties getCodeGenerationProperties() {
		return codeGenerationProperties;
	}

	public void setCodeGenerationProperties(CodeGenerationProperties codeGenerationProperties) {
		this.codeGenerationProperties = codeGenerationProperties;
		setDirty(true);
	}

	public JDBCConnectionProperties getJDBCData() {
		return jdbcData;
	}

	public void setJDBCData(JDBCConnectionProperties jdbcData) {
		this.jdbcData = jdbcData;
		setDirty(true);
	}
}
