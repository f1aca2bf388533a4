/*
 * Tests the design model's save and load round trip, its view of Java types as imported
 * classifiers, and its naming rules. design builds a shop package with Customer and Order joined
 * by inverse associations, plus an attribute added through the undo manager, a tag, an operation
 * and a class diagram, using the model's name generators. The round-trip tests save, drop the
 * project from DesignModel and fetch it again, so the assertions read a newly loaded copy rather
 * than the objects built in memory. assertRefused passes when a change throws the given exception
 * kind or a subclass of it.
 */
package com.galberio.designer.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.fail;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IType;
import org.junit.jupiter.api.Test;

import com.galberio.classes.ClassDiagram;
import com.galberio.core.AttributeType;
import com.galberio.core.ClassStereotype;
import com.galberio.core.Classifier;
import com.galberio.core.ClassifierData;
import com.galberio.core.DesignModel;
import com.galberio.core.OperationData;
import com.galberio.core.PackageData;
import com.galberio.core.Project;
import com.galberio.core.Tag;
import com.galberio.core.Variable;
import com.galberio.core.VariableData;
import com.galberio.data.AddOrRemoveData;
import com.galberio.data.NameConflictException;
import com.galberio.data.NameException;
import com.galberio.data.UndoManager;

public class ModelTest {

	/** A package with Customer (an attribute, a tag, an operation) and Order, joined by a bidirectional association. */
	private static PackageData design(Project project) throws Exception {
		PackageData pack = project.newPackage("shop");
		// The classifier is added under a generated name and renamed after, so the rename is made
		// on a classifier already in the package.
		ClassifierData customer = new ClassifierData(pack.newClassifierName("Class"));
		pack.addClassifier(customer);
		customer.setName("Customer");
		ClassifierData order = new ClassifierData("Order");
		pack.addClassifier(order);
		order.setStereotype(ClassStereotype.TABLE);
		// The attribute gets access 1 and is added through an undoable add command rather than
		// through addVariable.
		VariableData name = VariableData.createVariable(new AttributeType("String"), customer.newVariableName("name"));
		name.setAccess(1);
		UndoManager.getInstance().doCommand(AddOrRemoveData.addCommand(customer, name, "Create attribute"));
		customer.addTag(new Tag("@Entity"));
		// The operation takes a generated name. The load test expects its signature as
		// operation1(int): int, with the one int parameter count.
		OperationData op = customer.createOperation(1, project.getIntType(), customer.newOperationName());
		op.setParameters(List.of(VariableData.createVariable(project.getIntType(), "count")));
		VariableData orders = VariableData.createAssociation(order, customer.newVariableName("orders"), "*");
		customer.addVariable(orders);
		// Order's end is named from Customer's name, and the load test finds it as customer with
		// multiplicity 0..1. setInverse is called on one side only, and the load test checks the
		// link in both directions.
		VariableData owner = VariableData.createVariable(customer, order.newVariableName(customer.getNameStatic()), "0..1");
		order.addVariable(owner);
		orders.setInverse(owner);
		pack.addDiagram(new ClassDiagram(pack.newDiagramName("Diagram")));
		return pack;
	}

	@Test
	public void designSavedAndLoadedBackIsEqual() throws Exception {
		Project project = TestProjects.createDesignProject("ModelSave");
		design(project);
		// Building the design marks the project dirty, and save clears the flag.
		assertTrue(project.isDirty());
		project.save();
		assertFalse(project.isDirty());
		assertTrue(project.getCorrespondingResource().exists());

		IProject eclipseProject = project.getEclipseProject();
		// Removing the project and fetching it again loads it from the saved resource; the
		// identity check below confirms the result is a new object.
		DesignModel.getInstance().removeProject(eclipseProject);
		Project loaded = DesignModel.getInstance().getProject(eclipseProject);
		assertFalse(loaded == project);
		assertFalse(loaded.isDirty());
		PackageData pack = (PackageData) loaded.findPackage("shop");
		assertEquals("Diagram1", pack.getDiagrams()[0].getNameStatic());
		assertTrue(pack.getDiagrams()[0] instanceof ClassDiagram);
		ClassifierData customer = (ClassifierData) pack.findClassifier("Customer");
		ClassifierData order = (ClassifierData) pack.findClassifier("Order");
		assertFalse(customer.isImported());
		assertSame(ClassStereotype.TABLE, order.getStereotype());
		assertNull(customer.getStereotype());
		assertEquals("@Entity", customer.getTags()[0].getNameStatic());
		assertEquals("String", ((VariableData) customer.findVariable("name")).getTypeName());
		assertEquals("operation1(int): int", ((OperationData) customer.getAllMethods()[0]).getSignature());
		VariableData orders = (VariableData) customer.findVariable("orders");
		VariableData owner = (VariableData) order.findVariable("customer");
		assertSame(order, orders.getType());
		assertSame(customer, owner.getType());
		assertFalse(orders.isSingle());
		assertEquals("0..1", owner.getMultiplicity());
		assertSame(owner, orders.getInverse());
		assertSame(orders, owner.getInverse());
		assertSame(Variable.RelationType.Association, orders.getRelationType());
	}

