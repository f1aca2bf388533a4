package com.galberio.core;

import java.util.List;

import com.galberio.parser.ParserException;

/**
 * A query text attached to an operation, parsed and checked. Decided: both the text constructor and
 * setQuery parse and may throw ParserException.
 */
public class Query {

	public Query(OperationData operation) {
		throw new UnsupportedOperationException();
	}

	public Query(OperationData operation, String text) throws ParserException {
		throw new UnsupportedOperationException();
	}

	public String getQuery() {
		throw new UnsupportedOperationException();
	}

	public void setQuery(String text) throws ParserException {
		throw new UnsupportedOperationException();
	}

	public List<String> getErrors() {
		throw new UnsupportedOperationException();
	}
}
