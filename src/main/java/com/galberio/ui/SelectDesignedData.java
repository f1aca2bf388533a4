/*
 * Builds, for each kind of selection, an ordered map from model element to display label and hands
 * it to one shared list-dialog helper. The map's key order sets the order of the elements given to
 * the dialog. The same map backs the label provider, so each element shows the label stored for
 * it. A cancelled dialog yields null, and the casts in the typed methods pass that null through.
 */
package com.galberio.ui;

import com.galberio.core.Classifier;
import com.galberio.core.DesignModel;
import com.galberio.core.DesignedPackage;
import com.galberio.core.Project;
import com.galberio.data.Data;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;

/**
 * The SelectData that picks among designed model elements with a filtered list dialog.
 */
public class SelectDesignedData implements SelectData {

	public Object selectData(String title, String message, Data[] items) {
		// A repeated item keeps its first position but takes the later label, and it is offered
		// only once.
		Map<Object, String> labels = new LinkedHashMap<Object, String>();
		for (Data item : items)
			labels.put(item, item.getNameStatic());
		// No initial element is passed, so nothing is preselected.
		return select(title, message, labels, null);
	}

	/** The classes of every package of the project, each shown with its package. */
	public Classifier selectClass(String title, Project project) {
		Map<Object, String> labels = new LinkedHashMap<Object, String>();
		// Each label reads "class - package", so equally named classes in different packages can
		// be told apart.
		for (DesignedPackage pack : project.getPackages())
			for (Classifier cl : pack.getClassifiers())
				labels.put(cl, cl.getNameStatic() + " - " + pack.getNameStatic());
		return (Classifier) select(title, "Select a class", labels, null);
	}

	public Project selectProject(String title, String message, Project initial) {
		Map<Object, String> labels = new LinkedHashMap<Object, String>();
		for (Project project : DesignModel.getInstance().getProjects())
			labels.put(project, project.getNameStatic());
		return (Project) select(title, message, labels, initial);
	}

	private static Object select(String title, String message, Map<Object, String> labels, Object initial) {
		ElementListSelectionDialog dialog = new ElementListSelectionDialog(
				PlatformUI.getWorkbench().getModalDialogShellProvider().getShell(), new LabelProvider() {
					@Override
					public String getText(Object element) {
						return labels.get(element);
					}
				});
		dialog.setTitle(title);
		dialog.setMessage(message);
		// The map's key set is the full list of choices.
		dialog.setElements(labels.keySet().toArray());
		if (initial != null)
			dialog.setInitialSelections(initial);
		// getFirstResult gives a single element even though the dialog returns an array.
		return dialog.open() == Window.OK ? dialog.getFirstResult() : null;
	}
}
