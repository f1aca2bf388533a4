/*
 * Drives the sequence editor as a user would, through named actions, simulated clicks and in-place
 * typing done by the TestProjects helpers. Before each test, setUp registers lambdas in
 * NamedObjects so that no dialog opens: errors are collected, every text prompt answers "Flow",
 * and a class choice answers customer. It then runs New Sequence Diagram on a package and binds
 * actions to the resulting diagram. tearDown closes the editors, clears the registrations, and
 * requires that no error was reported.
 */
package com.galberio.designer.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galberio.actions.ErrorHandler;
import com.galberio.actions.MenuForSubmenus;
import com.galberio.browser.ProjectTreeView;
import com.galberio.core.ClassStereotype;
import com.galberio.core.Classifier;
import com.galberio.core.ClassifierData;
import com.galberio.core.DesignModel;
import com.galberio.core.PackageData;
import com.galberio.core.Project;
import com.galberio.data.Data;
import com.galberio.graphics.Symbol;
import com.galberio.sequence.AbstractLifeLineSymbol;
import com.galberio.sequence.ActorLifeLineSymbol;
import com.galberio.sequence.LifeLineSymbol;
import com.galberio.sequence.MessageType;
import com.galberio.sequence.SequenceDiagram;
import com.galberio.sequence.SequenceMessageSymbol;
import com.galberio.sequence.ui.CreateSequenceDiagramAction;
import com.galberio.sequence.ui.SequenceDiagramActions;
import com.galberio.sequence.ui.SequenceEditor;
import com.galberio.sequence.ui.SequenceEditorFactory;
import com.galberio.sequence.ui.SequenceEditorInput;
import com.galberio.ui.InputText;
import com.galberio.ui.SelectData;
import com.galberio.util.NamedObjects;

import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.XMLMemento;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The jobs of the sequence editor, run through SequenceDiagramActions on an editor opened by New Sequence Diagram.
 */
public class SequenceDiagramTest {
	/**
	 * Messages passed to the registered ErrorHandler; tearDown expects this list to be empty after
	 * every test.
	 */
	private final List<String> errors = new ArrayList<String>();
	private Project project;
	private PackageData pack;
	private ClassifierData customer;
	/**
	 * The diagram that the create action made, found under the name that the InputText answer gave
	 * it.
	 */
	private SequenceDiagram diagram;
	/**
	 * Bound to diagram in setUp; run and findAction look action names up here.
	 */
	private SequenceDiagramActions actions;
	private IWorkbenchPage page;

	@BeforeEach
	public void setUp() throws Exception {
		// Registered before the create action runs, so its name prompt is answered without a
		// dialog and any error it reports is recorded.
		NamedObjects.getInstance().register(ErrorHandler.class, (title, message, e) -> errors.add(message));
		NamedObjects.getInstance().register(InputText.class, (title, prompt, initial) -> "Flow");
		// The anonymous class reads customer and project when it is called, so it returns the
		// values assigned below rather than the nulls present at registration.
		NamedObjects.getInstance().register("SelectDesignedData", new SelectData() {
			public Object selectData(String title, String message, Data[] items) {
				return null;
			}

			public Classifier selectClass(String title, Project p) {
				return customer;
			}

			public Project selectProject(String title, String message, Project initial) {
				return project;
			}
		});
		project = TestProjects.createDesignProject("SequenceTest");
		pack = project.newPackage("shop");
		customer = new ClassifierData("Customer");
		pack.addClassifier(customer);
		page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();

		// New Sequence Diagram on the designed package: the name is asked, the editor opens.
		CreateSequenceDiagramAction create = new CreateSequenceDiagramAction();
		// The action takes its part from the Project Tree view opened here and its target from the
		// package selection.
		create.setActivePart(null, page.showView(ProjectTreeView.ID));
		create.selectionChanged(null, new StructuredSelection(pack));
		create.run(null);
		// The diagram is looked up by the name "Flow", the answer the registered InputText gave.
		diagram = (SequenceDiagram) pack.findDiagram("Flow");
		// The new editor must be the active one and must show this same diagram object.
		assertSame(diagram, ((SequenceEditor) page.getActiveEditor()).getDiagram());
		actions = new SequenceDiagramActions();
		actions.setActiveDiagram(diagram);
	}

