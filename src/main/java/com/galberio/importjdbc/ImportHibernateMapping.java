package com.galberio.importjdbc;

import com.galberio.codegen.hibernate.IImportHibernateMapping;
import com.galberio.import_classes.ImportPackage;

import java.io.Reader;

/**
 * The built-in parser of Hibernate mapping files, used when the project has no
 * ImportHibernateMapping.groovy script.
 */
public class ImportHibernateMapping implements IImportHibernateMapping {

	@Override
	public void parse(Reader reader, ImportPackage target) throws Exception {
		throw new UnsupportedOperationException();
	}
}
