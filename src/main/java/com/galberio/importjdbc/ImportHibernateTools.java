/*
 * Parses a Hibernate mapping into an ImportPackage with a per-project script parser, then builds
 * the result into the project, setting the progress task name before each of the two steps.
 */
package com.galberio.importjdbc;

import com.galberio.codegen.hibernate.IImportHibernateMapping;
import com.galberio.commons.ui.progress.ProgressHandler;
import com.galberio.core.Project;
import com.galberio.groovy.GroovyClassCache;
import com.galberio.import_classes.ImportPackage;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.WeakHashMap;

public class ImportHibernateTools {

	/**
	 * One parser cache per project, so that each project's script is used.
	 */
	private static WeakHashMap<Project, GroovyClassCache<IImportHibernateMapping>> caches = new WeakHashMap<Project, GroovyClassCache<IImportHibernateMapping>>();

	public static void importHibernateMapping(InputStream in, Project project) throws Exception {
		// No charset is given, so the stream is decoded with the platform default encoding.
		Reader reader = new InputStreamReader(new BufferedInputStream(in));
		importHibernateMapping(reader, project);
	}

	public static void importHibernateMapping(Reader reader, Project project) throws Exception {
		IImportHibernateMapping parser = getParser(project);
		ImportPackage imported = new ImportPackage();
		ProgressHandler.setTaskName("Parsing file");
		parser.parse(reader, imported);
		ProgressHandler.setTaskName("Building class model");
		imported.build(project);
	}

	private static synchronized IImportHibernateMapping getParser(Project project) throws Exception {
		// The weak keys let a cache go away with its project, and the synchronized method stops
		// two threads from creating two caches for one project; each call returns what the cache's
		// createObject gives.
		GroovyClassCache<IImportHibernateMapping> cache = caches.computeIfAbsent(project,
				p -> new GroovyClassCache<IImportHibernateMapping>(p, ImportHibernateMapping.class));
		return cache.createObject();

	}
}
