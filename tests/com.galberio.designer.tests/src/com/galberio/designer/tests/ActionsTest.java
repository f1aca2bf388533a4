/*
 * Tests the action framework by adding actions to EditorActions over a plain test diagram, then
 * checks that enablement, text and running follow the diagram's selection. The constructor
 * registers a recording ErrorHandler and a scripted Dialogs in NamedObjects, and tearDown removes
 * them. This routes what the actions report into the errors and confirms lists instead of opening
 * windows. Further tests cover ProgressHandler's success and failure paths, the round trip from
 * DatabasePart's widgets to stored properties, and MyWizardDialog's page hooks on Next.
 */
package com.galberio.designer.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.galberio.actions.ChooseAction;
import com.galberio.actions.DeleteData;
import com.galberio.actions.ErrorHandler;
import com.galberio.actions.HideSymbolAction;
import com.galberio.actions.MenuForSubmenus;
import com.galberio.actions.MyAction;
import com.galberio.actions.UserAction;
import com.galberio.commons.ui.dialogs.Dialogs;
import com.galberio.commons.ui.progress.ProgressHandler;
import com.galberio.commons.ui.wizard.AbstractWizardPage;
import com.galberio.commons.ui.wizard.MyWizardDialog;
import com.galberio.config.DatabasePart;
import com.galberio.core.AbstractDiagramData;
import com.galberio.core.PackageData;
import com.galberio.core.Project;
import com.galberio.data.Data;
import com.galberio.graphics.Symbol;
import com.galberio.jdbcimporter.JDBCConnectionProperties;
import com.galberio.ui.EditorActions;
import com.galberio.util.NamedObjects;

/**
 * The actions framework as EditorActions drives it, the progress runner, a property part and the
 * wizard dialog's page hooks.
 */
public class ActionsTest {
	/**
	 * Messages passed to the registered ErrorHandler, in the order they arrive.
	 */
	private final List<String> errors = new ArrayList<String>();
	/**
	 * Questions passed to Dialogs.confirm; each one is answered with the current value of answer.
	 */
	private final List<String> confirms = new ArrayList<String>();
	private boolean answer;
	private Shell shell;

	/**
	 * A symbol that draws nothing, which is enough to add it to a diagram and select it.
	 */
	static class Box extends Symbol {
		@Override
		public void paint(GC gc) {
		}
	}

	/**
	 * A diagram whose Tidy method is marked as a user action and so appears as an entry of its own
	 * in the popup; tidied records that it ran.
	 */
	public static class TestDiagram extends AbstractDiagramData {
		boolean tidied;

		TestDiagram() {
			super("test");
		}

		@UserAction("Tidy")
		public void tidy() {
			tidied = true;
		}
	}

	/**
	 * The registrations are made per test instance, and JUnit creates a new instance for each test
	 * by default, so each test starts with empty lists.
	 */
	ActionsTest() {
		NamedObjects.getInstance().register(ErrorHandler.class, (title, message, error) -> errors.add(message));
		NamedObjects.getInstance().register(Dialogs.class, new Dialogs() {
			public boolean confirm(String title, String question) {
				confirms.add(question);
				return answer;
			}

			public void information(String title, String message) {
			}
		});
	}

	@AfterEach
	void tearDown() {
		// Registering null removes the entry, so later lookups fall back to the default
		// implementation.
		NamedObjects.getInstance().register(ErrorHandler.class, null);
		NamedObjects.getInstance().register(Dialogs.class, null);
		if (shell != null)
			shell.dispose();
	}

	@Test
	void hideActionFollowsSelection() {
		TestDiagram diagram = new TestDiagram();
		Box box = new Box();
		// An anonymous subclass has a class other than Box, so canHide rejects it.
		Symbol other = new Box() {
		};
		diagram.add(box);
		diagram.add(other);
		EditorActions<TestDiagram> actions = new EditorActions<TestDiagram>();
		HideSymbolAction hide = new HideSymbolAction() {
			@Override
			public boolean canHide(Symbol symbol) {
				return symbol.getClass() == Box.class;
			}
		};
		actions.addAction(hide);
		actions.setActiveDiagram(diagram);
		// Nothing is selected yet, so the hide action starts disabled.
		assertFalse(hide.isEnabled());
		diagram.select(box);
		assertTrue(hide.isEnabled());
		diagram.select(other);
		assertFalse(hide.isEnabled());
		diagram.select(box);
		hide.run();
		// After hiding, box is gone from the diagram, and the action disables because nothing
		// hideable is selected any more.
		assertFalse(diagram.getSymbols().contains(box));
		assertTrue(diagram.getSymbols().contains(other));
		assertFalse(hide.isEnabled());
	}

