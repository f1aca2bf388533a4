/*
 * Checks the dependency tracking behind the editors. A DerivedValue runs evaluate again when a
 * DynamicObject it read through get() changes, but not after stop or after its parent is disposed.
 * The tests also check that the model fields a diagram shows are observable, and that
 * DeleteSelectedClass confirms through the Dialogs registered in NamedObjects and can be undone
 * through UndoManager. They also check that DesignedProjectNature attaches a design Project to an
 * Eclipse project and detaches it again. The Dialogs registration is process-wide and is cleared
 * after each test.
 */
package com.galberio.designer.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.fail;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.StructuredSelection;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.galberio.actions.DeleteSelectedClass;
import com.galberio.commons.ui.dialogs.Dialogs;
import com.galberio.core.AttributeType;
import com.galberio.core.ClassifierData;
import com.galberio.core.DesignModel;
import com.galberio.core.OperationData;
import com.galberio.core.PackageData;
import com.galberio.core.Project;
import com.galberio.core.Variable;
import com.galberio.core.VariableData;
import com.galberio.core.VariableStereotype;
import com.galberio.data.UndoManager;
import com.galberio.project.DesignedProjectNature;
import com.galberio.dynamic.DerivedValue;
import com.galberio.dynamic.DynamicObject;
import com.galberio.dynamic.DynamicParentImpl;
import com.galberio.util.NamedObjects;

/**
 * The dynamic values the editors, the Project Tree and the actions rest on, and the undoable model commands.
 */
public class DynamicModelTest {

	/** Records what it read from the name on each evaluation. */
	private static class Title extends DerivedValue {
		/**
		 * Holds one entry per evaluation, in order, so the test can count runs and see each value
		 * read.
		 */
		final List<String> seen = new ArrayList<String>();
		final DynamicObject<String> name;

		Title(DynamicParentImpl parent, DynamicObject<String> name) {
			super(parent, "title");
			this.name = name;
		}

		protected void evaluate() {
			// Reading through get() is what makes the title depend on name.
			seen.add(name.get());
		}
	}

	@Test
	public void derivedValueFollowsChangesUntilDisposed() {
		DynamicParentImpl parent = new DynamicParentImpl();
		DynamicObject<String> name = new DynamicObject<String>(parent, "name");
		name.set("A");
		Title title = new Title(parent, name);
		// start evaluates once at once, recording "A". Setting "B" runs it again, while setting
		// the same value does not.
		title.start();
		name.set("B");
		name.set("B"); // no change, no evaluation
		assertEquals(List.of("A", "B"), title.seen);

		title.stop();
		name.set("C");
		// Changes made while stopped are not replayed one by one; the next start evaluates once
		// with the current value "C".
		title.start();
		assertEquals(List.of("A", "B", "C"), title.seen);

		// Disposing the parent ends the title for good, so "D" is never recorded.
		parent.dispose();
		name.set("D");
		assertEquals(List.of("A", "B", "C"), title.seen);
	}

	@Test
	public void staticReadsAndSelfChangesDoNotReevaluate() {
		DynamicParentImpl parent = new DynamicParentImpl();
		DynamicObject<Integer> count = new DynamicObject<Integer>(parent, "count");
		DynamicObject<Integer> other = new DynamicObject<Integer>(parent, "other");
		count.set(0);
		other.set(0);
		int[] runs = { 0 };
		DerivedValue increment = new DerivedValue(parent, "increment") {
			protected void evaluate() {
				runs[0]++;
				// getStatic reads without creating a dependency, so other.set(5) leaves runs at 1.
				// The evaluation's own write to count does not run it again either, while an
				// outside count.set(10) runs it once and makes count 11.
				other.getStatic();
				count.set(count.get() + 1);
			}
		};
		increment.start();
		other.set(5);
		assertEquals(1, runs[0]);
		count.set(10);
		assertEquals(2, runs[0]);
		assertEquals(11, count.getStatic());
	}