	@AfterEach
	public void tearDown() {
		// Editors close without saving, and the registrations are cleared before the error check,
		// so a failing assert still leaves NamedObjects empty.
		page.closeAllEditors(false);
		NamedObjects.getInstance().register(ErrorHandler.class, null);
		NamedObjects.getInstance().register(InputText.class, null);
		NamedObjects.getInstance().register("SelectDesignedData", null);
		assertEquals(List.of(), errors);
	}

	private void run(String name) {
		TestProjects.run(actions, name);
	}

	private void type(String text) {
		TestProjects.type(diagram, text);
	}

	/**
	 * A click is a press and a release at the same point; the diagram uses it to select a symbol
	 * or to end a line it is drawing.
	 */
	private void click(int x, int y) {
		diagram.mouseDown(new Point(x, y));
		diagram.mouseUp(new Point(x, y));
	}

	/**
	 * Keeps the diagram's own order, so index 0 is the first matching symbol added.
	 */
	private <T extends Symbol> List<T> symbols(Class<T> type) {
		List<T> list = new ArrayList<T>();
		for (Symbol s : diagram.getSymbols())
			if (type.isInstance(s))
				list.add(type.cast(s));
		return list;
	}

	/** Two life lines from the popup at the click; the name is typed in place. */
	private LifeLineSymbol[] twoLifeLines() {
		// The first click is at x 40, where the first life line's left edge is later expected, and
		// the second is at x 300.
		click(40, 300);
		run("New Class Instance");
		type("customer");
		click(300, 300);
		run("New Object");
		// Only the name part of the typed text is kept, so the second label later reads "store".
		type("store : ignored");
		List<LifeLineSymbol> lines = symbols(LifeLineSymbol.class);
		// The array is sized for the two life lines expected at this point.
		return lines.toArray(new LifeLineSymbol[2]);
	}

	private SequenceMessageSymbol message(AbstractLifeLineSymbol from, AbstractLifeLineSymbol to, String name, int y) {
		// A click on the source line selects it, the named action starts a line, and the click on
		// the target line at y fixes the message's height. The new message is left selected and is
		// returned.
		click(from.getLineX(), 200);
		run(name);
		assertTrue(diagram.isDrawingLine());
		click(to.getLineX(), y);
		return (SequenceMessageSymbol) diagram.getSelection();
	}

	@Test
	public void lifeLinesAndMessagesAreKeptInTheDesignFile() throws Exception {
		LifeLineSymbol[] lines = twoLifeLines();
		assertEquals(40, lines[0].getBounds().x);
		// The top edge comes out as 15 although the click was at y 300.
		assertEquals(15, lines[0].getBounds().y);
		// The class instance label joins the typed name with the class that selectClass returned,
		// here customer.
		assertEquals("customer : Customer", lines[0].getLabel());
		assertEquals("store", lines[1].getLabel());
		// From the toolbar (a symbol selected) the diagram places the actor right of the others.
		click(45, 20);
		run("New Actor");
		assertTrue(symbols(ActorLifeLineSymbol.class).get(0).getBounds().x > 300);
		SequenceMessageSymbol call = message(lines[0], lines[1], "New Message", 120);
		type("order()");
		SequenceMessageSymbol created = message(lines[1], lines[0], "New Create Message", 160);
		assertEquals(MessageType.create, created.getType());
		// Adding the create message at y 160 does not move the first message from y 120.
		assertEquals(120, call.getY());
		assertTrue(diagram.isDirty());

		// The project is saved, removed from DesignModel, and asked for again, so loaded is a
		// fresh project built from what was saved.
		diagram.save();
		DesignModel.getInstance().removeProject(project.getEclipseProject());
		Project loaded = DesignModel.getInstance().getProject(project.getEclipseProject());
		SequenceDiagram restored = (SequenceDiagram) loaded.findPackage("shop").findDiagram("Flow");
		List<String> found = new ArrayList<String>();
		for (Symbol s : restored.getSymbols()) {
			if (s instanceof AbstractLifeLineSymbol)
				found.add(((AbstractLifeLineSymbol) s).getLabel() + "@" + s.getBounds().x);
			else
				found.add(((SequenceMessageSymbol) s).getSource().getName() + " " + ((SequenceMessageSymbol) s).getText()
						+ " " + ((SequenceMessageSymbol) s).getType() + "@" + ((SequenceMessageSymbol) s).getY());
		}
		// The expected order is the three life lines, then the two messages. The create message
		// shows the text «create», has store as its source, and the actor got the default name
		// actor1.
		assertEquals(List.of("customer : Customer@40", "store@300", "actor1@" + symbols(ActorLifeLineSymbol.class).get(0)
				.getBounds().x, "customer order() message@120", "store «create» create@160"), found);
		// The life line is linked to the Customer of the reloaded project, not to the object built
		// in setUp.
		assertSame(loaded.findPackage("shop").findClassifier("Customer"),
				((LifeLineSymbol) restored.getSymbols().get(0)).getClassifier());
	}

