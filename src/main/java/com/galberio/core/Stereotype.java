package com.galberio.core;

/**
 * A UML stereotype of a class, operation or variable; ordered by name.
 */
public abstract class Stereotype implements Comparable<Stereotype> {

	private final String name;

	protected Stereotype(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/** The text shown before the element, such as {@code <<DAO>>}. */
	public String getStereotypeText() {
		return "<<" + name + ">>";
	}

	public int compareTo(Stereotype other) {
		return name.compareTo(other.name);
	}

	public String toString() {
		return name;
	}
}
