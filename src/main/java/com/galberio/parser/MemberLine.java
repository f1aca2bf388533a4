package com.galberio.parser;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.lang.model.SourceVersion;

/**
 * A member line typed in a class symbol: an attribute {@code name : Type} or an operation
 * {@code name(param : Type, ...) : Type}. The type after the name may be left out (null).
 */
public class MemberLine {
	/** A Java type: a qualified name with optional type arguments and array brackets. */
	private static final Pattern TYPE = Pattern.compile("[\\p{javaJavaIdentifierStart}][\\p{javaJavaIdentifierPart}.]*(<[\\p{javaJavaIdentifierPart}.,<>\\[\\]? ]*>)?(\\[\\])*");
	private static final Pattern OPERATION = Pattern.compile("([^(]*)\\((.*)\\)([^)]*)");

	private final String name;
	private final String type;
	private final List<MemberLine> parameters;

	private MemberLine(String name, String type, List<MemberLine> parameters) {
		this.name = name;
		this.type = type;
		this.parameters = parameters;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	/** The parameters of an operation, each a name and a type; null for an attribute. */
	public List<MemberLine> getParameters() {
		return parameters;
	}

	/** Parses {@code name} or {@code name : Type}. */
	public static MemberLine parseAttribute(String text) throws ParserException {
		if (text.indexOf('(') >= 0)
			throw new ParserException("An attribute has no parameters: " + text.trim());
		return parseVariable(text, null);
	}

	/** Parses {@code name(p : T, ...)} with an optional {@code : Type} after it. */
	public static MemberLine parseOperation(String text) throws ParserException {
		Matcher m = OPERATION.matcher(text.trim());
		if (!m.matches())
			throw new ParserException("Expected name(parameter : Type, ...) : Type, was: " + text.trim());
		List<MemberLine> params = new ArrayList<MemberLine>();
		String list = m.group(2).trim();
		if (list.length() > 0) {
			for (String param : splitParameters(list)) {
				MemberLine p = parseVariable(param, null);
				if (p.type == null)
					throw new ParserException("The parameter " + p.name + " has no type");
				for (MemberLine other : params)
					if (other.name.equals(p.name))
						throw new ParserException("Duplicate parameter " + p.name);
				params.add(p);
			}
		}
		return parseVariable(m.group(1) + m.group(3), params);
	}

	/** Splits at the commas outside type arguments. */
	private static List<String> splitParameters(String list) {
		List<String> result = new ArrayList<String>();
		int depth = 0, start = 0;
		for (int i = 0; i < list.length(); i++) {
			char c = list.charAt(i);
			if (c == '<')
				depth++;
			else if (c == '>')
				depth--;
			else if (c == ',' && depth == 0) {
				result.add(list.substring(start, i));
				start = i + 1;
			}
		}
		result.add(list.substring(start));
		return result;
	}

	private static MemberLine parseVariable(String text, List<MemberLine> params) throws ParserException {
		int colon = text.indexOf(':');
		String name = (colon < 0 ? text : text.substring(0, colon)).trim();
		if (!SourceVersion.isIdentifier(name) || SourceVersion.isKeyword(name))
			throw new ParserException(name.length() == 0 ? "A name is missing" : "Not a valid name: " + name);
		String type = null;
		if (colon >= 0) {
			type = text.substring(colon + 1).trim();
			if (!TYPE.matcher(type).matches())
				throw new ParserException(type.length() == 0 ? "The type after ':' is missing" : "Not a valid type: " + type);
		}
		return new MemberLine(name, type, params);
	}
}