	@Test
	public void javaTypeIsAnImportedClassifierAndSavedDesignGetsItsCode() throws Exception {
		Project project = TestProjects.createDesignProject("ModelImport");
		// A real Java package and compilation unit are created in src through JDT, so the model
		// has a Java type to read.
		IPackageFragment javaPackage = project.getJavaProject()
				.getPackageFragmentRoot(project.getEclipseProject().getFolder("src")).createPackageFragment("shop", true, null);
		javaPackage.createCompilationUnit("Util.java", "package shop;\npublic class Util {\n\tint size;\n\tpublic int help(int n) { return n; }\n}\n", true, null);
		IType type = javaPackage.getCompilationUnit("Util.java").getType("Util");

		// Asking DesignModel for the IType yields an imported classifier whose method and field
		// come from the Java source, and the project finds that same object for the type.
		Classifier util = DesignModel.getInstance().getClassifier(type);
		assertTrue(util.isImported());
		assertSame(util, project.findData(type));
		assertEquals("help", util.getAllMethods()[0].getNameStatic());
		assertEquals("size", util.getVariables()[0].getNameStatic());
		assertTrue(project.findPackage("shop").isImported());

		// A designed package of that name lists the designed class and the Java type.
		PackageData pack = project.createPackage(javaPackage);
		assertEquals("src", pack.getRootName());
		ClassifierData customer = new ClassifierData("Customer");
		pack.addClassifier(customer);
		assertNull(customer.getJavaElement());
		// The designed class gets a Java element only once the project is saved. After that, the
		// package lists two classifiers: Customer and the Java type Util.
		project.save();
		assertNotNull(customer.getJavaElement());
		assertEquals(2, pack.getClassifiers().length);
		assertSame(pack, project.findPackage("shop"));
	}

	/** A change the model must refuse (the fragment imports no org.junit.jupiter.api.function). */
	private interface Change {
		void run() throws Exception;
	}

	/**
	 * Any other exception is rethrown unchanged. A change that throws nothing fails the test with
	 * the expected kind's name.
	 */
	private static void assertRefused(Class<? extends Exception> kind, Change change) throws Exception {
		try {
			change.run();
		} catch (Exception e) {
			if (kind.isInstance(e)) {
				return;
			}
			throw e;
		}
		fail(kind.getSimpleName() + " expected");
	}

	@Test
	public void nameConflictsAndBadNamesAreRefused() throws Exception {
		Project project = TestProjects.createDesignProject("ModelNames");
		PackageData pack = design(project);
		ClassifierData customer = (ClassifierData) pack.findClassifier("Customer");
		// Renaming to a taken class name, adding a second Order, and renaming an attribute to the
		// existing association name orders are each refused as conflicts.
		assertRefused(NameConflictException.class, () -> customer.setName("Order"));
		assertRefused(NameConflictException.class, () -> pack.addClassifier(new ClassifierData("Order")));
		assertRefused(NameConflictException.class, () -> ((VariableData) customer.findVariable("name")).setName("orders"));
		// A name that starts with a digit is refused as a bad name.
		assertRefused(NameException.class, () -> customer.setName("2nd"));
		// name is taken, so the generator gives name1. The classifier generator also gives Class1,
		// although no class is named Class after the rename in design. Customer still has its name
		// after the refused renames.
		assertEquals("name1", customer.newVariableName("name"));
		assertEquals("Class1", pack.newClassifierName("Class"));
		assertEquals("Customer", customer.getNameStatic());
	}
}
