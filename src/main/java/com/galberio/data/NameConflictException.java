package com.galberio.data;

/**
 * A name already used in the same scope; checked, a NameException (only declared by callers, thrown by none yet).
 */
public class NameConflictException extends NameException {

	private static final long serialVersionUID = 1L;
}
