/*
 * Drives the Hibernate mapping import action the way its popup menu entry does, then checks the
 * design model it leaves behind. Each test builds a fresh design project and writes a mapping file
 * into it with createFile. It hands the file to importMapping, which first registers an error
 * handler that copies any reported message into the error field and then runs the action. The
 * tests then read classifiers and variables back from the project, or inspect the captured
 * message.
 */
package com.galberio.designer.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.galberio.actions.ErrorHandler;
import com.galberio.browser.ProjectTreeView;
import com.galberio.core.AttributeType;
import com.galberio.core.ClassStereotype;
import com.galberio.core.ClassifierData;
import com.galberio.core.PackageData;
import com.galberio.core.Project;
import com.galberio.core.Variable;
import com.galberio.core.VariableData;
import com.galberio.core.VariableStereotype;
import com.galberio.importjdbc.ImportHibernateMappingAction;
import com.galberio.util.NamedObjects;

/**
 * "Import Hibernate Mapping" on a mapping file of a design project.
 */
public class HibernateMappingTest {
	/**
	 * Two classes in one package. Customer is named by its short name and resolved through the
	 * package attribute, while Order is fully qualified. Customer's set and Order's many-to-one
	 * share the CUSTOMER_ID column, and the first test expects them to end up as inverses of each
	 * other. Order's id uses java.lang.Long and is expected to arrive as the design type Long.
	 */
	private static final String MAPPING = "<?xml version=\"1.0\"?>\n"
			+ "<!DOCTYPE hibernate-mapping PUBLIC \"-//Hibernate/Hibernate Mapping DTD 3.0//EN\""
			+ " \"http://www.hibernate.org/dtd/hibernate-mapping-3.0.dtd\">\n"
			+ "<hibernate-mapping package=\"com.shop\">\n"
			+ "  <class name=\"Customer\" table=\"CUSTOMER\">\n"
			+ "    <id name=\"id\" column=\"ID\" type=\"long\"><generator class=\"native\"/></id>\n"
			+ "    <property name=\"name\" type=\"string\"/>\n"
			+ "    <set name=\"orders\" inverse=\"true\"><key column=\"CUSTOMER_ID\"/><one-to-many class=\"Order\"/></set>\n"
			+ "  </class>\n"
			+ "  <class name=\"com.shop.Order\" table=\"ORDERS\">\n"
			+ "    <id name=\"id\" type=\"java.lang.Long\"/>\n"
			+ "    <many-to-one name=\"customer\" class=\"Customer\" not-null=\"true\"><column name=\"CUSTOMER_ID\"/></many-to-one>\n"
			+ "  </class>\n"
			+ "</hibernate-mapping>\n";

	/**
	 * Message of the last reported error, or null if none was reported. It is written only by the
	 * handler registered in importMapping and is reset by hand between two imports in one test.
	 */
	private String error;

	@AfterEach
	public void unregister() {
		// Registers null in place of the handler, so the lambda that writes into this test
		// instance is not left in the shared registry for later tests.
		NamedObjects.getInstance().register(ErrorHandler.class, null);
	}

	/** Runs the action on the file as its popup menu entry does; errors are recorded. */
	private void importMapping(IFile file) throws Exception {
		// Only the message is kept; the title and the exception are dropped.
		NamedObjects.getInstance().register(ErrorHandler.class, (title, message, e) -> error = message);
		// The project tree view is opened on the active page, so the action gets a real part, as
		// it would from the view's own menu.
		IViewPart view = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView(ProjectTreeView.ID);
		ImportHibernateMappingAction delegate = new ImportHibernateMappingAction();
		// An empty Action only carries the enabled state. The assertion below checks that
		// selecting the file enabled it.
		IAction action = new Action() {
		};
		delegate.setActivePart(action, view);
		delegate.selectionChanged(action, new StructuredSelection(file));
		assertTrue(action.isEnabled());
		// Import failures reach the handler instead of being thrown, which is why each caller
		// checks error after this returns.
		delegate.run(action);
	}

