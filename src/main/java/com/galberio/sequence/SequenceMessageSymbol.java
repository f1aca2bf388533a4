package com.galberio.sequence;

import com.galberio.graphics.LineStyle;
import com.galberio.graphics.Symbol;
import com.galberio.graphics.TypingTarget;

/**
 * A message arrow between two life lines at a given y; a call and its return message link each other. Decided: the
 * source and target are AbstractLifeLineSymbols.
 */
public class SequenceMessageSymbol extends Symbol {
	private final MessageType type;
	private final AbstractLifeLineSymbol source;
	private final AbstractLifeLineSymbol target;
	private final String text;
	private SequenceMessageSymbol returnMessage;
	private SequenceMessageSymbol caller;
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

	public TypingTarget typeMessage() {
		throw new UnsupportedOperationException();
	}
}
