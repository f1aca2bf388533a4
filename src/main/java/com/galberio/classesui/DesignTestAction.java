/*
 * Menu action that adds a designed unit test to a persistent test class. It asks for the test name
 * and the object diagrams in a CreateTestDialog, and on OK it builds a DesignedTest, which adds
 * the test operations.
 */
package com.galberio.classesui;

import com.galberio.actions.MyAction;
import com.galberio.classes.ClassSymbol;
import com.galberio.core.ClassStereotype;
import com.galberio.core.ClassifierData;
import com.galberio.core.OperationData;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

class DesignTestAction extends MyAction {
	static final String NAME="New Test";

	private ClassifierData testClass;

	public DesignTestAction() {
		super("New &Test", "icons/designTest.gif", "Design a unit test in an object diagram");
	}

	public void setSelectedSymbol(Object s) {
		testClass=null;
		ClassifierData cl=null;
		if (s instanceof ClassifierData)
			cl = (ClassifierData) s;
		if (s instanceof ClassSymbol) {
			cl = (ClassifierData) ((ClassSymbol) s).getClassifier();
		}
		// Only designed classes with the PERSISTENT_TEST stereotype qualify; anything else
		// disables the action and keeps it out of the popup.
		if (cl!=null && cl.isDesignedCode() && ClassStereotype.PERSISTENT_TEST.equals(cl.getStereotype()))
			testClass=cl;
		setPopupAction(testClass!=null);
		setEnabled(testClass!=null && context.isReady());
	}

	private boolean isTestFunction(OperationData oper) {
		if (oper.getName().startsWith("test") && oper.getParameters().length==0)
			return true;
		return false;
	}

	public void doAction() throws PartInitException {
		getActivePage();
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		CreateTestDialog dialog = new CreateTestDialog(shell, testClass.getPackageData());
		int buttonId = dialog.open();
		if (buttonId!=Window.OK)
			return;
		// The getters run after the dialog has closed, so diagrams for typed names are added to
		// the package only when OK was pressed.
		new DesignedTest(testClass, dialog.getTestName(),
			dialog.getInitialState(), dialog.getResultState());
	}
}