	@Test
	public void theFieldsADiagramShowsAreObservable() {
		VariableData end = VariableData.createVariable(new AttributeType("String"), "name");
		OperationData operation = new OperationData("find", null);
		ClassifierData cl = new ClassifierData("Order");
		List<String> seen = new ArrayList<String>();
		DynamicParentImpl parent = new DynamicParentImpl();
		new DerivedValue(parent, "rows") {
			protected void evaluate() {
				// Reads seven model fields. Each of the seven setters below changes one of them,
				// so one first run plus seven reruns gives 8 entries.
				seen.add(end.getMultiplicity() + end.getStereotype() + end.getTypeName() + end.getRelationType()
						+ operation.getReturnType() + cl.getSuperclass() + cl.isInterface());
			}
		}.start();
		end.setMultiplicity("*");
		end.setStereotype(VariableStereotype.ID);
		end.setType(new AttributeType("int"));
		end.setRelationType(Variable.RelationType.Composite);
		operation.setReturnType(cl);
		cl.setSuperclass(new ClassifierData("Base"));
		cl.setInterface(true);
		assertEquals(8, seen.size());
		parent.dispose();
	}

	/** Answers the delete confirmation with {@link #answer}. */
	private static boolean answer;

	@AfterEach
	public void unregisterDialogs() {
		NamedObjects.getInstance().register(Dialogs.class, null);
	}

	@Test
	public void deletedClassesNoLongerExistAndUndoBringsThemBack() throws Exception {
		// The delete action asks for confirmation through this registered Dialogs, which returns
		// the current answer.
		NamedObjects.getInstance().register(Dialogs.class, new Dialogs() {
			public boolean confirm(String title, String question) {
				return answer;
			}

			public void information(String title, String message) {
			}
		});
		Project project = TestProjects.createDesignProject("DynamicModelTest");
		PackageData pack = project.newPackage("shop");
		ClassifierData order = new ClassifierData("Order");
		ClassifierData item = new ClassifierData("Item");
		pack.addClassifier(order);
		pack.addClassifier(item);
		List<Integer> counts = new ArrayList<Integer>();
		DynamicParentImpl parent = new DynamicParentImpl();
		new DerivedValue(parent, "classes") {
			protected void evaluate() {
				counts.add(pack.getClassifiers().length);
			}
		}.start();

		DeleteSelectedClass delete = new DeleteSelectedClass();
		delete.selectionChanged(new Action() {}, new StructuredSelection(order));
		answer = false;
		// Confirmation is refused, so the class must still exist.
		delete.run(null);
		assertTrue(order.exists());

		answer = true;
		delete.run(null);
		assertFalse(order.exists());
		try {
			// The selection still names order, which no longer exists, so the delete throws
			// IllegalStateException.
			delete.run(null);
			fail("a deleted class was deleted again");
		} catch (IllegalStateException e) {
			// a selected element that no longer exists aborts the delete
		}

		UndoManager.getInstance().undo();
		assertTrue(order.exists());
		delete.selectionChanged(new Action() {}, new StructuredSelection(List.of(order, item)));
		delete.run(null);
		assertFalse(order.exists() || item.exists());
		// Counts are 2 at start, 1 after the first delete, 2 after undo, then 1 and 0, because the
		// two classes are removed one after the other and each removal is observed.
		assertEquals(List.of(2, 1, 2, 1, 0), counts);

		// One undo must bring back both classes removed in a single delete run.
		UndoManager.getInstance().undo();
		assertTrue(order.exists() && item.exists());
		assertEquals(2, pack.getClassifiers().length);
		parent.dispose();
	}

	@Test
	public void theNatureSwitchesTheDesignOnAndOff() throws Exception {
		DesignModel model = DesignModel.getInstance();
		// A plain Java project has no design Project until the nature is switched on.
		IProject eclipseProject = TestProjects.createJavaProject("NatureTest");
		assertNull(model.getProject(eclipseProject));
		DesignedProjectNature.setOn(eclipseProject, true);
		Project project = model.getProject("NatureTest");
		assertSame(project, model.findProject(eclipseProject));
		assertSame(project, model.getProject(eclipseProject));
		IFile file = project.getCorrespondingResource();
		// Both the design file and a package adapt to the Eclipse side, in opposite directions.
		assertSame(project, Adapters.adapt(file, Project.class));
		PackageData pack = project.newPackage("p");
		assertSame(eclipseProject, Adapters.adapt(pack, IResource.class));

		// Switching the nature off drops the Project, so both lookups and the file adaptation give
		// null.
		DesignedProjectNature.setOn(eclipseProject, false);
		assertNull(model.findProject(eclipseProject));
		assertNull(model.getProject(eclipseProject));
		assertNull(Adapters.adapt(file, Project.class));
	}
}
