package com.galberio.core;

import java.util.ArrayList;
import java.util.List;

import com.galberio.data.Data;
import com.galberio.data.DataCollection;
import com.galberio.data.NameConflictException;
import com.galberio.data.NameException;
import com.galberio.dynamic.DynamicObject;
import com.galberio.dynamic.DynamicParent;
import com.galberio.dynamic.DynamicParentImpl;

/**
 * The observable state every stored model element shares: its name, its superior and whether it
 * still exists; a change marks the project dirty.
 */
public abstract class DesignElement extends DynamicParentImpl implements Data {

	private final DynamicObject<String> name = new DynamicObject<String>(this, "name");
	private final DynamicObject<Boolean> removed = new DynamicObject<Boolean>(this, "removed");
	private Data superior;

	protected DesignElement(String name) {
		this.name.set(name);
	}

	@Override
	public DynamicParent getDynamicParent() {
		return superior;
	}

	/** False once removed from its superior, or when the superior no longer exists. */
	@Override
	public boolean exists() {
		return removed.get() == null && (superior == null || superior.exists());
	}

	public String getName() {
		return name.get();
	}

	public String getNameStatic() {
		return name.getStatic();
	}

	public DataCollection getSuperior() {
		return (DataCollection) superior;
	}

	/** Renames the element; the name must be an identifier unused among its siblings. */
	public void setName(String newName) throws NameException {
		newName = newName.trim();
		if (newName.equals(getNameStatic())) {
			return;
		}
		checkNewName(newName);
		name.set(newName);
		changed();
	}

	/** Throws NameException unless the name is an identifier unused by a sibling of the same kind. */
	protected void checkNewName(String newName) throws NameException {
		checkName(newName);
		if (superior instanceof DesignElement && ((DesignElement) superior).findChild(newName, getClass()) != null) {
			throw new NameConflictException(newName);
		}
	}

	/** Throws NameException unless the name is a (qualified) Java identifier. */
	static void checkName(String name) throws NameException {
		for (String part : name.split("\\.", -1)) {
			boolean ok = part.length() > 0 && Character.isJavaIdentifierStart(part.charAt(0));
			for (int i = 1; ok && i < part.length(); i++) {
				ok = Character.isJavaIdentifierPart(part.charAt(i));
			}
			if (!ok) {
				throw new NameException("'" + name + "' is not a valid name");
			}
		}
	}

	/** The child of the given kind with that name, or null; elements that hold children override it. */
	DesignElement findChild(String childName, Class<?> kind) {
		return null;
	}

	/** The project this element belongs to, or null while it is not placed. */
	public Project getProject() {
		return superior instanceof DesignElement ? ((DesignElement) superior).getProject() : null;
	}

	/** Marks the project dirty. */
	protected void changed() {
		Project project = getProject();
		if (project != null) {
			project.setDirty(true);
		}
	}

	/** Places the element under its superior (null: none) and makes it exist again. */
	void attach(Data superior) {
		this.superior = superior;
		removed.set(null);
	}

	void detach() {
		changed();
		removed.set(Boolean.TRUE);
	}

	/** Adds a child to an observable list and attaches it. */
	@SuppressWarnings("unchecked")
	<T> void addTo(DynamicObject<List<T>> list, DesignElement child) {
		List<T> copy = new ArrayList<T>(list.getStatic());
		copy.add((T) child);
		list.set(copy);
		child.attach(this);
		child.changed();
	}

	/** Removes a child from an observable list; false if it was not there. */
	<T> boolean removeFrom(DynamicObject<List<T>> list, Object child) {
		List<T> copy = new ArrayList<T>(list.getStatic());
		if (!copy.remove(child)) {
			return false;
		}
		list.set(copy);
		((DesignElement) child).detach();
		return true;
	}

	/** Makes an observable list hold the wanted children: the others are removed, the missing ones added. */
	<T> void setChildren(DynamicObject<List<T>> list, List<?> wanted) {
		for (T old : list.getStatic()) {
			if (!wanted.contains(old)) {
				removeFrom(list, old);
			}
		}
		for (Object child : wanted) {
			if (!list.getStatic().contains(child)) {
				addTo(list, (DesignElement) child);
			}
		}
	}

	static <T> DynamicObject<List<T>> newList(DynamicParent parent, String name) {
		DynamicObject<List<T>> list = new DynamicObject<List<T>>(parent, name);
		list.set(new ArrayList<T>());
		return list;
	}

	static <T extends Data> T find(List<T> list, String name) {
		for (T data : list) {
			if (data.getNameStatic().equals(name)) {
				return data;
			}
		}
		return null;
	}

	public String toString() {
		return getNameStatic();
	}
}
