/*
 * Handles drag-and-drop onto a class diagram. JDT types, compilation units and model Classifiers
 * are turned into Classifiers, and all of them are checked to belong to the diagram's project.
 * Each is then drawn with its attributes and operations shown as imported, followed by a single
 * repaint.
 */
package com.galberio.classesui;

import com.galberio.classes.ClassDiagram;
import com.galberio.classes.ClassSymbol;
import com.galberio.core.Classifier;
import com.galberio.core.DesignModel;
import com.galberio.ui.DropReceiver;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.swt.dnd.DropTargetEvent;

class DropClass extends DropReceiver {
	private final ClassDiagram diagram;

	public DropClass(ClassDiagram diagram) {
		this.diagram = diagram;
	}

	public boolean canReceive(Object element) {
		if (element instanceof IType || element instanceof ICompilationUnit || element instanceof Classifier)
			return true;
		return false;
	}

	public boolean canReceiveMultipleElements() {
		return true;
	}

	@Override
	public void receiveDroppedElements(DropTargetEvent event, List elements) throws JavaModelException {
		ArrayList<Classifier> classes = new ArrayList<Classifier>();
		for (Object element : elements) {
			if (element instanceof Classifier) {
				classes.add((Classifier) element);
			} else if (element instanceof IType) {
				classes.add(DesignModel.getInstance().getClassifier((IType) element));
			} else if (element instanceof ICompilationUnit) {
				ICompilationUnit unit = (ICompilationUnit) element;
				// Each type the compilation unit lists adds its own Classifier; dropped elements
				// of any other kind are skipped.
				for (IType type : unit.getTypes()) {
					classes.add(DesignModel.getInstance().getClassifier(type));
				}
			}
		}
		// Check that all classes are in this project.
		for (Classifier cl : classes)
			if (cl.getProject()!=diagram.getPackage().getProject())
				throw new IllegalArgumentException("Cannot drag and drop to another project");

		// IMPORTED is ORed into the default display flags, which keeps any bits already set.
		ClassSymbol.Appearance appearance = new ClassSymbol.Appearance();
		appearance.displayAttributes|=ClassSymbol.Appearance.IMPORTED;
		appearance.displayOperations|=ClassSymbol.Appearance.IMPORTED;
		// The same Appearance object is passed for every dropped class.
		for (Classifier cl : classes)
			diagram.drawClass(cl, appearance);
		diagram.repaint();
	}
}
