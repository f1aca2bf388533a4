package com.galberio.dynamic;

/**
 * The base of every observable or derived value; it registers with its parent on construction.
 */
public abstract class DynamicValue {

	private final DynamicParent parent;
	private final String source;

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

	public void dispose() {
		parent.removeValue(this);
	}
}
