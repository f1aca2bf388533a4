package com.galberio.groovy;

import com.galberio.core.Project;

/**
 * The compiled Groovy script of one project that replaces a default class: the script is
 * "SimpleName.groovy" at the project root, recompiled when it changes; without it the default
 * class is used.
 */
public class GroovyClassCache<T> {
	private final Project project;
	private final Class<? extends T> defaultClass;

	public GroovyClassCache(Project project, Class<? extends T> defaultClass) {
		this.project = project;
		this.defaultClass = defaultClass;
	}

	/**
	 * A new instance of the script's class, compiling it if necessary, or of the default class.
	 */
	public T createObject() throws Exception {
		throw new UnsupportedOperationException();
	}
}
