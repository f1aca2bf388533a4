package com.galberio.commons.launch;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.launching.IJavaLaunchConfigurationConstants;
import org.eclipse.jdt.launching.IRuntimeClasspathEntry;
import org.eclipse.jdt.launching.JavaRuntime;
import org.osgi.framework.Bundle;

/**
 * Runs a main class in a separate VM, on the Java project's classpath plus entries of plug-ins.
 */
public class LaunchApplication {
	private static final Logger log = Logger.getLogger(LaunchApplication.class);
	private final IJavaProject project;
	private final Class<?> mainClass;
	private final List<String> arguments = new ArrayList<String>();
	private String vmArgument;
	/** Absolute paths of the plug-in entries, after the project's classpath. */
	private final List<String> pluginEntries = new ArrayList<String>();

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
		Bundle bundle = Platform.getBundle(pluginId);
		if (bundle == null)
			log.info("No plug-in " + pluginId);
		else
			addBundleToClasspath(bundle, entries);
	}

	/**
	 * Adds the entries that exist in the plug-in, or the plug-in's own location when it is one jar.
	 */
	public void addPluginToClasspath(Plugin plugin, String[] entries) {
		addBundleToClasspath(plugin.getBundle(), entries);
	}

	private void addBundleToClasspath(Bundle bundle, String[] entries) {
		try {
			boolean found = false;
			for (String entry : entries) {
				URL url = FileLocator.find(bundle, new Path(entry));
				if (url != null) {
					addEntry(new File(FileLocator.toFileURL(url).getPath()));
					found = true;
				}
			}
			if (!found) {
				// A jar, or a plug-in folder run from the workspace with its classes in target/classes
				File location = FileLocator.getBundleFile(bundle);
				File classes = new File(location, "target/classes");
				addEntry(classes.isDirectory() ? classes : location);
			}
		} catch (IOException e) {
			log.warn("Cannot add plug-in " + bundle.getSymbolicName() + " to the classpath", e);
		}
	}

	private void addEntry(File file) {
		String path = file.getAbsolutePath();
		if (!pluginEntries.contains(path))
			pluginEntries.add(path);
	}

	/**
	 * Starts the VM in the project's folder; the arguments are quoted so that each stays one.
	 */
	public ILaunch launch() throws Exception {
		ILaunchManager manager = DebugPlugin.getDefault().getLaunchManager();
		ILaunchConfigurationWorkingCopy config = manager
				.getLaunchConfigurationType(IJavaLaunchConfigurationConstants.ID_JAVA_APPLICATION)
				.newInstance(null, mainClass.getSimpleName());
		config.setAttribute(IJavaLaunchConfigurationConstants.ATTR_PROJECT_NAME, project.getElementName());
		config.setAttribute(IJavaLaunchConfigurationConstants.ATTR_MAIN_TYPE_NAME, mainClass.getName());
		config.setAttribute(IJavaLaunchConfigurationConstants.ATTR_PROGRAM_ARGUMENTS,
				DebugPlugin.renderArguments(arguments.toArray(new String[arguments.size()]), null));
		if (vmArgument != null)
			config.setAttribute(IJavaLaunchConfigurationConstants.ATTR_VM_ARGUMENTS, vmArgument);
		List<String> classpath = new ArrayList<String>();
		for (IRuntimeClasspathEntry entry : JavaRuntime.computeUnresolvedRuntimeClasspath(project))
			classpath.add(entry.getMemento());
		for (String path : pluginEntries)
			classpath.add(JavaRuntime.newArchiveRuntimeClasspathEntry(new Path(path)).getMemento());
		config.setAttribute(IJavaLaunchConfigurationConstants.ATTR_DEFAULT_CLASSPATH, false);
		config.setAttribute(IJavaLaunchConfigurationConstants.ATTR_CLASSPATH, classpath);
		log.info("launch " + mainClass.getName() + " " + arguments.size() + " arguments, classpath " + pluginEntries);
		return config.launch(ILaunchManager.RUN_MODE, null);
	}
}
