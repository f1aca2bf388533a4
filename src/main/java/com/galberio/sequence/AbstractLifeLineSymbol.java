package com.galberio.sequence;

import com.galberio.graphics.Symbol;
import com.galberio.graphics.TypingTarget;

/**
 * The common base of the vertical life lines of a sequence diagram; messages run between them.
 */
public abstract class AbstractLifeLineSymbol extends Symbol {
	private final String name;

	protected AbstractLifeLineSymbol(String name) {
		this.name = name;
	}

	public void setLocation(int x, int y) {
		throw new UnsupportedOperationException();
	}

	public TypingTarget typeName() {
		throw new UnsupportedOperationException();
	}
}
