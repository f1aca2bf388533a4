package com.galberio.graphics.swt;

import com.galberio.graphics.Diagram;
import com.galberio.graphics.DiagramView;

import java.util.List;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

/**
 * The SWT canvas that renders and edits a diagram and serves as its view.
 */
public class SwtDiagramCanvas extends Canvas implements DiagramView {

	protected SwtDiagramCanvas(Composite parent, int style) {
		super(parent, style);
	}

	public static SwtDiagramCanvas getSwtView(Diagram diagram, Composite parent) {
		throw new UnsupportedOperationException();
	}

	public void paint(GC gc) {
		throw new UnsupportedOperationException();
	}

	public void showErrorDialog(String title, String message) {
		throw new UnsupportedOperationException();
	}

	public Object showSelectDialog(String title, String message, List<?> items, String[] labels) {
		throw new UnsupportedOperationException();
	}
}
