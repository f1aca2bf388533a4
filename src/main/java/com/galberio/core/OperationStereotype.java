package com.galberio.core;

import java.util.ArrayList;
import java.util.List;

/**
 * An operation stereotype. None is defined, so the list is empty.
 */
public class OperationStereotype extends Stereotype {

	private OperationStereotype(String name) {
		super(name);
	}

	/** A fresh, mutable list of all operation stereotypes. */
	public static List<OperationStereotype> getOperationStereotypes() {
		return new ArrayList<OperationStereotype>();
	}
}
