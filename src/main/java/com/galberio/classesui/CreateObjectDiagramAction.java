/*
 * Base for actions that need a target package. The selection sets pack, either directly from a
 * package or from a class diagram's package, and the action is enabled only when one was found.
 */
package com.galberio.classesui;

import com.galberio.actions.MyAction;
import com.galberio.classes.ClassDiagram;
import com.galberio.core.PackageData;

public abstract class CreateObjectDiagramAction extends MyAction {
	protected PackageData pack;

	public CreateObjectDiagramAction(String text, String imageFile, String toolTipText) {
		super(text, imageFile, toolTipText);
	}

	public void setSelectedSymbol(Object selection) {
		if (selection instanceof PackageData) {
			pack = (PackageData)selection;
		} else if (selection instanceof ClassDiagram) {
			pack = ((ClassDiagram)selection).getPackageData();
		} else {
			pack = null;
		}
		setEnabled(pack!=null);
	}
}
