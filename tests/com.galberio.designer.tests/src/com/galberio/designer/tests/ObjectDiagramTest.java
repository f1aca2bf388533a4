/*
 * Tests designing objects for an operation in the object diagram editor, and the New Test command
 * that builds test operations from object states. setUp registers an error collector, a Dialogs
 * that confirms everything, and a SelectData whose class choice is whatever nextClass holds. It
 * then builds Customer and Order with inverse associations and a void operation named sample.
 * designSample opens the editor from the class diagram action and drives the editor's actions and
 * mouse events to make objects, an attribute value and links. The tests compare the body generated
 * from the objects with CODE, before and after a reload.
 */
package com.galberio.designer.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galberio.actions.ActionOrMenu;
import com.galberio.actions.ErrorHandler;
import com.galberio.actions.MenuForSubmenus;
import com.galberio.actions.MyAction;
import com.galberio.browser.OpenDiagramAction;
import com.galberio.classes.ClassDiagram;
import com.galberio.classesui.ClassDiagramActions;
import com.galberio.commons.ui.dialogs.Dialogs;
import com.galberio.core.AttributeType;
import com.galberio.core.ClassStereotype;
import com.galberio.core.Classifier;
import com.galberio.core.ClassifierData;
import com.galberio.core.DesignModel;
import com.galberio.core.DesignedObjects;
import com.galberio.core.Operation;
import com.galberio.core.OperationData;
import com.galberio.core.PackageData;
import com.galberio.core.Project;
import com.galberio.core.Value;
import com.galberio.core.VariableData;
import com.galberio.core.statements.CreateObject;
import com.galberio.core.statements.SetAttribute;
import com.galberio.core.statements.ui.StatementDiagram;
import com.galberio.data.Data;
import com.galberio.dynamic_util.StringUtil;
import com.galberio.graphics.Symbol;
import com.galberio.objects.LinkSymbol;
import com.galberio.objects.ObjectDiagram;
import com.galberio.objects.ObjectSymbol;
import com.galberio.objectsui.DesignObjectActions;
import com.galberio.objectsui.DesignObjectsEditor;
import com.galberio.objectsui.ObjectEditorFactory;
import com.galberio.objectsui.ObjectEditorInput;
import com.galberio.ui.SelectData;
import com.galberio.util.NamedObjects;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.XMLMemento;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The object design jobs: Design Objects and New Test from the class diagram menu, and the object diagram editor's
 * jobs through DesignObjectActions; the designed objects are the operation's body.
 */
public class ObjectDiagramTest {
	/**
	 * The body expected after designSample: the customer, the order made through the orders
	 * association with its add call, the name attribute, and order2 linked back through
	 * setCustomer.
	 */
	private static final String CODE = "shop.Customer customer = new shop.Customer();\n"
			+ "shop.Order order = new shop.Order();\ncustomer.getOrders().add(order);\ncustomer.setName(\"Smith\");\n"
			+ "shop.Order order2 = new shop.Order();\norder2.setCustomer(customer);";
	/**
	 * Messages received by the registered ErrorHandler; tearDown requires the list to be empty.
	 */
	private final List<String> errors = new ArrayList<String>();
	private Project project;
	private PackageData pack;
	private ClassifierData customer, order;
	private OperationData sample;
	/**
	 * The class the registered SelectData returns. It is set before each New Object... to choose
	 * the class of the new object.
	 */
	private Classifier nextClass;
	private ClassDiagramActions classActions;
	private ObjectDiagram diagram;
	private DesignObjectActions actions;
	private IWorkbenchPage page;

