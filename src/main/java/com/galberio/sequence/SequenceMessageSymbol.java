/*
 * Draws a message as a horizontal arrow at its stored y between its life lines' vertical lines, or
 * as a 15-pixel loop when both are the same line. The ends come from the life lines' current x on
 * every call, and paint recomputes the bounds from what it drew.
 */
package com.galberio.sequence;

import com.galberio.core.AbstractDiagramData;
import com.galberio.graphics.LineStyle;
import com.galberio.graphics.LineSymbol;
import com.galberio.graphics.TypingTarget;

import java.awt.Point;
import java.awt.Rectangle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;

/**
 * A message arrow between two life lines at a given y; a call and its return message link each other. The
 * source and target are AbstractLifeLineSymbols.
 */
public class SequenceMessageSymbol extends LineSymbol {
	private final MessageType type;
	private final AbstractLifeLineSymbol source;
	private final AbstractLifeLineSymbol target;
	private String text;
	/**
	 * This is the call's reply; readSymbols sets it on the call when it sets the reply's caller.
	 */
	private SequenceMessageSymbol returnMessage;
	private SequenceMessageSymbol caller;
	/**
	 * This is the height of the arrow, 0 until setY, which lineDrawn and readSymbols call right
	 * after construction.
	 */
	private int y;
	private LineStyle style;

	public SequenceMessageSymbol(MessageType type, AbstractLifeLineSymbol source, AbstractLifeLineSymbol target,
			String text) {
		this.type = type;
		this.source = source;
		this.target = target;
		this.text = text;
	}

	public MessageType getType() {
		return type;
	}

	public AbstractLifeLineSymbol getSource() {
		return source;
	}

	public AbstractLifeLineSymbol getTarget() {
		return target;
	}

	@Override
	public AbstractLifeLineSymbol getFrom() {
		return source;
	}

	@Override
	public AbstractLifeLineSymbol getTo() {
		return target;
	}

	public String getText() {
		return text;
	}

	public SequenceMessageSymbol getReturnMessage() {
		return returnMessage;
	}

	public void setReturnMessage(SequenceMessageSymbol returnMessage) {
		this.returnMessage = returnMessage;
	}

	public SequenceMessageSymbol getCaller() {
		return caller;
	}

	public void setCaller(SequenceMessageSymbol caller) {
		this.caller = caller;
	}

	public int getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}

	public void setStyle(LineStyle style) {
		this.style = style;
	}

	/** A horizontal line at y between the two life lines; a message to itself loops to the right. */
	@Override
	protected Point[] getEnds() {
		int x1 = source.getLineX(), x2 = target.getLineX();
		// A self-message on a line at x 100 ends at (100, y) and (130, y), the loop's right edge.
		return new Point[] { new Point(x1, y), new Point(x2 == x1 ? x1 + 30 : x2, y) };
	}

	@Override
	public void paint(GC gc) {
		Point[] ends = getEnds();
		int x1 = ends[0].x, x2 = ends[1].x, end = y;
		if (type == MessageType.returns)
			gc.setLineStyle(SWT.LINE_DASH);
		gc.drawLine(x1, y, x2, y);
		if (source == target) {
			end = y + 15;
			gc.drawLine(x2, y, x2, end);
			gc.drawLine(x2, end, x1, end);
			// For a loop, the head goes back on the life line at y + 15, and x1 becomes the loop's
			// right edge for the barb direction and the label.
			x2 = x1;
			x1 += 30;
		}
		// Solid again, so a return's head and the destroy cross are not dashed.
		gc.setLineStyle(SWT.LINE_SOLID);
		// The barbs point back along the arrow: one running right (x2 > x1) gets barbs 8 to the
		// left.
		int dir = x2 > x1 ? -8 : 8;
		gc.drawLine(x2, end, x2 + dir, end - 4);
		gc.drawLine(x2, end, x2 + dir, end + 4);
		if (type == MessageType.destroy) {
			gc.drawLine(x2 - 8, end - 8, x2 + 8, end + 8);
			gc.drawLine(x2 - 8, end + 8, x2 + 8, end - 8);
		}
		org.eclipse.swt.graphics.Point size = gc.textExtent(text);
		int left = Math.min(x1, x2);
		gc.drawText(text, left + (Math.abs(x2 - x1) - size.x) / 2, y - size.y - 2, true);
		// The top is the text's top, and a height of end - y + size.y + 6 puts the bottom at end +
		// 4, the lowest barb tip.
		bounds = new Rectangle(left, y - size.y - 2, Math.max(Math.abs(x2 - x1), size.x), end - y + size.y + 6);
	}

	/** The text typed in place above the arrow. */
	public TypingTarget typeMessage() {
		return new TypingTarget() {
			public String getText() {
				return text;
			}

			public Rectangle getBounds() {
				int x1 = source.getLineX(), x2 = target.getLineX();
				// The box is 22 high, ends 2 above the arrow, and is at least 100 wide, even for a
				// self-message.
				return new Rectangle(Math.min(x1, x2), y - 24, Math.max(Math.abs(x2 - x1), 100), 22);
			}

			public void setText(String typed) {
				text = typed;
				((AbstractDiagramData) getDiagram()).setDirty(true);
			}
		};
	}
}
