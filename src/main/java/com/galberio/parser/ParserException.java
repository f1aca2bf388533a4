package com.galberio.parser;

/**
 * A syntax error from the query parser (checked).
 */
public class ParserException extends Exception {

	private static final long serialVersionUID = 1L;

	public ParserException(String message) {
		super(message);
	}
}