	@BeforeEach
	public void setUp() throws Exception {
		NamedObjects.getInstance().register(ErrorHandler.class, (title, message, e) -> errors.add(message));
		NamedObjects.getInstance().register(Dialogs.class, new Dialogs() {
			public boolean confirm(String title, String question) {
				return true;
			}

			public void information(String title, String message) {
			}
		});
		// Registered under a string key. selectData always takes the first offered item, and
		// selectProject returns the test's project.
		NamedObjects.getInstance().register("SelectDesignedData", new SelectData() {
			public Object selectData(String title, String message, Data[] items) {
				return items[0];
			}

			public Classifier selectClass(String title, Project p) {
				return nextClass;
			}

			public Project selectProject(String title, String message, Project initial) {
				return project;
			}
		});
		project = TestProjects.createDesignProject("ObjectTest");
		pack = project.newPackage("shop");
		customer = new ClassifierData("Customer");
		pack.addClassifier(customer);
		order = new ClassifierData("Order");
		pack.addClassifier(order);
		customer.addVariable(VariableData.createVariable(new AttributeType("String"), "name"));
		VariableData orders = VariableData.createAssociation(order, "orders", "*");
		customer.addVariable(orders);
		VariableData owner = VariableData.createVariable(customer, "customer", "0..1");
		order.addVariable(owner);
		orders.setInverse(owner);
		// A public void operation, given access 1, whose body the designed objects become.
		sample = customer.createOperation(1, project.getVoidType(), "sample");
		ClassDiagram classes = new ClassDiagram("Shop");
		pack.addDiagram(classes);
		classActions = new ClassDiagramActions();
		classActions.setActiveDiagram(classes);
		page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	@AfterEach
	public void tearDown() {
		// closeAllEditors(false) closes the editors without asking to save them.
		page.closeAllEditors(false);
		NamedObjects.getInstance().register(ErrorHandler.class, null);
		NamedObjects.getInstance().register(Dialogs.class, null);
		NamedObjects.getInstance().register("SelectDesignedData", null);
		// Checked last, so an error reported during any step of the test fails it.
		assertEquals(List.of(), errors);
	}

	private void run(String name) {
		TestProjects.run(actions, name);
	}

	private void type(String text) {
		TestProjects.type(diagram, text);
	}

	private void click(Rectangle r, int dy) {
		// A click is a press and a release 5 pixels right of the left edge and dy below the top.
		// designSample uses dy 30 to hit the customer's name attribute row.
		diagram.mouseDown(new Point(r.x + 5, r.y + dy));
		diagram.mouseUp(new Point(r.x + 5, r.y + dy));
	}

	private void clickEmpty() {
		// A press at 900,900, away from the drawn objects, before New Object... is run.
		diagram.mouseDown(new Point(900, 900));
	}

	private <T extends Symbol> List<T> symbols(Class<T> type) {
		List<T> list = new ArrayList<T>();
		for (Symbol s : diagram.getSymbols())
			if (type.isInstance(s))
				list.add(type.cast(s));
		return list;
	}

	private static OperationData operation(ClassifierData cl, String name) {
		for (Operation op : cl.getAllMethods())
			if (op.getNameStatic().equals(name))
				return (OperationData) op;
		throw new AssertionError("no operation " + name);
	}

	/** Design Objects on the operation opens the editor; the objects are made through the editor's actions. */
	private void designSample() throws Exception {
		// Design Objects takes the operation as its selected symbol. Running it creates the
		// operation's object diagram and makes its editor the active one.
		MyAction design = (MyAction) classActions.findAction("Design Objects");
		design.setSelectedSymbol(sample);
		assertTrue(design.isEnabled());
		design.run();
		diagram = sample.getObjects().getDiagram();
		assertSame(diagram, ((DesignObjectsEditor) page.getActiveEditor()).getDiagram());
		actions = new DesignObjectActions();
		actions.setActiveDiagram(diagram);

		nextClass = customer;
		clickEmpty();
		run("New Object...");
		// Index 0 is the customer, the first object made.
		ObjectSymbol c = symbols(ObjectSymbol.class).get(0);
		// The New submenu of a selected object: an object linked through one of its associations.
		MenuForSubmenus menu = (MenuForSubmenus) actions.findAction("New");
		menu.evaluate();
		MenuManager manager = new MenuManager();
		menu.menuAboutToShow(manager);
		for (IContributionItem item : manager.getItems())
			if (item instanceof ActionContributionItem && "orders : Order".equals(((ActionContributionItem) item).getAction().getText()))
				((ActionContributionItem) item).getAction().run();
		// The click 30 pixels down selects the name row, which Set Attribute then fills with the
		// typed text.
		click(c.getBounds(), 30);
		assertEquals("name", c.getSelectedAttribute().getNameStatic());
		run("Set Attribute");
		type("Smith");
		nextClass = order;
		clickEmpty();
		// The new order2 is made next. Set Link followed by a click near the customer's top links
		// order2 to it, which gives setCustomer in the body.
		run("New Object...");
		run("Set Link");
		click(c.getBounds(), 5);
	}

	@Test
	public void designedObjectsAreTheOperationsBody() throws Exception {
		designSample();
		// The name mapping returns each name unchanged, so class names stay qualified, as in
		// shop.Customer.
		assertEquals(CODE, DesignedObjects.getBody(sample, name -> name));
		// Two links: orders, from the submenu, and customer, from Set Link.
		assertEquals(2, symbols(LinkSymbol.class).size());
		assertTrue(diagram.isDirty());
		assertEquals("Smith", ((CreateObject) symbols(ObjectSymbol.class).get(0).getObjectRef()).getValue("name").toJava());
	}

	@Test
	public void objectsKeptAfterSaveAndEditorRestored() throws Exception {
		designSample();
		// Position of order2, at index 2, kept to check that the layout survives save and reload.
		Point at = symbols(ObjectSymbol.class).get(2).getBounds().getLocation();
		XMLMemento memento = XMLMemento.createWriteRoot("editor");
		// The editor input's saved state, restored by the factory, must resolve to the same
		// diagram object.
		new ObjectEditorInput(diagram).getPersistable().saveState(memento);
		assertSame(diagram, new ObjectEditorFactory().createElement(memento).getAdapter(Object.class));

		diagram.save();
		assertFalse(diagram.isDirty());
		DesignModel.getInstance().removeProject(project.getEclipseProject());
		Project loaded = DesignModel.getInstance().getProject(project.getEclipseProject());
		OperationData op = operation((ClassifierData) loaded.findPackage("shop").findClassifier("Customer"), "sample");
		assertEquals(CODE, DesignedObjects.getBody(op, name -> name));
		diagram = op.getObjects().getDiagram();
		assertEquals(at, symbols(ObjectSymbol.class).get(2).getBounds().getLocation());
		assertEquals(2, symbols(LinkSymbol.class).size());
	}

	@Test
	public void hideAttributesRemoveLinkAndDeleteObject() throws Exception {
		designSample();
		ObjectSymbol c = symbols(ObjectSymbol.class).get(0);
		click(c.getBounds(), 5);
		ActionOrMenu show = actions.findAction("Show Attributes");
		// After this, the customer's attributes are hidden and Show Attributes is the action
		// offered.
		run(show != null ? "Show Attributes" : "Hide Attributes");
		assertFalse(c.isAttributesVisible());
		assertNotNull(actions.findAction("Show Attributes"));

		// Only the link made through the customer association is selected, so Remove Link takes
		// out just the setCustomer statement.
		for (LinkSymbol link : symbols(LinkSymbol.class))
			if (link.getSetLink().getAssociation().getNameStatic().equals("customer"))
				diagram.select(link);
		run("Remove Link");
		assertEquals(1, symbols(LinkSymbol.class).size());
		assertFalse(DesignedObjects.getBody(sample, name -> name).contains("setCustomer"));

		// Deleting the order at index 1 removes its remaining orders link and its statements,
		// which leaves the customer, its name and order2.
		click(symbols(ObjectSymbol.class).get(1).getBounds(), 5);
		run("Delete Object");
		assertEquals(List.of(), symbols(LinkSymbol.class));
		assertEquals("shop.Customer customer = new shop.Customer();\ncustomer.setName(\"Smith\");\n"
				+ "shop.Order order2 = new shop.Order();", DesignedObjects.getBody(sample, name -> name));
		// A new object takes the first name that no object or parameter has.
		sample.setParameters(List.of(VariableData.createVariable(order, "order", null)));
		clickEmpty();
		run("New Object...");
		assertEquals("order3", symbols(ObjectSymbol.class).get(2).getObjectRef().getName());
	}

	/** Set Link from an Order object to an object of a subclass of Customer takes the association to Customer. */
	@Test
	public void linkTakesAnObjectOfASubclass() throws Exception {
		// Vip is a subclass of Customer, added to the package before the objects are designed.
		ClassifierData vip = new ClassifierData("Vip");
		vip.setSuperclass(customer);
		pack.addClassifier(vip);
		designSample();
		nextClass = vip;
		clickEmpty();
		run("New Object...");
		// Selecting order2 at index 2 and linking it to the Vip object at index 3 uses Order's
		// customer association, because Vip is a Customer.
		click(symbols(ObjectSymbol.class).get(2).getBounds(), 5);
		run("Set Link");
		click(symbols(ObjectSymbol.class).get(3).getBounds(), 5);
		assertTrue(DesignedObjects.getBody(sample, name -> name).endsWith("order2.setCustomer(vip);"));
	}

	/** An object of a subclass standing after the operation's class sets an inherited attribute; the design reads back. */
	@Test
	public void inheritedAttributeOfALaterSubclassReadsBack() throws Exception {
		ClassifierData vip = new ClassifierData("Vip");
		vip.setSuperclass(customer);
		pack.addClassifier(vip);
		// designObjects gives the diagram without opening the editor, and the object and attribute
		// are set on it directly.
		diagram = sample.designObjects().getDiagram();
		// The attribute is Customer's name, inherited by Vip. The literal carries its own quotes,
		// which the generated setter call keeps.
		diagram.setAttribute(new SetAttribute(diagram.createObject(vip, null, "vip", null), customer.findVariable("name"), new Value.Literal("\"Kafka\"")));
		project.save();
		DesignModel.getInstance().removeProject(project.getEclipseProject());
		Project loaded = DesignModel.getInstance().getProject(project.getEclipseProject());
		OperationData op = operation((ClassifierData) loaded.findPackage("shop").findClassifier("Customer"), "sample");
		// After the reload, the inherited attribute is still set on the Vip object, with Vip
		// created in the package shop.
		assertEquals("shop.Vip vip = new shop.Vip();\nvip.setName(\"Kafka\");", DesignedObjects.getBody(op, name -> name));
	}

	/** New Test on a new test class ShopTest: the test Add, from the state Empty to Full. */
	private ClassifierData newTest() throws Exception {
		ClassifierData tests = new ClassifierData("ShopTest");
		pack.addClassifier(tests);
		// The test class gets the PERSISTENT_TEST stereotype before New Test checks whether it is
		// enabled.
		tests.setStereotype(ClassStereotype.PERSISTENT_TEST);
		MyAction newTest = (MyAction) classActions.findAction("New Test");
		newTest.setSelectedSymbol(tests);
		assertTrue(newTest.isEnabled());
		Display display = Display.getCurrent();
		// New Test opens a modal dialog, so its fields are filled by a runnable queued on the
		// display, which runs once the dialog's event loop spins inside run(). The three texts
		// take the test name, the start state and the end state, and the default button confirms.
		display.asyncExec(() -> {
			for (Shell shell : display.getShells())
				if ("New Test".equals(shell.getText())) {
					List<Text> fields = new ArrayList<Text>();
					collect(shell, fields);
					fields.get(0).setText("Add");
					fields.get(1).setText("Empty");
					fields.get(2).setText("Full");
					shell.getDefaultButton().notifyListeners(SWT.Selection, new Event());
				}
		});
		newTest.run();
		return tests;
	}

	@Test
	public void newTestAddsFourOperationsWithTheirBodies() throws Exception {
		ClassifierData tests = newTest();
		// New Test creates object diagrams named after the states, plus the operations runAdd,
		// initEmpty, checkFull and testAdd. Objects drawn in Empty become initEmpty's body, and
		// checkFull stays empty while Full holds no objects.
		ObjectDiagram empty = (ObjectDiagram) pack.findDiagram("Empty");
		assertNotNull(pack.findDiagram("Full"));
		operation(tests, "runAdd");
		empty.createObject(customer, null, "customer", null);
		assertEquals("shop.Customer customer = new shop.Customer();",
				DesignedObjects.getBody(operation(tests, "initEmpty"), name -> name));
		assertEquals("", DesignedObjects.getBody(operation(tests, "checkFull"), name -> name));
		// testAdd calls init, run and check in that order, each call on its own line ending with
		// StringUtil.NEWLINE.
		String body = "initEmpty();" + StringUtil.NEWLINE + "runAdd();" + StringUtil.NEWLINE + "checkFull();"
				+ StringUtil.NEWLINE;
		assertEquals(body, DesignedObjects.getBody(operation(tests, "testAdd"), name -> name));

		project.save();
		DesignModel.getInstance().removeProject(project.getEclipseProject());
		Project loaded = DesignModel.getInstance().getProject(project.getEclipseProject());
		ClassifierData loadedTests = (ClassifierData) loaded.findPackage("shop").findClassifier("ShopTest");
		assertEquals(body, DesignedObjects.getBody(operation(loadedTests, "testAdd"), name -> name));
		assertFalse(((StatementDiagram) loaded.findPackage("shop").findDiagram("Empty")).isExecutable());
	}

	/** The states of New Test open in the object diagram editor; the objects drawn and saved there are init's body. */
	@Test
	public void newTestStateOpensInTheObjectEditor() throws Exception {
		newTest();
		// Opening the Empty state through OpenDiagramAction puts it in the object editor, where a
		// customer is then drawn.
		OpenDiagramAction.openDiagram(page.getActivePart(), pack.findDiagram("Empty"));
		diagram = ((DesignObjectsEditor) page.getActiveEditor()).getDiagram();
		actions = new DesignObjectActions();
		actions.setActiveDiagram(diagram);
		nextClass = customer;
		clickEmpty();
		run("New Object...");
		assertTrue(page.getActiveEditor().isDirty());
		// The editor's own save has to be enough for the drawn object to show up in initEmpty
		// after the reload.
		page.getActiveEditor().doSave(null);
		DesignModel.getInstance().removeProject(project.getEclipseProject());
		ClassifierData loaded = (ClassifierData) DesignModel.getInstance().getProject(project.getEclipseProject()).findPackage("shop").findClassifier("ShopTest");
		assertEquals("shop.Customer customer = new shop.Customer();", DesignedObjects.getBody(operation(loaded, "initEmpty"), name -> name));
	}

	/**
	 * Collects texts depth first, in layout order; newTest relies on this order for the name and
	 * the two states.
	 */
	private static void collect(Composite parent, List<Text> fields) {
		for (Control c : parent.getChildren()) {
			if (c instanceof Text)
				fields.add((Text) c);
			else if (c instanceof Composite)
				collect((Composite) c, fields);
		}
	}
}
