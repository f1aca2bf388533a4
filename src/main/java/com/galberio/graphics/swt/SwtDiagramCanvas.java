package com.galberio.graphics.swt;

import com.galberio.core.AbstractDiagramData;
import com.galberio.dynamic.DerivedValue;
import com.galberio.dynamic.DynamicParentImpl;
import com.galberio.graphics.Diagram;
import com.galberio.graphics.DiagramView;
import com.galberio.graphics.LineSymbol;
import com.galberio.graphics.Symbol;
import com.galberio.graphics.TypingTarget;

import java.awt.Point;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Transform;
import org.eclipse.swt.printing.Printer;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Text;

/**
 * The SWT canvas that renders and edits a diagram and serves as its view. It paints the diagram into an image
 * inside a derived value, so that every dynamic value a symbol reads while painting repaints the diagram when it
 * changes; the paint event only copies that image.
 */
public class SwtDiagramCanvas extends Canvas implements DiagramView {
	private static final Logger log = Logger.getLogger(SwtDiagramCanvas.class);
	private static final int MARGIN = 100;

	private Diagram diagram;
	private final DynamicParentImpl values = new DynamicParentImpl();
	private DerivedValue painter;
	private Image buffer;
	/** The diagram coordinates at the top left corner of the canvas. */
	private int originX, originY;
	private Text text;
	private TypingTarget target;

	protected SwtDiagramCanvas(Composite parent, int style) {
		super(parent, style);
	}

	public static SwtDiagramCanvas getSwtView(Diagram diagram, Composite parent) {
		SwtDiagramCanvas canvas = new SwtDiagramCanvas(parent, SWT.NO_BACKGROUND | SWT.H_SCROLL | SWT.V_SCROLL);
		canvas.init(diagram);
		return canvas;
	}

	private void init(Diagram aDiagram) {
		diagram = aDiagram;
		// a line or a text box left unfinished when the former view closed
		diagram.cancelDrawLine();
		diagram.endTyping();
		diagram.setView(this);
		setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
		painter = new DerivedValue(values, "paint") {
			protected void evaluate() {
				render();
			}
		};
		addListener(SWT.Paint, e -> {
			if (buffer != null) {
				e.gc.drawImage(buffer, 0, 0);
			}
		});
		addListener(SWT.Resize, e -> repaint());
		addListener(SWT.MouseDown, this::mouseDown);
		addListener(SWT.MouseMove, e -> diagram.mouseMove(toDiagram(e)));
		addListener(SWT.MouseUp, e -> {
			if (diagram.mouseUp(toDiagram(e)) && diagram instanceof AbstractDiagramData) {
				((AbstractDiagramData) diagram).setDirty(true);
			}
		});
		addListener(SWT.KeyDown, e -> {
			if (e.keyCode == SWT.ESC && diagram.isDrawingLine()) {
				diagram.cancelDrawLine();
			}
		});
		getHorizontalBar().addListener(SWT.Selection, e -> scrolled());
		getVerticalBar().addListener(SWT.Selection, e -> scrolled());
		addListener(SWT.Dispose, e -> {
			// the text box is disposed after this: leaving it applies nothing
			text = null;
			values.dispose();
			if (buffer != null) {
				buffer.dispose();
			}
			if (diagram.getView() == this) {
				diagram.setView(null);
			}
		});
		painter.start();
	}

	private Point toDiagram(Event e) {
		return new Point(e.x + originX, e.y + originY);
	}

	private void mouseDown(Event e) {
		setFocus();
		if (e.button != 1 && diagram.isDrawingLine()) {
			// the popup offers to cancel the line
			return;
		}
		Point p = toDiagram(e);
		diagram.mouseDown(p);
		if (e.button != 1) {
			// the popup menu follows: no dragging
			diagram.mouseUp(p);
		}
	}

	private void scrolled() {
		originX = getHorizontalBar().getSelection();
		originY = getVerticalBar().getSelection();
		if (text != null) {
			java.awt.Rectangle b = target.getBounds();
			text.setLocation(b.x - originX, b.y - originY);
		}
		repaint();
	}

	/** Paints the diagram again, recording anew the dynamic values it reads. */
	public void repaint() {
		if (isDisposed()) {
			return;
		}
		painter.stop();
		painter.start();
	}

	/** Paints the visible part of the diagram into the buffer and shows it. */
	private void render() {
		if (isDisposed()) {
			return;
		}
		if (Display.getCurrent() == null) {
			// a model change on another thread
			getDisplay().asyncExec(this::repaint);
			return;
		}
		Rectangle area = getClientArea();
		if (area.width <= 0 || area.height <= 0) {
			return;
		}
		if (buffer == null || !buffer.getBounds().equals(area)) {
			if (buffer != null) {
				buffer.dispose();
			}
			buffer = new Image(getDisplay(), area.width, area.height);
		}
		GC gc = new GC(buffer);
		Transform transform = new Transform(getDisplay());
		try {
			gc.setBackground(getBackground());
			gc.fillRectangle(area);
			transform.translate(-originX, -originY);
			gc.setTransform(transform);
			paint(gc);
			paintFeedback(gc);
		} catch (RuntimeException e) {
			log.error("Cannot paint " + diagram.getName(), e);
		} finally {
			transform.dispose();
			gc.dispose();
		}
		updateScrollBars(area);
		redraw();
	}

