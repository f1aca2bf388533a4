package com.galberio.classes;

import com.galberio.core.Tag;
import com.galberio.data.NameException;
import com.galberio.graphics.Symbol;
import com.galberio.graphics.TypingTarget;

/**
 * A comment symbol that shows a Tag (an annotation or a comment); compartment 1 lists the tag parameters.
 */
public class TagSymbol extends CommentSymbol {
	private final Tag tag;
	private final Symbol owner;

	private TagSymbol(Tag tag, Symbol owner) {
		this.tag = tag;
		this.owner = owner;
	}

	public static TagSymbol create(Tag tag, Symbol owner) {
		return new TagSymbol(tag, owner);
	}

	public Tag getTag() {
		return tag;
	}

	public int getSelectedCompartment() {
		throw new UnsupportedOperationException();
	}

	public int getSelectedLine() {
		throw new UnsupportedOperationException();
	}

	public TypingTarget typeName() {
		throw new UnsupportedOperationException();
	}

	public TypingTarget typeNewLine(int compartment) throws NameException {
		throw new UnsupportedOperationException();
	}

	public void deleteLine(int compartment, int line) {
		throw new UnsupportedOperationException();
	}
}
