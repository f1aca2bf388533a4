package com.galberio.codegen.hibernate;

import com.galberio.import_classes.ImportPackage;

import java.io.Reader;

/**
 * Reads a Hibernate mapping document into an ImportPackage.
 */
public interface IImportHibernateMapping {

	void parse(Reader reader, ImportPackage target) throws Exception;
}
