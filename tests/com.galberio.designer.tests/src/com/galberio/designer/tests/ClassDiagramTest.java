/*
 * Tests the class diagram editor end to end. Each test opens a real editor on a fresh diagram in a
 * new design project, then drives it as a user would: pressing the mouse at points on symbols,
 * running ClassDiagramActions by their text and typing into the editor's text box. setUp registers
 * an ErrorHandler that records messages and a Dialogs that confirms every question, and the
 * diagram subclass captures the last error status. tearDown closes the editors without saving,
 * removes the registrations and requires that no error was reported.
 */
package com.galberio.designer.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galberio.actions.ChooseAction;
import com.galberio.actions.ErrorHandler;
import com.galberio.actions.MenuForSubmenus;
import com.galberio.actions.MyAction;
import com.galberio.classes.AssocSymbol;
import com.galberio.classes.ClassDiagram;
import com.galberio.classes.ClassSymbol;
import com.galberio.classes.TagSymbol;
import com.galberio.classesui.ClassDiagramActions;
import com.galberio.classesui.ClassDiagramBuilder;
import com.galberio.classesui.ClassesEditor;
import com.galberio.classesui.ClassesInput;
import com.galberio.classesui.SelectOperationStereotype;
import com.galberio.commons.ui.dialogs.Dialogs;
import com.galberio.core.Classifier;
import com.galberio.core.ClassifierData;
import com.galberio.core.DesignModel;
import com.galberio.core.OperationData;
import com.galberio.core.OperationStereotype;
import com.galberio.core.PackageData;
import com.galberio.core.Project;
import com.galberio.core.Tag;
import com.galberio.core.TaggedElement;
import com.galberio.core.VariableData;
import com.galberio.graphics.Symbol;
import com.galberio.ui.DropHandler;
import com.galberio.ui.DropReceiver;
import com.galberio.util.NamedObjects;

import java.awt.Point;
import java.awt.Rectangle;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.views.navigator.LocalSelectionTransfer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The jobs of the class diagram editor, run through ClassDiagramActions on an open editor; typing goes through the
 * editor's text box.
 */
