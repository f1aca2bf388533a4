package com.galberio.graphics;

import java.awt.Rectangle;

/**
 * The text of a symbol that the user types in place (a name, a member, a role, a message), handed to
 * Diagram.startTyping.
 */
public interface TypingTarget {

	/** The initial text. */
	String getText();

	/** Where the text box goes, in diagram coordinates. */
	Rectangle getBounds();

	/** Applies the typed text; the exception's message goes to the diagram's error status. */
	void setText(String text) throws Exception;
}
