package com.galberio.commons.launch;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Plugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.jdt.core.IJavaProject;

/**
 * Runs a main class in a separate VM, on the Java project's classpath plus entries of plug-ins.
 */
public class LaunchApplication {
	private final IJavaProject project;
	private final Class<?> mainClass;
	private final List<String> arguments = new ArrayList<String>();
	private String vmArgument;

	public LaunchApplication(IJavaProject project, Class<?> mainClass) {
		this.project = project;
		this.mainClass = mainClass;
	}

	public void setArguments(List<String> args) {
		arguments.clear();
		arguments.addAll(args);
	}

	public void addArgument(String arg) {
		arguments.add(arg);
	}

	public void setVMArgument(String vmArgument) {
		this.vmArgument = vmArgument;
	}

	/**
	 * Adds the entries that exist in the installed plug-in, or the plug-in's own location when it
	 * is one jar.
	 */
	public void addPluginToClasspath(String pluginId, String[] entries) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Adds the entries that exist in the plug-in, or the plug-in's own location when it is one jar.
	 */
	public void addPluginToClasspath(Plugin plugin, String[] entries) {
		throw new UnsupportedOperationException();
	}

	public ILaunch launch() throws Exception {
		throw new UnsupportedOperationException();
	}
}
