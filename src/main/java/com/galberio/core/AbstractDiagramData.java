package com.galberio.core;

import java.util.Iterator;

import org.eclipse.core.runtime.CoreException;

import com.galberio.data.DataCollection;
import com.galberio.dynamic.DynamicParent;
import com.galberio.dynamic.DynamicParentImpl;
import com.galberio.dynamic.DynamicValue;
import com.galberio.graphics.Diagram;

/**
 * The base of every drawable, persistent model diagram: the graphics Diagram joined with the model side
 * (package, project, name, dirty state, save, existence).
 */
public abstract class AbstractDiagramData extends Diagram implements DiagramData {

	private final DynamicParent values = new DynamicParentImpl();
	private String name;
	private boolean dirty;

	protected AbstractDiagramData(String name) {
		this.name = name;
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
		throw new UnsupportedOperationException();
	}

	public boolean exists() {
		throw new UnsupportedOperationException();
	}

	public String getName() {
		throw new UnsupportedOperationException();
	}

	public String getNameStatic() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public DataCollection getSuperior() {
		throw new UnsupportedOperationException();
	}

	public DesignedPackage getPackage() {
		throw new UnsupportedOperationException();
	}

	public Project getProject() {
		throw new UnsupportedOperationException();
	}

	public String getToolTipText() {
		throw new UnsupportedOperationException();
	}

	public boolean isDirty() {
		return dirty;
	}

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	public void save() throws CoreException {
		throw new UnsupportedOperationException();
	}
}
