/*
 * A checked exception whose message explains why a name was rejected.
 */
package com.galberio.data;

/**
 * An invalid name (checked).
 */
public class NameException extends Exception {

	private static final long serialVersionUID = 1L;

	public NameException(String message) {
		super(message);
	}
}
