/*
 * Shows a TestDiagram holding two 40x30 blue boxes, at (20,20) and (200,100), in a 400x300 shell
 * through SwtDiagramCanvas, with a new shell and diagram for each test. The tests send synthetic
 * SWT events straight to the canvas. They then check painting, placement, selection, dragging,
 * in-place typing and line drawing as the diagram reports them. TestDiagram records drawn lines
 * and error messages, and Box records presses and paint counts.
 */
package com.galberio.designer.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.galberio.core.AbstractDiagramData;
import com.galberio.dynamic.DerivedValue;
import com.galberio.dynamic.DynamicObject;
import com.galberio.dynamic.DynamicParentImpl;
import com.galberio.graphics.Symbol;
import com.galberio.graphics.TypingTarget;
import com.galberio.graphics.swt.SwtDiagramCanvas;

/**
 * The diagram canvas: painting, selecting, dragging, typing in place and drawing lines.
 */
public class DiagramCanvasTest {

	/** A diagram that records the lines drawn on it. */
	static class TestDiagram extends AbstractDiagramData {
		/**
		 * One entry per accepted line, holding the start symbol and then the end symbol, in the
		 * order the lines were drawn.
		 */
		final List<Symbol[]> lines = new ArrayList<Symbol[]>();
		/**
		 * While refuse is non-null, every line is rejected with that message. error keeps the last
		 * message given to setErrorStatus.
		 */
		String refuse, error;

		TestDiagram() {
			super("test");
		}

		public void setErrorStatus(String message) {
			error = message;
		}

		void drawLine() {
			// Makes the protected startDrawLine reachable from the tests.
			startDrawLine();
		}

		protected void lineDrawn(Symbol from, Symbol to) throws Exception {
			// A rejected line is expected to end drawing and to show its message through
			// setErrorStatus.
			if (refuse != null) {
				throw new Exception(refuse);
			}
			lines.add(new Symbol[] { from, to });
		}
	}

	/** A filled box whose colour is a dynamic value; it remembers where it was pressed. */
	static class Box extends Symbol {
		/**
		 * Because the colour is a DynamicObject, changing it is expected to repaint the canvas at
		 * once.
		 */
		final DynamicObject<Integer> color = new DynamicObject<Integer>(new DynamicParentImpl(), "color");
		Point pressed;
		int paints;

		Box(int x, int y) {
			// The box covers 40 by 30 pixels; a at (20,20) spans x 20 to 59 and y 20 to 49.
			bounds = new Rectangle(x, y, 40, 30);
			color.set(SWT.COLOR_BLUE);
		}

		public void paint(GC gc) {
			paints++;
			// color holds an SWT system colour constant, which is looked up on the device at every
			// paint.
			gc.setBackground(gc.getDevice().getSystemColor(color.get()));
			gc.fillRectangle(bounds.x, bounds.y, bounds.width, bounds.height);
		}

		public void mouseDown(Point p) {
			pressed = p;
		}

		public Object getSelectedData() {
			// Splits the box 15 pixels below its top: for a, a press at y 25 gives "top" and a
			// press at y 45 gives "bottom". Before any press the result is null.
			return pressed == null ? null : pressed.y < bounds.y + 15 ? "top" : "bottom";
		}
	}

	private Shell shell;
	private TestDiagram diagram;
	private SwtDiagramCanvas canvas;
	private Box a, b;

	@BeforeEach
	void open() {
		shell = new Shell(Display.getDefault());
		shell.setLayout(new FillLayout());
		shell.setSize(400, 300);
		diagram = new TestDiagram();
		a = new Box(20, 20);
		b = new Box(200, 100);
		diagram.add(a);
		diagram.add(b);
		canvas = SwtDiagramCanvas.getSwtView(diagram, shell);
		// Laying out the shell lets the canvas fill it, so event coordinates fall where the boxes
		// are drawn.
		shell.layout();
	}

	@AfterEach
	void close() {
		shell.dispose();
	}