	private static IFile createFile(Project project, String name, String text) throws Exception {
		IFile file = project.getEclipseProject().getFile(name);
		// The file is written as UTF-8 bytes, created with force set and without a progress
		// monitor. Creating a file that already exists fails, so each test uses its own project.
		file.create(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), true, null);
		return file;
	}

	@Test
	public void mappingGivesPersistentClassesAttributesAndAssociations() throws Exception {
		Project project = TestProjects.createDesignProject("HbmImport");
		// The folders are created parent first, src/com before src/com/shop, because a folder
		// cannot be created inside a missing one.
		project.getEclipseProject().getFolder("src/com").create(true, true, null);
		project.getEclipseProject().getFolder("src/com/shop").create(true, true, null);
		// Helper is a Java type in com.shop that the mapping never names. It lets the count of
		// designed classes show that only the mapped classes were designed.
		createFile(project, "src/com/shop/Helper.java", "package com.shop;\npublic class Helper {\n}\n");
		importMapping(createFile(project, "shop.hbm.xml", MAPPING));
		assertNull(error);

		PackageData pack = (PackageData) project.findPackage("com.shop");
		// A Java type of the package that the mapping does not name stays undesigned.
		assertEquals(2, pack.getDesignedClasses().size());
		ClassifierData customer = (ClassifierData) pack.findClassifier("Customer");
		ClassifierData order = (ClassifierData) pack.findClassifier("Order");
		assertSame(ClassStereotype.PERSISTENT, customer.getClassStereotype());
		assertSame(VariableStereotype.ID, order.findVariable("id").getStereotype());
		// The java.lang.Long type of the mapping arrives as the simple name Long.
		assertEquals("Long", ((AttributeType) order.findVariable("id").getType()).getName());
		Variable name = customer.findVariable("name");
		assertNull(name.getStereotype());
		// The Hibernate type string gives the attribute type String. A plain property gets no
		// stereotype, unlike the id.
		assertEquals("String", ((AttributeType) name.getType()).getName());
		Variable toCustomer = order.findVariable("customer");
		Variable orders = customer.findVariable("orders");
		// The many-to-one becomes a single-valued association to Customer and the set becomes a
		// many-valued one to Order; the last two assertions check that each is the other's
		// inverse.
		assertSame(customer, toCustomer.getType());
		assertTrue(toCustomer.isSingle());
		assertSame(order, orders.getType());
		assertFalse(orders.isSingle());
		assertSame(orders, toCustomer.getInverse());
		assertSame(toCustomer, orders.getInverse());
	}

	@Test
	public void aMappingWithoutTypesKeepsTheTypesOfExistingAttributes() throws Exception {
		Project project = TestProjects.createDesignProject("HbmUntyped");
		ClassifierData person = new ClassifierData("Person");
		project.newPackage("com.shop").addClassifier(person);
		// The design already types id as Long and salary as BigDecimal. The mapping below gives
		// neither a type attribute and adds note, which exists only in the mapping.
		person.addVariable(VariableData.createVariable(new AttributeType("Long"), "id", "1"));
		person.addVariable(VariableData.createVariable(new AttributeType("BigDecimal"), "salary", "1"));
		importMapping(createFile(project, "Person.hbm.xml", "<hibernate-mapping package=\"com.shop\"><class name=\"Person\">"
				+ "<id name=\"id\"><generator class=\"native\"/></id><property name=\"salary\"/><property name=\"note\"/>"
				+ "</class></hibernate-mapping>"));
		assertNull(error);
		assertEquals("Long", person.findVariable("id").getTypeName());
		assertEquals("BigDecimal", person.findVariable("salary").getTypeName());
		// note had no design attribute to keep a type from, so it gets String.
		assertEquals("String", person.findVariable("note").getTypeName());
	}

	@Test
	public void eachProjectImportsWithItsOwnScript() throws Exception {
		Project scripted = TestProjects.createDesignProject("HbmScripted");
		// A Groovy file with this name in the project root subclasses the import and throws from
		// parse. The message of that exception is what the handler reports.
		createFile(scripted, "ImportHibernateMapping.groovy", "class Refusing extends com.galberio.importjdbc.ImportHibernateMapping {\n"
				+ "  void parse(Reader r, com.galberio.import_classes.ImportPackage p) { throw new Exception('refused') }\n}\n");
		importMapping(createFile(scripted, "shop.hbm.xml", MAPPING));
		assertEquals("refused", error);
		// Reset, so the second import can show that a project without the script imports and
		// reports nothing.
		error = null;
		Project plain = TestProjects.createDesignProject("HbmPlain");
		importMapping(createFile(plain, "shop.hbm.xml", MAPPING));
		assertNull(error);
	}

	@Test
	public void aFileThatIsNoMappingIsReported() throws Exception {
		Project project = TestProjects.createDesignProject("HbmBad");
		// The .hbm.xml name still enables the action; the content, with a beans root, is what is
		// rejected, and no com.shop package is created.
		importMapping(createFile(project, "beans.hbm.xml", "<beans><bean id=\"x\"/></beans>"));
		assertNotNull(error);
		assertTrue(error.contains("Not a Hibernate mapping file"), error);
		assertNull(project.findPackage("com.shop"));
	}
}