	private void updateScrollBars(Rectangle area) {
		java.awt.Rectangle extent = new java.awt.Rectangle(0, 0, 1, 1);
		for (Symbol symbol : diagram.getSymbols()) {
			extent.add(symbol.getBounds());
		}
		setBar(getHorizontalBar(), extent.width + MARGIN, area.width, originX);
		setBar(getVerticalBar(), extent.height + MARGIN, area.height, originY);
	}

	private static void setBar(ScrollBar bar, int max, int thumb, int selection) {
		bar.setValues(selection, 0, Math.max(max, selection + thumb), thumb, 10, thumb);
	}

	/**
	 * Paints every visible symbol of the diagram, lines behind boxes, onto the GC in diagram coordinates (the
	 * canvas, an image, a printer). On a printer, the diagram is scaled to the printer's resolution.
	 */
	public void paint(GC gc) {
		Transform scale = null;
		if (gc.getDevice() instanceof Printer) {
			scale = new Transform(gc.getDevice());
			float factor = gc.getDevice().getDPI().x / (float) getDisplay().getDPI().x;
			scale.scale(factor, factor);
			gc.setTransform(scale);
		}
		gc.setFont(getFont());
		gc.setForeground(gc.getDevice().getSystemColor(SWT.COLOR_BLACK));
		gc.setBackground(gc.getDevice().getSystemColor(SWT.COLOR_WHITE));
		gc.setLineWidth(1);
		List<Symbol> symbols = diagram.getSymbols();
		for (int pass = 0; pass < 2; pass++) {
			for (Symbol symbol : symbols.toArray(new Symbol[0])) {
				if ((symbol instanceof LineSymbol) == (pass == 0) && symbol.isVisible()) {
					symbol.paint(gc);
				}
			}
		}
		if (scale != null) {
			scale.dispose();
		}
	}

	/** Paints the selection and the line being drawn, on the screen only. */
	private void paintFeedback(GC gc) {
		gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION));
		gc.setLineWidth(2);
		Symbol selection = diagram.getSelection();
		if (selection instanceof LineSymbol) {
			// the line again, thick and in the selection colour
			selection.paint(gc);
		} else if (selection != null) {
			java.awt.Rectangle b = selection.getBounds();
			gc.drawRectangle(b.x - 2, b.y - 2, b.width + 4, b.height + 4);
		}
		if (diagram.isDrawingLine() && diagram.getMouse() != null) {
			java.awt.Rectangle b = diagram.getLineFrom().getBounds();
			gc.setLineStyle(SWT.LINE_DASH);
			gc.drawLine((int) b.getCenterX(), (int) b.getCenterY(), diagram.getMouse().x, diagram.getMouse().y);
		}
	}

	/** Shows a text box over the target; Enter applies the text, Escape cancels, leaving the box applies. */
	public void startTyping(TypingTarget aTarget) {
		if (text != null) {
			endTyping();
		}
		target = aTarget;
		java.awt.Rectangle b = target.getBounds();
		text = new Text(this, SWT.SINGLE | SWT.BORDER);
		text.setFont(getFont());
		text.setText(target.getText() != null ? target.getText() : "");
		int height = Math.max(b.height, text.computeSize(SWT.DEFAULT, SWT.DEFAULT).y);
		text.setBounds(b.x - originX, b.y - originY, Math.max(b.width + 20, 80), height);
		text.selectAll();
		text.addListener(SWT.DefaultSelection, e -> apply(false));
		text.addListener(SWT.Traverse, e -> {
			if (e.detail == SWT.TRAVERSE_ESCAPE) {
				e.doit = false;
				endTyping();
			}
		});
		text.addListener(SWT.FocusOut, e -> {
			if (e.widget == text) {
				apply(true);
			}
		});
		text.setFocus();
	}

	/** Hands the typed text to the target; an error goes to the error status and, unless leaving, typing goes on. */
	private void apply(boolean leaving) {
		diagram.setErrorStatus(null);
		try {
			target.setText(text.getText());
		} catch (Exception e) {
			log.debug("typed text refused", e);
			diagram.setErrorStatus(e.getMessage() != null ? e.getMessage() : e.toString());
			if (!leaving) {
				return;
			}
		}
		endTyping();
	}

	private void endTyping() {
		Text old = text;
		text = null;
		target = null;
		old.dispose();
		diagram.endTyping();
	}

	public void showErrorDialog(String title, String message) {
		MessageDialog.openError(getShell(), title, message);
	}

	public Object showSelectDialog(String title, String message, List<?> items, String[] labels) {
		int index = SwtSelectDialog.select(getShell(), title, message, labels);
		return index < 0 ? null : items.get(index);
	}
}
