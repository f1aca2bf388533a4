/*
 * Asks for a PNG file name, then paints the active diagram into an off-screen SWT image and saves
 * it there. The image size is the union of the symbol bounds plus a margin.
 */
package com.galberio.actions;

import com.galberio.core.AbstractDiagramData;
import com.galberio.graphics.Symbol;
import com.galberio.graphics.swt.SwtDiagramCanvas;

import java.awt.Rectangle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.widgets.FileDialog;

/**
 * Saves the active diagram as a PNG file chosen in a file dialog.
 */
public class SaveImageAsAction extends MyAction {
	private static final int MARGIN = 20;

	public SaveImageAsAction() {
		super("Save Image As...");
	}

	/**
	 * Needs a diagram context whose view is an SwtDiagramCanvas; the canvas gives both the
	 * dialog's parent shell and the painting.
	 */
	public void doAction() {
		AbstractDiagramData diagram = context.getDiagram();
		SwtDiagramCanvas canvas = (SwtDiagramCanvas) diagram.getView();
		FileDialog dialog = new FileDialog(canvas.getShell(), SWT.SAVE);
		dialog.setFilterExtensions(new String[] { "*.png" });
		dialog.setFileName(diagram.getName() + ".png");
		dialog.setOverwrite(true);
		// Null means the dialog was cancelled, and nothing is saved.
		String file = dialog.open();
		if (file != null)
			saveImage(canvas, diagram, file);
	}

	/** Paints the diagram, as large as its symbols reach, into a PNG file. */
	static void saveImage(SwtDiagramCanvas canvas, AbstractDiagramData diagram, String file) {
		// Starting from a 1 by 1 box at the origin keeps the image anchored at 0,0. Symbols
		// spanning 50,40 to 250,140 give an extent of 250 by 140, and with the margin a 270 by 160
		// image.
		Rectangle extent = new Rectangle(0, 0, 1, 1);
		for (Symbol symbol : diagram.getSymbols())
			extent.add(symbol.getBounds());
		Image image = new Image(canvas.getDisplay(), extent.width + MARGIN, extent.height + MARGIN);
		GC gc = new GC(image);
		try {
			gc.setBackground(canvas.getDisplay().getSystemColor(SWT.COLOR_WHITE));
			gc.fillRectangle(image.getBounds());
			canvas.paint(gc);
			ImageLoader loader = new ImageLoader();
			loader.data = new ImageData[] { image.getImageData() };
			loader.save(file, SWT.IMAGE_PNG);
		} finally {
			gc.dispose();
			image.dispose();
		}
	}
}
