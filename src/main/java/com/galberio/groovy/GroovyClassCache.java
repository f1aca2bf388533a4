package com.galberio.groovy;

import com.galberio.core.Project;

import groovy.lang.GroovyClassLoader;

import java.io.InputStreamReader;
import java.io.Reader;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IFile;

/**
 * The compiled Groovy script of one project that replaces a default class: the script is
 * "SimpleName.groovy" at the project root, recompiled when it changes; without it the default
 * class is used.
 */
public class GroovyClassCache<T> {
	private static final Logger log = Logger.getLogger(GroovyClassCache.class);
	private final Project project;
	private final Class<? extends T> defaultClass;
	private Class<?> scriptClass;
	/** The modification stamp of the script when scriptClass was compiled. */
	private long compiledStamp;

	public GroovyClassCache(Project project, Class<? extends T> defaultClass) {
		this.project = project;
		this.defaultClass = defaultClass;
	}

	/**
	 * A new instance of the script's class, compiling it if necessary, or of the default class.
	 */
	@SuppressWarnings("unchecked")
	public T createObject() throws Exception {
		IFile script = project.getFile(defaultClass.getSimpleName() + ".groovy");
		if (!script.exists())
			return defaultClass.getDeclaredConstructor().newInstance();
		if (scriptClass == null || compiledStamp != script.getModificationStamp()) {
			log.info("compile " + script.getFullPath());
			// A new loader per compilation; its parent (the plug-in) gives the script the model
			// classes and the default class to extend.
			GroovyClassLoader loader = new GroovyClassLoader(defaultClass.getClassLoader());
			try (Reader reader = new InputStreamReader(script.getContents(true), script.getCharset())) {
				scriptClass = loader.parseClass(reader, script.getName());
			}
			compiledStamp = script.getModificationStamp();
		}
		return (T) scriptClass.getDeclaredConstructor().newInstance();
	}
}
