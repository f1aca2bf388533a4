/*
 * Offers a project's source folders as the choices of an editable option, with "(default)" placed
 * first. getSourceDirectories asks ASTUtil for the Java project's package fragment roots, drops
 * the "/" entry and turns a JavaModelException into a RuntimeException.
 */
package com.galberio.config;

import com.galberio.codegen.ASTUtil;
import com.galberio.commons.ui.properties.ChoiceOption;

import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;

public class SourceDirOption extends ChoiceOption {
    
    @SuppressWarnings("unchecked")
    protected SourceDirOption(String key, String name, IProject eclipseProject, Map<?, ?> map) {
        super(key, name, getSourceDirectories(eclipseProject), (Map)map);
        setEditable(true);
    }

    private static String[] getSourceDirectories(IProject eclipseProject) {
        IJavaProject javaProject = JavaCore.create(eclipseProject);
        
        List<String> roots = getSourceDirectories(javaProject);
        // Inserting at index 0 needs the list returned by ASTUtil to be modifiable.
        roots.add(0, "(default)");
        return roots.toArray(new String[roots.size()]);
    }

    /**
     * Gets a list of the source directories for a Java project.
     */
    public static List<String> getSourceDirectories(IJavaProject javaProject) {
        try {
            List<String> roots = ASTUtil.getPackageFragmentRoots(javaProject);
            // A project whose root is itself a source folder thus lists only its other folders.
            if (roots.contains("/")) {
                roots.remove("/");
            }
            return roots;
        } catch (JavaModelException e) {
            // Wrapped unchecked so the static helper can be called from the constructor's super
            // call.
            throw new RuntimeException("Could not get source directories",e);
        }
    }
}
