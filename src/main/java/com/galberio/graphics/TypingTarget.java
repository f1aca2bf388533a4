package com.galberio.graphics;

/**
 * The text of a symbol that the user types in place (a name, a member, a role, a message), handed to
 * Diagram.startTyping. Decided: a new interface, since no existing type fits.
 */
public interface TypingTarget {
}
