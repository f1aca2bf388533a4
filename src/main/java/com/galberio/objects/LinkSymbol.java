package com.galberio.objects;

import com.galberio.core.statements.SetLink;
import com.galberio.graphics.LineSymbol;

import java.awt.Point;

import org.eclipse.swt.graphics.GC;

/**
 * A link line between two object symbols, showing a SetLink statement with its association name.
 */
public class LinkSymbol extends LineSymbol {
	private final ObjectSymbol from;
	private final ObjectSymbol to;
	private final SetLink setLink;

	public LinkSymbol(ObjectSymbol from, ObjectSymbol to, SetLink setLink) {
		this.from = from;
		this.to = to;
		this.setLink = setLink;
	}

	@Override
	public ObjectSymbol getFrom() {
		return from;
	}

	@Override
	public ObjectSymbol getTo() {
		return to;
	}

	public SetLink getSetLink() {
		return setLink;
	}

	@Override
	public Object getSelectedData() {
		return setLink.getAssociation();
	}

	/** The line, with the association name near its target end. */
	@Override
	public void paint(GC gc) {
		super.paint(gc);
		Point[] ends = getEnds();
		gc.drawText(setLink.getAssociation().getNameStatic(), (ends[0].x + 3 * ends[1].x) / 4 + 4,
				(ends[0].y + 3 * ends[1].y) / 4, true);
	}
}