	/** The popup: popup entries grouped by separators, a filled submenu, the diagram's own actions. */
	@Test
	void popupMenuHoldsPopupEntries() {
		TestDiagram diagram = new TestDiagram();
		EditorActions<TestDiagram> actions = new EditorActions<TestDiagram>();
		actions.addSeparator("Edit");
		// Hidden is never flagged as a popup action, and the expected labels leave it out.
		actions.addAction(new MyAction("Hidden") {
			@Override
			public void doAction() {
			}
		});
		MenuForSubmenus size = new MenuForSubmenus("Size") {
			public void evaluate() {
			}

			@Override
			public void menuAboutToShow(IMenuManager manager) {
				manager.add(new Action("Large") {
				});
			}
		};
		// The flag puts the Size submenu into the popup, unlike the Hidden action.
		size.setPopupAction(true);
		actions.addMenuForSubmenus(size);
		actions.setActiveDiagram(diagram);
		MenuManager menu = new MenuManager();
		actions.contributeToPopupMenu(menu);
		List<String> labels = new ArrayList<String>();
		for (IContributionItem item : menu.getItems())
			labels.add(item instanceof ActionContributionItem ? ((ActionContributionItem) item).getAction().getText()
					: item instanceof MenuManager ? ((MenuManager) item).getMenuText() : item.getId());
		// The menu starts with an Additions group and Save Image As..., then come the Edit
		// separator, the Size submenu and the diagram's Tidy. A separator has no action or menu
		// text, so its id is used as its label.
		assertEquals(List.of("Additions", "Save Image As...", "Edit", "Size", "Tidy"), labels);
		// Index 3 is Size, and it holds the single Large action that menuAboutToShow adds.
		assertEquals(1, ((MenuManager) menu.getItems()[3]).getItems().length);
		((ActionContributionItem) menu.getItems()[4]).getAction().run();
		assertTrue(diagram.tidied);
	}

	@Test
	void chooseActionRunsTheApplicableChoice() throws Exception {
		Project project = TestProjects.createDesignProject("ActionsTest");
		PackageData pack = project.newPackage("org.shop");
		TestDiagram diagram = new TestDiagram();
		Box packSymbol = new Box();
		Box failing = new Box();
		diagram.add(packSymbol);
		diagram.add(failing);
		EditorActions<TestDiagram> actions = new EditorActions<TestDiagram>();
		ChooseAction delete = new ChooseAction("Delete");
		// Delete Package applies only while packSymbol is selected; otherwise its supplier returns
		// null.
		delete.addChoice(new DeleteData("Delete Package",
				() -> actions.getSelectedSymbol() == packSymbol ? (Data) pack : null));
		// Delete Other is enabled only for the failing symbol, and running it always throws.
		delete.addChoice(new MyAction("Delete Other") {
			@Override
			public void evaluate() {
				setEnabled(actions.getSelectedSymbol() == failing);
			}

			@Override
			public void doAction() throws Exception {
				throw new Exception("cannot delete");
			}
		});
		actions.addAction(delete);
		actions.setActiveDiagram(diagram);
		// With no selection, neither choice applies, so the action is disabled and keeps its own
		// text.
		assertFalse(delete.isEnabled());
		assertEquals("Delete", delete.getText());

		diagram.select(packSymbol);
		// Selecting packSymbol makes the first choice apply, and the action takes on that choice's
		// text.
		assertTrue(delete.isEnabled());
		assertEquals("Delete Package", delete.getText());
		// The first run is refused at the confirm question, so the package remains. The second run
		// is confirmed and deletes it.
		answer = false;
		delete.run();
		assertEquals(1, confirms.size());
		assertTrue(pack.exists());
		answer = true;
		delete.run();
		assertFalse(pack.exists());

		diagram.select(failing);
		assertEquals("Delete Other", delete.getText());
		// The thrown exception's message reaches the ErrorHandler instead of escaping run.
		delete.run();
		assertEquals(List.of("cannot delete"), errors);
	}

	@Test
	void progressHandlerRunsTaskAndReportsFailure() {
		List<Object> monitors = new ArrayList<Object>();
		// execute returns true when the task completes. Inside the task, getCurrent gives the
		// running monitor; afterwards it is null again.
		assertTrue(ProgressHandler.execute(null, "Work", () -> {
			monitors.add(ProgressHandler.getCurrent());
			ProgressHandler.setTaskName("step");
			ProgressHandler.setWorked(1);
		}));
		assertNotNull(monitors.get(0));
		assertNull(ProgressHandler.getCurrent());
		// A task that throws makes execute return false, and its message is reported to the
		// ErrorHandler.
		assertFalse(ProgressHandler.execute(null, "Work", () -> {
			throw new IllegalStateException("broken");
		}));
		assertEquals(List.of("broken"), errors);
	}

