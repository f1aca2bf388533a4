package com.galberio.parser;

import com.galberio.core.Classifier;
import com.galberio.core.DesignedPackage;
import com.galberio.core.OperationData;
import com.galberio.core.Project;
import com.galberio.core.TypeRef;
import com.galberio.core.Variable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The parser of an operation's query, a subset of HQL:
 * {@code [select ...] from Class (or update Class ... set) [as] alias {, Class alias | join alias.path alias} [where ...] [group by ...]
 * [having ...] [order by ...]} with named parameters {@code :name}. Syntax errors throw; names that do not match
 * the model (classes, attributes, the operation's parameters) are reported by check.
 */
public class QueryParser {
	private static final Pattern TOKEN = Pattern.compile("\\s*(?:('(?:[^']|'')*')|(:\\w+)|([\\p{L}_$][\\w$]*(?:\\.[\\p{L}_$][\\w$]*)*)"
			+ "|(\\d+(?:\\.\\d+)?)|(<=|>=|<>|!=|\\|\\||[=<>+\\-*/(),]))");
	private static final List<String> CLAUSES = Arrays.asList("select", "from", "where", "group", "having", "order");
	private static final List<String> JOINS = Arrays.asList("left", "right", "inner", "outer", "full", "join", "fetch");

	/** The classes of the from clause by alias (the class name itself when it has none). */
	private final Map<String, String> entities = new LinkedHashMap<String, String>();
	/** The joined paths by alias. */
	private final Map<String, String> joins = new LinkedHashMap<String, String>();
	private final List<String> parameters = new ArrayList<String>();
	private final List<String> paths = new ArrayList<String>();

	public QueryParser(String text) throws ParserException {
		List<String> tokens = new ArrayList<String>();
		Matcher m = TOKEN.matcher(text);
		int pos = 0;
		while (pos < text.length()) {
			if (!m.find(pos) || m.start() != pos) {
				if (text.substring(pos).trim().length() == 0)
					break;
				String rest = text.substring(pos).trim();
				throw new ParserException(rest.startsWith("'") ? "Unclosed string: " + rest : "Unexpected '" + rest.charAt(0) + "'");
			}
			tokens.add(m.group().trim());
			pos = m.end();
		}
		int depth = 0, clause = -1;
		for (int i = 0; i < tokens.size(); i++) {
			String t = tokens.get(i);
			if (t.equals("("))
				depth++;
			else if (t.equals(")") && --depth < 0)
				throw new ParserException("Unbalanced ')'");
			else if (t.startsWith(":"))
				parameters.add(t.substring(1));
			else if (t.indexOf('.') > 0 && !t.startsWith("'"))
				paths.add(t);
			if (i == 0 && t.equalsIgnoreCase("update")) {
				clause = 1;
				i = parseFrom(tokens, 1) - 1;
				continue;
			}
			int c = CLAUSES.indexOf(t.toLowerCase());
			if (depth > 0 || c < 0)
				continue;
			if (c <= clause)
				throw new ParserException("'" + t + "' is out of place");
			clause = c;
			if ((c == 3 || c == 5) && (i + 1 >= tokens.size() || !tokens.get(i + 1).equalsIgnoreCase("by")))
				throw new ParserException("Expected '" + t + " by'");
			if (c == 1)
				i = parseFrom(tokens, i + 1) - 1;
		}
		if (depth > 0)
			throw new ParserException("Missing ')'");
		if (entities.isEmpty())
			throw new ParserException("Expected 'from Class'");
	}

	/** Reads the from clause (or the class of an update) from token i; returns the index after it. */
	private int parseFrom(List<String> tokens, int i) throws ParserException {
		while (true) {
			boolean join = false;
			while (i < tokens.size() && JOINS.contains(tokens.get(i).toLowerCase()))
				join |= tokens.get(i++).equalsIgnoreCase("join");
			if (i >= tokens.size() || !isName(tokens, i))
				throw new ParserException(join ? "Expected a path after 'join'" : "Expected a class name after 'from'");
			String name = tokens.get(i++);
			String alias = join ? name.substring(name.lastIndexOf('.') + 1) : name;
			if (i < tokens.size() && tokens.get(i).equalsIgnoreCase("as"))
				i++;
			if (i < tokens.size() && isName(tokens, i) && tokens.get(i).indexOf('.') < 0)
				alias = tokens.get(i++);
			if (entities.containsKey(alias) || joins.containsKey(alias))
				throw new ParserException("Duplicate alias " + alias);
			(join ? joins : entities).put(alias, name);
			if (i < tokens.size() && tokens.get(i).equals(","))
				i++;
			else if (i >= tokens.size() || !JOINS.contains(tokens.get(i).toLowerCase()))
				return i;
		}
	}

	/** A (qualified) name that is no keyword of the from clause; a class may be named Order or Group ("by" follows no name). */
	private static boolean isName(List<String> tokens, int i) {
		String t = tokens.get(i).toLowerCase();
		boolean by = i + 1 < tokens.size() && tokens.get(i + 1).equalsIgnoreCase("by");
		return Character.isJavaIdentifierStart(t.charAt(0)) && (!CLAUSES.contains(t) || !by && (t.equals("order") || t.equals("group")))
				&& !JOINS.contains(t) && !t.equals("set") && !t.equals("as");
	}

	/** The named parameters in the order of their first use, without the colon. */
	public List<String> getParameters() {
		List<String> result = new ArrayList<String>();
		for (String p : parameters)
			if (!result.contains(p))
				result.add(p);
		return result;
	}

	/** The names that do not match the model: unknown classes, attributes and parameters, unused parameters. */
	public List<String> check(OperationData operation) {
		List<String> errors = new ArrayList<String>();
		Project project = operation.getClassifier().getProject();
		Map<String, Classifier> classes = new LinkedHashMap<String, Classifier>();
		for (Map.Entry<String, String> e : entities.entrySet()) {
			Classifier cl = findClass(project, e.getValue());
			if (cl == null)
				errors.add("Unknown class " + e.getValue());
			classes.put(e.getKey(), cl);
		}
		List<String> all = new ArrayList<String>(paths);
		all.addAll(joins.values());
		for (String path : all) {
			String[] parts = path.split("\\.");
			if (joins.containsKey(parts[0]) && !classes.containsKey(parts[0])) {
				String join = joins.get(parts[0]);
				TypeRef type = walk(classes.get(join.split("\\.")[0]), join, null);
				classes.put(parts[0], type instanceof Classifier ? (Classifier) type : null);
			}
			if (classes.containsKey(parts[0]) && classes.get(parts[0]) != null)
				walk(classes.get(parts[0]), path, errors);
		}
		List<String> names = new ArrayList<String>();
		for (Variable param : operation.getParameters())
			names.add(param.getNameStatic());
		for (String p : getParameters())
			if (!names.contains(p))
				errors.add("Unknown parameter :" + p);
		for (String name : names)
			if (!parameters.contains(name))
				errors.add("The parameter " + name + " is not used");
		return errors;
	}

	/** Follows the attributes of a path from its alias' class; returns the type at its end. */
	private static TypeRef walk(Classifier cl, String path, List<String> errors) {
		TypeRef type = cl;
		String[] parts = path.split("\\.");
		for (int i = 1; i < parts.length && type instanceof Classifier; i++) {
			Variable found = null;
			for (Variable var : ((Classifier) type).getAllVariables())
				if (var.getNameStatic().equals(parts[i]))
					found = var;
			if (found == null) {
				if (errors != null)
					errors.add("Unknown attribute " + parts[i] + " of " + ((Classifier) type).getNameStatic());
				return null;
			}
			type = found.getType();
		}
		return type;
	}

	/** A class of the project by its simple or qualified name, or null. */
	public static Classifier findClass(Project project, String name) {
		int dot = name.lastIndexOf('.');
		if (dot > 0) {
			DesignedPackage pack = project.findPackage(name.substring(0, dot));
			return pack != null ? pack.findClassifier(name.substring(dot + 1)) : null;
		}
		for (DesignedPackage pack : project.getPackages()) {
			Classifier cl = pack.findClassifier(name);
			if (cl != null)
				return cl;
		}
		return null;
	}
}
