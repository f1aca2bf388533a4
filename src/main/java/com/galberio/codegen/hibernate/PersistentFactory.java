package com.galberio.codegen.hibernate;

import com.galberio.codegen.CodeFactory;
import com.galberio.core.ClassStereotype;
import com.galberio.core.Project;

/**
 * The code generator for Persistent classes, for Hibernate or JPA according to its "platform"
 * option. Decided: the platforms are "Hibernate" and "Java Persistence API".
 */
public class PersistentFactory extends CodeFactory {
	public static final String[] ALL_PLATFORMS = { "Hibernate", "Java Persistence API" };

	/**
	 * Does the project's persistent factory generate for JPA?
	 */
	public static boolean platformIsJPA(Project project) {
		CodeFactory factory = project.getCodeFactory(ClassStereotype.PERSISTENT);
		return factory != null && ALL_PLATFORMS[1].equals(factory.getOptions().getProperty("platform"));
	}

	/**
	 * Generates the helper class that holds the session or entity-manager factory in the root package.
	 */
	public void buildHibernateHelper() {
		throw new UnsupportedOperationException();
	}

	public String getModelPackageName() {
		throw new UnsupportedOperationException();
	}

	public String getDaoPackageName() {
		throw new UnsupportedOperationException();
	}
}
