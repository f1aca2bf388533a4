package com.galberio.dynamic;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The base of every observable or derived value; it registers with its parent on construction.
 * read() makes the derived value now evaluating on this thread depend on it; changed() re-evaluates
 * its dependents.
 */
public abstract class DynamicValue {

	private final DynamicParent parent;
	private final String source;
	private final Set<DerivedValue> dependents = new LinkedHashSet<DerivedValue>();

	protected DynamicValue(DynamicParent parent, String source) {
		this.parent = parent;
		this.source = source;
		parent.addValue(this);
	}

	protected DynamicParent getParent() {
		return parent;
	}

	/** The name given on construction. */
	public String getSource() {
		return source;
	}

	/** Records this value as a dependency of the derived value being evaluated, if any. */
	public void read() {
		DerivedValue current = DerivedValue.current();
		if (current != null && current != this && current.isRunning()) {
			current.dependOn(this);
			synchronized (dependents) {
				dependents.add(current);
			}
		}
	}

	/** Re-evaluates, synchronously, every derived value that read this value. */
	public void changed() {
		ArrayList<DerivedValue> copy;
		synchronized (dependents) {
			copy = new ArrayList<DerivedValue>(dependents);
		}
		for (DerivedValue dependent : copy) {
			dependent.dependencyChanged();
		}
	}

	void removeDependent(DerivedValue dependent) {
		synchronized (dependents) {
			dependents.remove(dependent);
		}
	}

	public void dispose() {
		parent.removeValue(this);
	}
}
