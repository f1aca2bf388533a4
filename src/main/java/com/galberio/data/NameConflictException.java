package com.galberio.data;

/**
 * A name already used in the same scope.
 */
public class NameConflictException extends NameException {

	private static final long serialVersionUID = 1L;

	public NameConflictException(String name) {
		super("The name " + name + " is already used");
	}
}
