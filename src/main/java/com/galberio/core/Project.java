package com.galberio.core;

import java.io.InputStream;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.JavaModelException;

import com.galberio.codegen.CodeFactory;
import com.galberio.config.CodeGenerationProperties;
import com.galberio.config.DiagramProperties;
import com.galberio.config.ProjectProperties;
import com.galberio.data.Data;
import com.galberio.data.DataCollection;
import com.galberio.dynamic.DynamicParent;
import com.galberio.dynamic.DynamicParentImpl;
import com.galberio.dynamic.DynamicValue;
import com.galberio.jdbcimporter.JDBCConnectionProperties;

/**
 * The designed model of one Eclipse Java project. Decided: save() and createTextFile throw CoreException.
 */
public class Project implements Data {

	private ProjectProperties projectProperties;
	private CodeGenerationProperties codeGenerationProperties;
	private JDBCConnectionProperties jdbcData;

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

	public void save() throws CoreException {
		throw new UnsupportedOperationException();
	}

	public IProject getEclipseProject() {
		throw new UnsupportedOperationException();
	}

	public IJavaProject getJavaProject() {
		throw new UnsupportedOperationException();
	}

	/** The design file of the project. */
	public IFile getCorrespondingResource() {
		throw new UnsupportedOperationException();
	}

	public IFile getFile(String projectRelativeName) {
		throw new UnsupportedOperationException();
	}

	public void createTextFile(IFile file, InputStream contents) throws CoreException {
		throw new UnsupportedOperationException();
	}

	public DesignedPackage[] getPackages() {
		throw new UnsupportedOperationException();
	}

	public DesignedPackage findPackage(String name) {
		throw new UnsupportedOperationException();
	}

	public PackageData newPackage(String qualifiedName) {
		throw new UnsupportedOperationException();
	}

	public PackageData createPackage(IPackageFragment javaPackage) throws JavaModelException {
		throw new UnsupportedOperationException();
	}

	public Data findData(IJavaElement element) {
		throw new UnsupportedOperationException();
	}

	public List<Classifier> getClassifiersWithStereotype(ClassStereotype stereotype) {
		throw new UnsupportedOperationException();
	}

	public TypeRef getVoidType() {
		throw new UnsupportedOperationException();
	}

	public TypeRef getIntType() {
		throw new UnsupportedOperationException();
	}

	public CodeFactory getCodeFactory(Stereotype stereotype) {
		throw new UnsupportedOperationException();
	}

	public DiagramProperties getDiagramProperties() {
		throw new UnsupportedOperationException();
	}

	public ProjectProperties getProjectProperties() {
		return projectProperties;
	}

	public void setProjectProperties(ProjectProperties projectProperties) {
		this.projectProperties = projectProperties;
	}

	public CodeGenerationProperties getCodeGenerationProperties() {
		return codeGenerationProperties;
	}

	public void setCodeGenerationProperties(CodeGenerationProperties codeGenerationProperties) {
		this.codeGenerationProperties = codeGenerationProperties;
	}

	public JDBCConnectionProperties getJDBCData() {
		return jdbcData;
	}

	public void setJDBCData(JDBCConnectionProperties jdbcData) {
		this.jdbcData = jdbcData;
	}
}
