package com.galberio.core;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.galberio.parser.ParserException;

/**
 * A query text attached to an operation, parsed and checked. Decided: both the text constructor and
 * setQuery parse and may throw ParserException. The text is HQL: it must start with from, select, update
 * or delete, and its named parameters (:name) are checked against those of the operation.
 */
public class Query {

	private static final Pattern PARAMETER = Pattern.compile(":(\\w+)");

	private final OperationData operation;
	private String text;

	/** An example query over the operation's return type. */
	public Query(OperationData operation) {
		this.operation = operation;
		TypeRef type = operation.getReturnType();
		String name = type == null || "void".equals(type.getName()) ? operation.getClassifier().getNameStatic() : type.getName();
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
		if (!text.trim().toLowerCase().matches("(from|select|update|delete)\\b(?s).*")) {
			throw new ParserException("A query starts with from, select, update or delete");
		}
		this.text = text;
		operation.changed();
	}

	/** Named parameters that the operation lacks, and parameters the query does not use. */
	public List<String> getErrors() {
		List<String> errors = new ArrayList<String>();
		Set<String> used = new HashSet<String>();
		Matcher matcher = PARAMETER.matcher(text);
		while (matcher.find()) {
			used.add(matcher.group(1));
		}
		Set<String> declared = new HashSet<String>();
		for (Variable parameter : operation.getParameters()) {
			declared.add(parameter.getNameStatic());
			if (!used.contains(parameter.getNameStatic())) {
				errors.add("Parameter " + parameter.getNameStatic() + " is not used in the query");
			}
		}
		for (String name : used) {
			if (!declared.contains(name)) {
				errors.add("Unknown query parameter :" + name);
			}
		}
		return errors;
	}
}