	/** DatabasePart: the driver combo rewrites the URL, and the part stores what its widgets hold. */
	@Test
	void propertyPartStoresWidgets() {
		shell = new Shell(PlatformUI.getWorkbench().getDisplay());
		JDBCConnectionProperties data = new JDBCConnectionProperties();
		// vmargs is set here and cleared later through its widget, which shows that an emptied
		// field drops its key.
		data.getOptions().put("url", "jdbc:mysql://localhost:3306/shop");
		data.getOptions().put("vmargs", "-Xmx1g");
		DatabasePart part = new DatabasePart(shell, true, data);
		List<Control> widgets = new ArrayList<Control>();
		// Collects the Combo and Text widgets in creation order: driver, url, user, password and
		// vmargs.
		collect(shell, widgets);
		Combo driver = (Combo) widgets.get(0);
		Text url = (Text) widgets.get(1);
		Text password = (Text) widgets.get(3);
		Text vmargs = (Text) widgets.get(4);
		assertEquals("jdbc:mysql://localhost:3306/shop", url.getText());
		assertTrue((password.getStyle() & SWT.PASSWORD) != 0);

		// Combo.select fires no event, so Selection is sent by hand. Choosing the first driver
		// rewrites the URL prefix from mysql to postgresql and keeps host, port and database.
		driver.select(0);
		driver.notifyListeners(SWT.Selection, null);
		assertEquals("jdbc:postgresql://localhost:3306/shop", url.getText());
		((Text) widgets.get(2)).setText("sa");
		vmargs.setText("");
		// Disabling the part disables its widgets, yet getConnectionProperties below still reads
		// their values.
		part.setEnabled(false);
		assertFalse(url.isEnabled());

		JDBCConnectionProperties stored = part.getConnectionProperties();
		assertEquals("org.postgresql.Driver", stored.getOptions().get("driver"));
		assertEquals("jdbc:postgresql://localhost:3306/shop", stored.getOptions().get("url"));
		assertEquals("sa", stored.getOptions().get("user"));
		// The password field was never filled and vmargs was emptied, so neither key is stored.
		assertFalse(stored.getOptions().containsKey("password"));
		assertFalse(stored.getOptions().containsKey("vmargs"));
	}

	/**
	 * Combo is tested first because an SWT Combo is itself a Composite; otherwise it would be
	 * descended into instead of collected.
	 */
	private static void collect(Composite parent, List<Control> widgets) {
		for (Control c : parent.getChildren()) {
			if (c instanceof Combo || c instanceof Text)
				widgets.add(c);
			else if (c instanceof Composite)
				collect((Composite) c, widgets);
		}
	}

	/**
	 * A wizard page whose complete and prepare hooks count their calls and return the flags the
	 * test sets.
	 */
	static class Page extends AbstractWizardPage {
		boolean complete, prepare;
		int completed, prepared;

		Page(String name) {
			super(name);
		}

		@Override
		public boolean complete() {
			completed++;
			return complete;
		}

		@Override
		public boolean prepare() {
			prepared++;
			return prepare;
		}
	}

	/** Next completes the current page and prepares the next; either refusing stays. */
	@Test
	void wizardDialogCallsPageHooks() {
		Page first = new Page("first"), second = new Page("second");
		Wizard wizard = new Wizard() {
			@Override
			public boolean performFinish() {
				return true;
			}
		};
		wizard.addPage(first);
		wizard.addPage(second);
		// A local subclass exposes the protected nextPressed, so the test can press Next without
		// clicking a button.
		class Dialog extends MyWizardDialog {
			Dialog() {
				super(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
			}

			void next() {
				nextPressed();
			}
		}
		Dialog dialog = new Dialog();
		// Without blocking, open returns while the dialog stays shown, so the test can drive it.
		dialog.setBlockOnOpen(false);
		dialog.open();
		try {
			assertNotNull(first.getControl());
			// first refuses to complete, so Next stays on it and second is never prepared.
			dialog.next();
			assertEquals(1, first.completed);
			assertEquals(0, second.prepared);
			first.complete = true;
			// first now completes, but second refuses preparation, so the dialog remains on first.
			dialog.next();
			assertEquals(1, second.prepared);
			assertSame(first, dialog.getCurrentPage());
			second.prepare = true;
			// With both hooks agreeing, Next moves on to second.
			dialog.next();
			IWizardPage current = dialog.getCurrentPage();
			assertSame(second, current);
		} finally {
			// Closing in finally keeps a failed assertion from leaving the dialog open.
			dialog.close();
		}
	}
}
