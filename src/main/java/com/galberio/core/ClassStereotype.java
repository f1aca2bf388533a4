package com.galberio.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.galberio.codegen.CodeFactory;

/**
 * A class stereotype; each has its own code factory. TABLE is the only sketch stereotype,
 * PERSISTENT_TEST and UNIT_TEST are the test-class stereotypes.
 */
public class ClassStereotype extends Stereotype {

	public static final ClassStereotype PERSISTENT = new ClassStereotype("Persistent", false, false);
	public static final ClassStereotype PERSISTENT_TEST = new ClassStereotype("PersistentTest", false, true);
	public static final ClassStereotype DAO = new ClassStereotype("DAO", false, false);
	public static final ClassStereotype GWT_SERVICE = new ClassStereotype("GWTService", false, false);
	public static final ClassStereotype UNIT_TEST = new ClassStereotype("UnitTest", false, true);
	public static final ClassStereotype TABLE = new ClassStereotype("Table", true, false);

	private final boolean sketch;
	private final boolean testClass;

	private ClassStereotype(String name, boolean sketch, boolean testClass) {
		super(name);
		this.sketch = sketch;
		this.testClass = testClass;
	}

	/** A fresh, mutable list of all class stereotypes. */
	public static List<ClassStereotype> getClassStereotypes() {
		return new ArrayList<ClassStereotype>(Arrays.asList(PERSISTENT, PERSISTENT_TEST, DAO, GWT_SERVICE, UNIT_TEST, TABLE));
	}

	public boolean isSketch() {
		return sketch;
	}

	public boolean isTestClass() {
		return testClass;
	}

	/** A fresh code factory, not bound to a project. */
	public CodeFactory createCodeFactory() {
		return CodeFactory.create(this);
	}
}