public class ClassDiagramTest {
	/**
	 * Every ErrorHandler message; tearDown fails the test if any arrived.
	 */
	private final List<String> errors = new ArrayList<String>();
	/**
	 * The last status passed to setErrorStatus; the tests expect null after an accepted edit and a
	 * message after a rejected one.
	 */
	private String errorStatus;
	private PackageData pack;
	private ClassDiagram diagram;
	private ClassDiagramActions actions;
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
		Project project = TestProjects.createDesignProject("ClassDiagramTest");
		pack = project.newPackage("shop");
		// The override records the status and still forwards it, so the editor's own handling is
		// unchanged.
		diagram = new ClassDiagram("Shop") {
			public void setErrorStatus(String message) {
				errorStatus = message;
				super.setErrorStatus(message);
			}
		};
		pack.addDiagram(diagram);
		page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		page.openEditor(new ClassesInput(diagram), ClassesEditor.ID);
		// A separate actions object bound to the same diagram, through which the tests find and
		// run actions.
		actions = new ClassDiagramActions();
		actions.setActiveDiagram(diagram);
	}

	@AfterEach
	public void tearDown() {
		page.closeAllEditors(false);
		NamedObjects.getInstance().register(ErrorHandler.class, null);
		NamedObjects.getInstance().register(Dialogs.class, null);
		// The errors check comes after the cleanup, so a failing check still leaves the editors
		// closed and the registrations removed.
		assertEquals(List.of(), errors);
	}

	/** Runs the action, or the choice of the Delete entry, with that text. */
	private void run(String text) {
		// Every Delete entry is a choice inside the single ChooseAction, which takes the text of
		// whichever choice applies to the selection. Other actions are looked up by their own
		// text.
		MyAction action = (MyAction) (text.startsWith("Delete ") ? actions.findAction(ChooseAction.class) : actions.findActionText(text));
		// evaluate recomputes enablement and text from the current selection, which a click may
		// just have changed.
		action.evaluate();
		assertTrue(action.isEnabled(), text);
		// For a Delete entry, matching the text confirms that the expected choice is the one that
		// applies.
		assertEquals(text, action.getText());
		action.run();
	}

	/** Types into the editor's text box and presses Enter. */
	private void type(String text) {
		TestProjects.type(diagram, text);
	}

	/** Answers the dialog with that title, once it is open, by typing the text and pressing OK. */
	private static void answer(String title, String text) {
		// The dialog blocks inside a later run call, so the answer is scheduled first. The timer
		// fires 300 ms later from the event loop that the open dialog runs.
		Display display = Display.getCurrent();
		display.timerExec(300, () -> {
			for (Shell shell : display.getShells())
				if (title.equals(shell.getText())) {
					TestProjects.findText(shell).setText(text);
					// Sends Selection to the shell's default button, just as pressing it would.
					shell.getDefaultButton().notifyListeners(SWT.Selection, new Event());
				}
		});
	}

	/**
	 * Presses and releases 5 pixels right of the left edge and dy below the top edge. The tests
	 * use dy 3 to select the class itself and larger offsets to reach member rows.
	 */
	private void click(Rectangle r, int dy) {
		diagram.mouseDown(new Point(r.x + 5, r.y + dy));
		diagram.mouseUp(new Point(r.x + 5, r.y + dy));
	}

	/**
	 * Pressing on empty space first sets where New class places the symbol; the tests check that
	 * its top-left corner equals this point.
	 */
	private ClassSymbol newClass(String name, Point at) {
		diagram.mouseDown(at);
		run("New class");
		type(name);
		ClassSymbol symbol = diagram.findSymbol(pack.findClassifier(name));
		assertNotNull(symbol);
		return symbol;
	}

	/**
	 * Clicks the source class, starts the association action, clicks the target and types the role
	 * name; the new line is then the diagram's selection.
	 */
	private AssocSymbol associate(ClassSymbol from, ClassSymbol to, String action, String role) {
		click(from.getBounds(), 3);
		run(action);
		click(to.getBounds(), 3);
		type(role);
		return (AssocSymbol) diagram.getSelection();
	}

	@Test
	public void newClassThenAttribute() {
		ClassSymbol symbol = newClass("Customer", new Point(100, 100));
		ClassifierData cl = (ClassifierData) symbol.getClassifier();
		assertEquals(new Point(100, 100), symbol.getBounds().getLocation());
		click(symbol.getBounds(), 3);
		run("New Attribute");
		type("name : String");
		// The typed "name : String" is split into the attribute's name and its type name.
		VariableData attr = (VariableData) cl.findVariable("name");
		assertEquals("String", attr.getTypeName());
		// The new member becomes the symbol's selection.
		assertSame(attr, symbol.getSelection());
		// No association end is selected, so there is no inverse multiplicity to set.
		MenuForSubmenus inverse = (MenuForSubmenus) actions.findAction("Inverse Multiplicity");
		inverse.evaluate();
		assertFalse(inverse.isEnabled());
	}

	@Test
	public void newFunctionTyped() {
		ClassSymbol symbol = newClass("Customer", new Point(100, 100));
		click(symbol.getBounds(), 3);
		run("New Function");
		type("find(name : String, age : int) : Customer");
		// The short signature keeps only the parameter types, and the return type resolves to the
		// Customer classifier itself.
		OperationData op = (OperationData) symbol.getClassifier().getAllMethods()[0];
		assertEquals("find(String, int)", op.getShortSignature());
		assertSame(symbol.getClassifier(), op.getReturnType());
		// The offset turns the member's absolute y into one relative to the symbol's top, plus 3,
		// so the click lands on the function's row and selects it.
		click(symbol.getBounds(), symbol.getMemberLocation(op).y - symbol.getBounds().y + 3);
		MenuForSubmenus stereotypes = (MenuForSubmenus) actions.findAction("Stereotype");
		stereotypes.evaluate();
		MenuManager menu = new MenuManager();
		stereotypes.menuAboutToShow(menu);
		// The submenu has one entry more than there are operation stereotypes, and its first entry
		// is a SelectOperationStereotype action.
		assertEquals(OperationStereotype.getOperationStereotypes().size() + 1, menu.getItems().length);
		assertTrue(((ActionContributionItem) menu.getItems()[0]).getAction() instanceof SelectOperationStereotype);
	}

	@Test
	public void editQuery() {
		ClassSymbol symbol = newClass("Customer", new Point(100, 100));
		click(symbol.getBounds(), 3);
		run("New Attribute");
		type("name : String");
		run("New Function");
		type("findByName(name : String) : Customer");
		OperationData op = (OperationData) symbol.getClassifier().getAllMethods()[0];
		click(symbol.getBounds(), symbol.getMemberLocation(op).y - symbol.getBounds().y + 3);
		assertSame(op, symbol.getSelection());
		// The answer has to be scheduled before run, because run does not return until the dialog
		// closes.
		answer("Edit Query", "from Customer c where c.name = :name");
		// The action text carries an & mnemonic marker, so it differs from the dialog title "Edit
		// Query".
		run("Edit &Query");
		assertEquals("from Customer c where c.name = :name", op.getQuery().getQuery());
		assertNull(errorStatus);
		// The second query drops the where clause, and the editor sets an error status for it.
		answer("Edit Query", "from Customer c");
		run("Edit &Query");
		assertNotNull(errorStatus);
	}

	@Test
	public void typedMemberThatDoesNotParse() {
		ClassSymbol symbol = newClass("Customer", new Point(100, 100));
		click(symbol.getBounds(), 3);
		run("New Attribute");
		// A name that starts with a digit does not parse. An error status is set, and the
		// attribute keeps the name attr while still taking the type int.
		type("1st : int");
		assertNotNull(errorStatus);
		assertEquals("attr", symbol.getClassifier().getVariables()[0].getNameStatic());
		assertEquals("int", symbol.getClassifier().getVariables()[0].getTypeName());
		// Typing again renames the same first attribute, and the valid name clears the status.
		type("first : int");
		assertNull(errorStatus);
		assertEquals("first", symbol.getClassifier().getVariables()[0].getNameStatic());
	}

	@Test
	public void bidirectionalAssociationThenDelete() {
		ClassSymbol a = newClass("Customer", new Point(20, 20));
		ClassSymbol b = newClass("Order", new Point(300, 20));
		AssocSymbol line = associate(a, b, "New bidirectional association", "orders");
		// The typed role names the end in Customer whose type is Order; its inverse has type
		// Customer, and the two ends point at each other.
		VariableData end = (VariableData) ((ClassifierData) a.getClassifier()).findVariable("orders");
		assertSame(b.getClassifier(), end.getType());
		assertSame(a.getClassifier(), end.getInverse().getType());
		assertSame(end, end.getInverse().getInverse());
		// End 1 of the line is the end declared in the source class.
		assertSame(end, line.getAssocEnd(1));
		// x 200 lies between Customer at 20 and Order at 300, at Customer's vertical centre, so
		// the press hits the line rather than a box.
		diagram.mouseDown(new Point(200, (int) a.getBounds().getCenterY()));
		assertSame(line, diagram.getSelection());
		// Deleting the association removes both ends from their classes and the line from the
		// diagram.
		run(ClassDiagramActions.DELETE_ASSOC);
		assertEquals(0, a.getClassifier().getVariables().length);
		assertEquals(0, b.getClassifier().getVariables().length);
		assertTrue(!diagram.getSymbols().contains(line));
	}

	@Test
	public void makeBidirectionalAndMultiplicity() {
		ClassSymbol a = newClass("Customer", new Point(20, 20));
		ClassSymbol b = newClass("Address", new Point(300, 20));
		AssocSymbol line = associate(a, b, "New composite", "address");
		VariableData end = (VariableData) line.getAssocEnd(1);
		assertEquals(VariableData.RelationType.Composite, end.getRelationType());
		// A new composite is one-way: end 1 exists and end 0 is null.
		assertNull(line.getAssocEnd(0));
		diagram.mouseDown(new Point(200, (int) a.getBounds().getCenterY()));
		// Making the association bidirectional asks for the inverse role name, and that inverse
		// becomes end 0.
		run(ClassDiagramActions.MAKE_ASSOC_BIDIR);
		type("customer");
		assertEquals("customer", end.getInverse().getNameStatic());
		assertSame(end.getInverse(), line.getAssocEnd(0));
	}

	@Test
	public void setSuperclass() {
		ClassSymbol a = newClass("Customer", new Point(20, 20));
		ClassSymbol b = newClass("Person", new Point(300, 20));
		click(a.getBounds(), 3);
		run(ClassDiagramActions.SET_SUPERCLASS);
		click(b.getBounds(), 3);
		assertSame(b.getClassifier(), ((ClassifierData) a.getClassifier()).getSuperclass());
		// Setting Person as its own superclass is refused with an error status, and Person keeps
		// no superclass.
		click(b.getBounds(), 3);
		run(ClassDiagramActions.SET_SUPERCLASS);
		click(b.getBounds(), 3);
		assertNotNull(errorStatus);
		assertNull(((ClassifierData) b.getClassifier()).getSuperclass());
		// An association that Person declares is drawn once, not again for its subclass.
		ClassifierData person = (ClassifierData) b.getClassifier();
		person.addVariable(VariableData.createAssociation(person, "manager", "0..1"));
		ClassDiagram built = new ClassDiagram("Built");
		// The builder fills the given diagram from its constructor alone; the builder object
		// itself is not kept.
		new ClassDiagramBuilder(built, new Classifier[] { a.getClassifier(), b.getClassifier() });
		assertEquals(1, built.getSymbols().stream().filter(s -> s instanceof AssocSymbol).count());
	}

	@Test
	public void aReceiverOfOneElementRefusesSeveral() throws Exception {
		List<Object> received = new ArrayList<Object>();
		// The receiver accepts any single object but refuses more than one at a time.
		DropHandler handler = new DropHandler(new DropReceiver() {
			public boolean canReceive(Object object) {
				return true;
			}

			public boolean canReceiveMultipleElements() {
				return false;
			}

			public void receiveDroppedElements(DropTargetEvent event, @SuppressWarnings("rawtypes") List elements) {
				received.addAll(elements);
			}
		});
		// A drop event as SWT makes it, over the two selected classes.
		Constructor<?> dndEvent = Class.forName("org.eclipse.swt.dnd.DNDEvent").getDeclaredConstructor();
		dndEvent.setAccessible(true);
		Event e = (Event) dndEvent.newInstance();
		e.widget = page.getWorkbenchWindow().getShell();
		DropTargetEvent event = (DropTargetEvent) DropTargetEvent.class.getConstructor(dndEvent.getDeclaringClass()).newInstance(e);
		// The local-selection transfer type and the link operation make the event look like a drag
		// of the current selection.
		event.currentDataType = LocalSelectionTransfer.getInstance().getSupportedTypes()[0];
		event.detail = DND.DROP_LINK;
		// Two classes are in the selection, so dragEnter turns the operation into DROP_NONE and
		// drop delivers nothing.
		LocalSelectionTransfer.getInstance().setSelection(new StructuredSelection(List.of(new ClassifierData("A"), new ClassifierData("B"))));
		handler.dragEnter(event);
		assertEquals(DND.DROP_NONE, event.detail);
		handler.drop(event);
		assertEquals(List.of(), received);
	}

	@Test
	public void tagsAndParameters() {
		ClassSymbol symbol = newClass("Customer", new Point(20, 20));
		click(symbol.getBounds(), 3);
		run("New Tag");
		// New Tag adds a tag to the class and shows it as a comment symbol next to it.
		type("@Entity");
		TagSymbol comment = (TagSymbol) diagram.findComments(symbol).get(0);
		Tag tag = comment.getTag();
		assertEquals("@Entity", tag.getNameStatic());
		diagram.select(comment);
		run("New Parameter");
		type("name=\"CUSTOMERS\"");
		assertEquals(1, tag.getParameters().length);
		Rectangle r = comment.getBounds();
		// Clicking 4 pixels above the bottom edge hits the last compartment, index 1, which is the
		// parameter row.
		click(r, r.height - 4);
		assertEquals(1, comment.getSelectedCompartment());
		run("Delete Tag Parameter");
		assertEquals(0, tag.getParameters().length);
		// Clicking near the top selects the tag itself, so Delete Tag removes both the tag and its
		// comment symbol.
		click(r, 3);
		run("Delete Tag");
		assertEquals(0, symbol.getClassifier().getTags().length);
		assertTrue(!diagram.getSymbols().contains(comment));
	}

	@Test
	public void hideAndShowAssociatedClasses() {
		ClassSymbol a = newClass("Customer", new Point(20, 20));
		ClassSymbol b = newClass("Order", new Point(300, 20));
		associate(a, b, "New bidirectional association", "orders");
		click(b.getBounds(), 3);
		// The class stays in the model. Its association line leaves the diagram with its symbol,
		// so only Customer remains.
		run("Remove from Diagram");
		assertNull(diagram.findSymbol(b.getClassifier()));
		assertEquals(1, diagram.getSymbols().size());
		// Drawing Order again also restores its association line, exactly once.
		diagram.drawClassAndAssociations(b.getClassifier());
		long lines = diagram.getSymbols().stream().filter(s -> s instanceof AssocSymbol).count();
		assertEquals(1, lines);
	}

	@Test
	public void editUndoBringsBackADeletedClass() {
		ClassSymbol symbol = newClass("Customer", new Point(100, 100));
		click(symbol.getBounds(), 3);
		run("Delete Class");
		assertNull(diagram.findSymbol(symbol.getClassifier()));
		// Undo through the active editor's global action handler brings back the very same symbol
		// object.
		page.getActiveEditor().getEditorSite().getActionBars().getGlobalActionHandler(ActionFactory.UNDO.getId()).run();
		assertSame(symbol, diagram.findSymbol(symbol.getClassifier()));
	}

	@Test
	public void showingAShownClassDrawsItsMissingLine() {
		ClassSymbol a = newClass("Customer", new Point(20, 20));
		ClassSymbol b = newClass("Order", new Point(300, 20));
		// The line is removed while both classes stay, and drawing an already shown class still
		// adds the missing line.
		diagram.remove(associate(a, b, "New bidirectional association", "orders"));
		diagram.drawClassAndAssociations(a.getClassifier());
		assertEquals(1, diagram.getSymbols().stream().filter(s -> s instanceof AssocSymbol).count());
	}

	/** Role names and multiplicities stay outside the class boxes, wherever the other class lies. */
	@Test
	public void roleNamesOutsideTheClassBoxes() {
		ClassSymbol a = newClass("Customer", new Point(300, 300));
		ClassSymbol b = newClass("Order", new Point(20, 20));
		AssocSymbol line = associate(a, b, "New bidirectional association", "orders");
		// Order moves in 10-degree steps around a circle of radius 250 centred at (300, 300); at
		// 90 degrees, for example, it lands at (300, 550).
		for (int angle = 0; angle < 360; angle += 10) {
			b.setLocation(new Point(300 + (int) (250 * Math.cos(Math.toRadians(angle))), 300 + (int) (250 * Math.sin(Math.toRadians(angle)))));
			// For each end, the label bounds must not overlap the box of the class at that end.
			for (int end = 0; end < 2; end++)
				assertFalse(line.getEndBounds(end).intersects(line.getEnd(end).getBounds()), angle + " degrees, end " + end);
		}
	}

	@Test
	public void saveAndRestoreSymbols() throws Exception {
		ClassSymbol a = newClass("Customer", new Point(20, 20));
		ClassSymbol b = newClass("Order", new Point(300, 20));
		associate(a, b, "New bidirectional association", "orders");
		click(a.getBounds(), 3);
		run("New Comment");
		type("a buyer");
		ClassDiagram saved = new ClassDiagram("Saved");
		pack.addDiagram(saved);
		saved.drawClassAndAssociations(a.getClassifier());
		saved.drawClassAndAssociations(b.getClassifier());
		saved.showTags(saved.findSymbol(a.getClassifier()), new TaggedElement[] { (ClassifierData) a.getClassifier() });
		// The test takes the fourth symbol, the comment that showTags just added, and moves it
		// behind the class at index 0.
		Symbol tag = saved.getSymbols().get(3);
		saved.remove(tag);
		saved.addBehind(tag, saved.getSymbols().get(0)); // behind its class, as New Comment adds it
		pack.remove(diagram);
		Project project = pack.getProject();
		project.save();
		// Removing the project and getting it again makes the model read it back from what save
		// wrote.
		DesignModel.getInstance().removeProject(project.getEclipseProject());
		project = DesignModel.getInstance().getProject(project.getEclipseProject());
		ClassDiagram read = (ClassDiagram) project.findPackage("shop").findDiagram("Saved");
		List<Symbol> symbols = read.getSymbols();
		assertEquals(4, symbols.size());
		ClassSymbol customer = read.findSymbol(project.findPackage("shop").findClassifier("Customer"));
		assertEquals(saved.findSymbol(a.getClassifier()).getBounds().getLocation(), customer.getBounds().getLocation());
		AssocSymbol line = (AssocSymbol) symbols.stream().filter(s -> s instanceof AssocSymbol).findFirst().get();
		assertNotNull(line.getAssocEnd(0));
		assertNotNull(line.getAssocEnd(1));
		assertEquals("a buyer", ((TagSymbol) read.findComments(customer).get(0)).getTag().getNameStatic());
		// Reading the diagram back must not mark it as changed.
		assertTrue(!read.isDirty());
	}
}