	@Test
	public void removeTakesTheReturnAndTheMessagesOfALifeLine() throws Exception {
		LifeLineSymbol[] lines = twoLifeLines();
		SequenceMessageSymbol call = message(lines[0], lines[1], "New Message", 120);
		type("order()");
		// The return message is wired both ways by hand: call knows its return, and back knows its
		// caller.
		SequenceMessageSymbol back = new SequenceMessageSymbol(MessageType.returns, lines[1], lines[0], "ok");
		call.setReturnMessage(back);
		back.setCaller(call);
		diagram.add(back);
		diagram.select(back);
		// Removing the return message also clears call's link to it.
		run("Remove from Diagram");
		assertEquals(null, call.getReturnMessage());
		// The return is put back so that removing call can be seen to take its return with it,
		// leaving no message symbols at all.
		diagram.add(back);
		call.setReturnMessage(back);
		diagram.select(call);
		run("Remove from Diagram");
		assertEquals(List.of(), symbols(SequenceMessageSymbol.class));

		// A destroy message now ends on the second line, and removing that line takes the message
		// too, leaving only the first life line.
		message(lines[0], lines[1], "New Destroy Message", 140);
		diagram.select(lines[1]);
		run("Remove from Diagram");
		assertEquals(List.of(lines[0]), diagram.getSymbols());
	}

	@Test
	public void cancelEndsDrawingAndAMessageNeedsTwoLifeLines() throws Exception {
		LifeLineSymbol[] lines = twoLifeLines();
		click(lines[0].getLineX(), 200);
		run("New Message");
		run("Cancel");
		assertFalse(diagram.isDrawingLine());
		// After Cancel, a click on the other line creates no message.
		click(lines[1].getLineX(), 200);
		assertEquals(List.of(), symbols(SequenceMessageSymbol.class));
		// With nothing selected the next click picks the start.
		click(500, 500);
		run("New Message");
		// With nothing selected, this click on a line becomes the start of the message, and the
		// next click becomes its end.
		click(lines[0].getLineX(), 200);
		assertTrue(diagram.isDrawingLine());
		click(lines[1].getLineX(), 220);
		assertEquals(1, symbols(SequenceMessageSymbol.class).size());
	}

	@Test
	public void classStereotypeAndJavaCodeOfTheLifeLineClass() throws Exception {
		LifeLineSymbol[] lines = twoLifeLines();
		// A click in the header of the first life line selects it, and the selected data is then
		// the classifier behind it.
		click(lines[0].getBounds().x + 5, 20);
		assertSame(customer, actions.getSelectedData());
		MenuForSubmenus menu = (MenuForSubmenus) actions.findAction("Class Stereotype");
		menu.evaluate();
		MenuManager manager = new MenuManager();
		// The submenu is filled into a fresh MenuManager, and the item labelled PersistentTest is
		// run; each item is cast to ActionContributionItem.
		menu.menuAboutToShow(manager);
		for (org.eclipse.jface.action.IContributionItem item : manager.getItems()) {
			IAction action = ((org.eclipse.jface.action.ActionContributionItem) item).getAction();
			if (action.getText().equals("PersistentTest"))
				action.run();
		}
		assertSame(ClassStereotype.PERSISTENT_TEST, customer.getClassStereotype());
	}

	@Test
	public void editorRestoresFromItsMemento() throws Exception {
		// The input writes its state to a memento, and the factory must rebuild an input for the
		// very same diagram object.
		XMLMemento memento = XMLMemento.createWriteRoot("editor");
		new SequenceEditorInput(diagram).getPersistable().saveState(memento);
		SequenceEditorInput input = (SequenceEditorInput) new SequenceEditorFactory().createElement(memento);
		assertSame(diagram, input.getDiagram());
	}
}