	private void mouse(int type, int x, int y, int button) {
		Event e = new Event();
		e.x = x;
		e.y = y;
		e.button = button;
		// The event goes to the canvas listeners directly, with no real input device; moves use
		// button 0.
		canvas.notifyListeners(type, e);
	}

	@Test
	void paintsIntoAnImage() {
		Image image = new Image(shell.getDisplay(), 300, 200);
		GC gc = new GC(image);
		// Paints off screen into a 300x200 image. (30,30) lies inside a, (210,110) inside b, and
		// (100,70) inside neither.
		canvas.paint(gc);
		gc.dispose();
		ImageData data = image.getImageData();
		image.dispose();
		assertEquals(SWT.COLOR_BLUE, colorAt(data, 30, 30));
		assertEquals(SWT.COLOR_BLUE, colorAt(data, 210, 110));
		assertNotEquals(SWT.COLOR_BLUE, colorAt(data, 100, 70));
	}

	private int colorAt(ImageData data, int x, int y) {
		// Sorts every pixel into one of two classes: the system blue, or anything else reported as
		// white.
		return data.palette.getRGB(data.getPixel(x, y)).equals(shell.getDisplay().getSystemColor(SWT.COLOR_BLUE).getRGB())
				? SWT.COLOR_BLUE : SWT.COLOR_WHITE;
	}

	@Test
	void placesNewSymbolsOnFreeGround() {
		Box c = new Box(0, 0);
		// place must move c clear of a. placeBeside with direction (1,0) puts it right of b at b's
		// y.
		diagram.place(c);
		assertFalse(c.getBounds().intersects(a.getBounds()));
		diagram.placeBeside(c, b.getBounds(), 1, 0);
		assertEquals(b.getBounds().y, c.getBounds().y);
		assertTrue(c.getBounds().x > b.getBounds().x + b.getBounds().width);
		Box d = new Box(0, 0);
		diagram.add(c);
		diagram.placeBeside(d, b.getBounds(), 1, 0);
		assertFalse(d.getBounds().intersects(c.getBounds()));
		// addBehind puts d at index 0 of the symbol list, ahead of a.
		diagram.addBehind(d, a);
		assertEquals(0, diagram.getSymbols().indexOf(d));
	}

	@Test
	void modelChangeRepaints() {
		int paints = a.paints;
		a.color.set(SWT.COLOR_RED);
		// No event loop runs between the set and this check, so the repaint must happen
		// synchronously.
		assertTrue(a.paints > paints);
	}

	@Test
	void clickSelectsAndDerivedValueSeesIt() {
		List<Object> seen = new ArrayList<Object>();
		DerivedValue watch = new DerivedValue(new DynamicParentImpl(), "watch") {
			protected void evaluate() {
				// Reads both the selection and the selected data, so a change to either must run
				// this again.
				seen.add(diagram.getSelection() + "/" + diagram.getSelectedData());
			}
		};
		watch.start();
		// (30,25) is inside a and less than 15 pixels below its top, so the selected data is
		// "top".
		mouse(SWT.MouseDown, 30, 25, 1);
		mouse(SWT.MouseUp, 30, 25, 1);
		assertSame(a, diagram.getSelection());
		assertEquals(a + "/top", seen.get(seen.size() - 1));
		// another part of the same symbol is seen too
		mouse(SWT.MouseDown, 30, 45, 1);
		assertEquals(a + "/bottom", seen.get(seen.size() - 1));
		// the right button selects without dragging and records the click location
		mouse(SWT.MouseDown, 150, 150, 3);
		assertNull(diagram.getSelection());
		assertEquals("null/null", seen.get(seen.size() - 1));
		assertEquals(new Point(150, 150), diagram.getClickLocation());
		mouse(SWT.MouseMove, 160, 160, 0);
		assertFalse(diagram.isDirty());
		// Disposing the watch stops it from observing the diagram once the test ends.
		watch.dispose();
	}

