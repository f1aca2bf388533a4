package com.galberio.codegen.hibernate;

import com.galberio.core.ClassifierData;

/**
 * Links DAO classes to their persistent classes.
 */
public class DAOFactory {

	/**
	 * Links the DAO class (end "DAO_TARGET") and the persistent class (end "DAO_CLASS") in both
	 * directions.
	 */
	public static void createDependencyToPersistentClass(ClassifierData daoClass, ClassifierData persistentClass) {
		throw new UnsupportedOperationException();
	}
}
