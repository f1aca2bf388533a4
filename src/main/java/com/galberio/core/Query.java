package com.galberio.core;

import java.util.List;

import com.galberio.parser.ParserException;
import com.galberio.parser.QueryParser;

/**
 * A query text attached to an operation, parsed and checked. Both the text constructor and
 * setQuery parse it with {@link QueryParser} and may throw ParserException.
 */
public class Query {

	private final OperationData operation;
	private String text;

	/** An example query over the operation's return type. */
	public Query(OperationData operation) {
		this.operation = operation;
		TypeRef type = operation.getReturnType();
		String name = type == null || "void".equals(type.getName()) ? operation.getClassifier().getNameStatic() : type.getName().replaceAll(".*<(.*)>", "$1");
		text = "from " + name + " x";
	}

	public Query(OperationData operation, String text) throws ParserException {
		this.operation = operation;
		setQuery(text);
	}

	public String getQuery() {
		return text;
	}

	public void setQuery(String text) throws ParserException {
		new QueryParser(text);
		this.text = text;
		operation.changed();
	}

	/** The names of the query that do not match the model or the operation's parameters. */
	public List<String> getErrors() {
		try {
			return new QueryParser(text).check(operation);
		} catch (ParserException e) {
			return List.of(e.getMessage());
		}
	}
}
