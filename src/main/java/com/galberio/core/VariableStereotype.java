package com.galberio.core;

import java.util.ArrayList;
import java.util.List;

/**
 * A stereotype of an attribute or association end, such as ID (the primary key).
 */
public class VariableStereotype extends Stereotype {

	public static final VariableStereotype ID = new VariableStereotype("ID");

	private VariableStereotype(String name) {
		super(name);
	}

	/** A fresh, mutable list of all variable stereotypes. */
	public static List<VariableStereotype> getVariableStereotypes() {
		List<VariableStereotype> list = new ArrayList<VariableStereotype>();
		list.add(ID);
		return list;
	}
}
