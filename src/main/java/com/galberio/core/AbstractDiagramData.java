package com.galberio.core;

import java.util.Iterator;

import org.eclipse.core.runtime.CoreException;

import com.galberio.data.DataCollection;
import com.galberio.dynamic.DynamicObject;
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
	private final DynamicObject<String> name = new DynamicObject<String>(this, "name");
	private final DynamicObject<Boolean> dirty = new DynamicObject<Boolean>(this, "dirty");
	private final DynamicObject<Boolean> removed = new DynamicObject<Boolean>(this, "removed");
	private PackageData pack;

	protected AbstractDiagramData(String name) {
		this.name.set(name);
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
		return pack;
	}

	/** False once removed from its package, or when the package is gone. */
	public boolean exists() {
		return removed.get() == null && (pack == null || pack.exists());
	}

	public String getName() {
		return name.get();
	}

	public String getNameStatic() {
		return name.getStatic();
	}

	public void setName(String name) {
		this.name.set(name);
		setDirty(true);
	}

	public DataCollection getSuperior() {
		return pack;
	}

	/** Called by the package when the diagram is added (or removed: null). */
	void setPackage(PackageData pack) {
		if (pack != null) {
			this.pack = pack;
		}
		removed.set(pack == null ? Boolean.TRUE : null);
	}

	public DesignedPackage getPackage() {
		return pack;
	}

	public Project getProject() {
		return pack != null ? pack.getProject() : null;
	}

	public String getToolTipText() {
		return pack != null ? pack.getNameStatic() + "/" + getNameStatic() : getNameStatic();
	}

	public boolean isDirty() {
		return Boolean.TRUE.equals(dirty.get());
	}

	/** True also marks the project dirty. */
	public void setDirty(boolean dirty) {
		this.dirty.set(dirty);
		if (dirty && getProject() != null) {
			getProject().setDirty(true);
		}
	}

	/** Saves the whole project. */
	public void save() throws CoreException {
		getProject().save();
	}

	/** Stores the symbols in the diagram's element of the design file; the model is stored already. */
	protected void writeSymbols(org.w3c.dom.Element diagram) {
	}

	/** Restores the symbols from the diagram's element; the model elements are loaded already. */
	protected void readSymbols(org.w3c.dom.Element diagram) {
	}
}
