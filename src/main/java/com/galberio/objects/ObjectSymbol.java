/*
 * Draws an object as a box. The box has the object's text as an underlined title and, while
 * attributes are visible, one "name = value" row for each attribute-typed variable of its class.
 * paint measures the text and sets the row height and the box size. rowY and mouseDown then use
 * those values to map between attributes and vertical positions, so clicks are placed by the
 * layout of the last paint.
 */
package com.galberio.objects;

import com.galberio.core.ObjectInfo;
import com.galberio.core.ObjectRef;
import com.galberio.core.Value;
import com.galberio.core.Variable;
import com.galberio.core.statements.CreateObject;
import com.galberio.graphics.Symbol;

import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.GC;

/**
 * An object box (an instance of a class), with optional attribute rows "name = value".
 */
public class ObjectSymbol extends Symbol {
	private final CreateObject object;
	private boolean attributesVisible = true;
	private Variable selectedAttribute;
	/**
	 * Starts at 16 and is replaced by the title's text height on each paint.
	 */
	private int rowHeight = 16;

	public ObjectSymbol(CreateObject object) {
		this.object = object;
	}

	public ObjectInfo getObjectInfo() {
		return object;
	}

	public ObjectRef getObjectRef() {
		return object;
	}

	/** The attribute of the row last clicked, or null. */
	public Variable getSelectedAttribute() {
		return selectedAttribute;
	}

	@Override
	public Object getSelectedData() {
		return selectedAttribute;
	}

	public boolean isAttributesVisible() {
		return attributesVisible;
	}

	public void setAttributesVisible(boolean visible) {
		attributesVisible = visible;
		selectedAttribute = null;
	}

	/** The attributes of the class (not its associations), shown as rows. */
	List<Variable> getAttributes() {
		List<Variable> list = new ArrayList<Variable>();
		for (Variable v : object.getType().getAllVariables())
			if (v.isAttributeType())
				list.add(v);
		return list;
	}

	/** The top of the attribute's row. */
	int rowY(Variable attribute) {
		// Rows start below a title band of rowHeight + 8. With bounds.y 100 and rowHeight 16, the
		// attribute at index 2 starts at 100 + 24 + 32 = 156. An attribute that is not in the list
		// has index -1, which gives a position one row above the first row.
		return bounds.y + rowHeight + 8 + getAttributes().indexOf(attribute) * rowHeight;
	}

	@Override
	public void mouseDown(Point p) {
		// Java integer division rounds toward zero, so a click a little above top still gives row
		// 0. The p.y >= top test below keeps such a click from selecting the first attribute.
		int top = bounds.y + rowHeight + 8, row = (p.y - top) / rowHeight;
		List<Variable> attributes = getAttributes();
		selectedAttribute = attributesVisible && p.y >= top && row < attributes.size() ? attributes.get(row) : null;
	}

	@Override
	public void paint(GC gc) {
		String title = object.toString();
		org.eclipse.swt.graphics.Point size = gc.textExtent(title);
		rowHeight = size.y;
		int width = size.x;
		List<String> rows = new ArrayList<String>();
		List<Variable> attributes = getAttributes();
		if (attributesVisible) {
			for (Variable v : attributes) {
				Value value = object.getValue(v.getNameStatic());
				String row = v.getNameStatic() + " = " + (value != null ? value.toJava() : "");
				rows.add(row);
				width = Math.max(width, gc.textExtent(row).x);
			}
		}
		// The width is the widest text plus 6 pixels of margin on each side. The height adds 4
		// only when rows are drawn: a title 16 high with three rows gives 16 + 8 + 48 + 4 = 76.
		bounds.setSize(width + 12, rowHeight + 8 + rows.size() * rowHeight + (rows.isEmpty() ? 0 : 4));
		gc.drawRectangle(bounds.x, bounds.y, bounds.width, bounds.height);
		gc.drawText(title, bounds.x + 6, bounds.y + 3, true);
		gc.drawLine(bounds.x + 6, bounds.y + 3 + size.y, bounds.x + 6 + size.x, bounds.y + 3 + size.y);
		if (!rows.isEmpty())
			gc.drawLine(bounds.x, bounds.y + rowHeight + 6, bounds.x + bounds.width, bounds.y + rowHeight + 6);
		for (int i = 0; i < rows.size(); i++) {
			// The row is outlined only while this box is the diagram's selection.
			if (attributes.get(i) == selectedAttribute && getDiagram().getSelection() == this)
				gc.drawRectangle(bounds.x + 2, bounds.y + rowHeight + 8 + i * rowHeight, bounds.width - 4, rowHeight);
			gc.drawText(rows.get(i), bounds.x + 6, bounds.y + rowHeight + 8 + i * rowHeight, true);
		}
	}
}