	@Test
	void dragMovesAndMakesDirty() {
		// The pointer moves by (10,20), so a goes from (20,20) to (30,40) when the button is
		// released.
		mouse(SWT.MouseDown, 25, 25, 1);
		mouse(SWT.MouseMove, 35, 45, 0);
		assertSame(a, diagram.getDraggedSymbol());
		mouse(SWT.MouseUp, 35, 45, 1);
		assertEquals(new Point(30, 40), a.getBounds().getLocation());
		assertNull(diagram.getDraggedSymbol());
		assertTrue(diagram.isDirty());
	}

	@Test
	void typingAppliesOnEnterAndCancelsOnEscape() {
		// An array lets the anonymous target store the last text it accepted.
		String[] typed = new String[1];
		TypingTarget target = new TypingTarget() {
			public String getText() {
				return "Old";
			}

			public Rectangle getBounds() {
				return new Rectangle(20, 20, 40, 20);
			}

			public void setText(String text) throws Exception {
				// Empty text is refused by throwing. The test expects the message in error and the
				// editor to stay open.
				if (text.isEmpty()) {
					throw new Exception("empty");
				}
				typed[0] = text;
			}
		};
		// Typing places a Text child on the canvas, filled with the target's current text. The
		// diagram is not ready until typing ends.
		diagram.startTyping(target);
		assertFalse(diagram.isReady());
		Text text = (Text) canvas.getChildren()[0];
		assertEquals("Old", text.getText());
		text.setText("");
		text.notifyListeners(SWT.DefaultSelection, new Event());
		// refused: typing goes on
		assertEquals("empty", diagram.error);
		assertFalse(text.isDisposed());
		text.setText("New");
		text.notifyListeners(SWT.DefaultSelection, new Event());
		assertEquals("New", typed[0]);
		assertTrue(text.isDisposed());
		assertTrue(diagram.isReady());

		diagram.startTyping(target);
		text = (Text) canvas.getChildren()[0];
		text.setText("Other");
		Event escape = new Event();
		escape.detail = SWT.TRAVERSE_ESCAPE;
		// Escape arrives as a Traverse event. It closes the editor without applying "Other", so
		// typed still holds "New".
		text.notifyListeners(SWT.Traverse, escape);
		assertTrue(text.isDisposed());
		assertEquals("New", typed[0]);
		assertTrue(diagram.isReady());

		// the editor closed while typing: the diagram opens again ready
		diagram.startTyping(target);
		// Disposing the canvas in the middle of typing and opening a new view must leave the
		// diagram ready again.
		canvas.dispose();
		canvas = SwtDiagramCanvas.getSwtView(diagram, shell);
		assertTrue(diagram.isReady());
	}

	@Test
	void drawsLineBetweenSymbols() {
		// The line starts from the selected symbol, so selecting a first makes a the start of the
		// recorded line.
		diagram.select(a);
		diagram.drawLine();
		assertTrue(diagram.isDrawingLine());
		assertFalse(diagram.isReady());
		// A press at (150,20) hits no symbol, so drawing goes on. The press at (210,110) lands
		// inside b and ends it.
		mouse(SWT.MouseDown, 150, 20, 1);
		assertTrue(diagram.isDrawingLine());
		mouse(SWT.MouseDown, 210, 110, 1);
		assertFalse(diagram.isDrawingLine());
		assertEquals(1, diagram.lines.size());
		assertSame(a, diagram.lines.get(0)[0]);
		assertSame(b, diagram.lines.get(0)[1]);
		// a refused line ends drawing too; cancelDrawLine ends it without a line
		diagram.refuse = "no";
		diagram.drawLine();
		mouse(SWT.MouseDown, 210, 110, 1);
		assertEquals("no", diagram.error);
		assertFalse(diagram.isDrawingLine());
		diagram.drawLine();
		diagram.cancelDrawLine();
		assertFalse(diagram.isDrawingLine());
		assertEquals(1, diagram.lines.size());
	}
}
