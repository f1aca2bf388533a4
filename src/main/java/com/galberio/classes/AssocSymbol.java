package com.galberio.classes;

import com.galberio.core.Variable;
import com.galberio.core.VariableData;
import com.galberio.graphics.Symbol;
import com.galberio.graphics.TypingTarget;

import java.awt.Rectangle;

/**
 * The association line between two class symbols, with ends 0 and 1. Decided: an association end is its Variable
 * (getSelectedAssocEnd), and getEnd returns the ClassSymbol at that end of the line.
 */
public class AssocSymbol extends Symbol {
	private final ClassSymbol from;
	private final ClassSymbol to;
	private final Variable variable;

	public AssocSymbol(ClassSymbol from, ClassSymbol to, Variable variable) {
		this.from = from;
		this.to = to;
		this.variable = variable;
	}

	public Variable getAssocEnd(int endNo) {
		throw new UnsupportedOperationException();
	}

	public Variable getSelectedAssocEnd() {
		throw new UnsupportedOperationException();
	}

	public int getEndOf(VariableData end) {
		throw new UnsupportedOperationException();
	}

	public ClassSymbol getEnd(int endNo) {
		throw new UnsupportedOperationException();
	}

	public Rectangle getEndBounds(int endNo) {
		throw new UnsupportedOperationException();
	}

	public TypingTarget typeName(int endNo) {
		throw new UnsupportedOperationException();
	}

	public boolean hasTags() {
		throw new UnsupportedOperationException();
	}
}
