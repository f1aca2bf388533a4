package com.galberio.importjdbc;

import com.galberio.codegen.hibernate.IImportHibernateMapping;
import com.galberio.import_classes.ImportPackage;
import com.galberio.import_classes.ImportPackage.ImportClass;
import com.galberio.import_classes.ImportPackage.ImportVariable;

import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * The built-in parser of Hibernate mapping files, used when the project has no
 * ImportHibernateMapping.groovy script.
 */
public class ImportHibernateMapping implements IImportHibernateMapping {
	/** Hibernate type names and the Java types they map; other names are kept, less "java.lang.". */
	private static final Map<String, String> TYPES = new HashMap<String, String>();
	static {
		String[] types = { "string", "String", "text", "String", "integer", "Integer", "character", "char",
				"big_decimal", "BigDecimal", "big_integer", "BigInteger", "date", "Date", "time", "Date",
				"timestamp", "Date", "calendar", "Calendar", "yes_no", "boolean", "true_false", "boolean",
				"binary", "byte[]" };
		for (int i = 0; i < types.length; i += 2)
			TYPES.put(types[i], types[i + 1]);
	}

	private String packageName;
	/** The many-to-one ends, by "owner class|target class|column". */
	private final Map<String, ImportVariable> manyToOnes = new HashMap<String, ImportVariable>();
	/** The many-to-many ends, by join table. */
	private final Map<String, ImportVariable> manyToManys = new HashMap<String, ImportVariable>();
	/** Collections and one-to-ones joined to their other end once every class is read. */
	private final List<Runnable> joins = new ArrayList<Runnable>();

	@Override
	public void parse(Reader reader, ImportPackage target) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = factory.newDocumentBuilder();
		// The DTD is never fetched.
		builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
		Element root = builder.parse(new InputSource(reader)).getDocumentElement();
		if (!root.getTagName().equals("hibernate-mapping"))
			throw new Exception("Not a Hibernate mapping file: the root element is <" + root.getTagName() + ">");
		packageName = root.getAttribute("package");
		for (Element cl : children(root, "class")) {
			String className = qualify(cl.getAttribute("name"));
			ImportClass importClass = target.addClass(className);
			for (Element e : children(cl, null))
				parseMember(e, className, importClass);
		}
		for (Runnable join : joins)
			join.run();
	}

	private void parseMember(Element e, String className, ImportClass cl) {
		String tag = e.getTagName();
		String name = e.getAttribute("name");
		if (tag.equals("id") || tag.equals("key-property")) {
			cl.addVariable(name, type(e, "long"), "1", true).setDefaultType(type(e, null) == null);
		} else if (tag.equals("composite-id")) {
			for (Element key : children(e, "key-property"))
				parseMember(key, className, cl);
		} else if (tag.equals("property")) {
			cl.addVariable(name, type(e, "String"), "1", false).setDefaultType(type(e, null) == null);
		} else if (tag.equals("many-to-one")) {
			String to = qualify(e.getAttribute("class"));
			String multiplicity = "true".equals(e.getAttribute("not-null")) ? "1" : "0..1";
			manyToOnes.put(className + "|" + to + "|" + column(e, name), cl.addVariable(name, to, multiplicity, false));
		} else if (tag.equals("one-to-one")) {
			cl.addVariable(name, qualify(e.getAttribute("class")), "0..1", false);
		} else if (tag.equals("set") || tag.equals("list") || tag.equals("bag")) {
			boolean inverse = "true".equals(e.getAttribute("inverse"));
			String key = column(children(e, "key").get(0), null);
			for (Element oneToMany : children(e, "one-to-many")) {
				String to = qualify(oneToMany.getAttribute("class"));
				ImportVariable var = cl.addVariable(name, to, "*", false);
				joins.add(() -> join(var, manyToOnes.get(to + "|" + className + "|" + key), inverse));
			}
			for (Element manyToMany : children(e, "many-to-many")) {
				ImportVariable var = cl.addVariable(name, qualify(manyToMany.getAttribute("class")), "*", false);
				String table = e.getAttribute("table");
				var.setAssociationName(table);
				ImportVariable other = manyToManys.put(table, var);
				if (other != null)
					joins.add(() -> join(var, other, inverse));
			}
		}
	}

	/** Joins the two ends; the end mapped inverse="true" is the inverse one. */
	private static void join(ImportVariable var, ImportVariable other, boolean inverse) {
		if (other == null)
			return;
		if (inverse)
			var.setInverseOf(other);
		else
			other.setInverseOf(var);
	}

	private String qualify(String className) {
		return className.indexOf('.') >= 0 || packageName.isEmpty() ? className : packageName + "." + className;
	}

	/** The Java type of a property or id: its type attribute or <type> element, or the default. */
	private static String type(Element e, String defaultType) {
		String type = e.getAttribute("type");
		if (type.isEmpty() && !children(e, "type").isEmpty())
			type = children(e, "type").get(0).getAttribute("name");
		if (type.isEmpty())
			return defaultType;
		if (type.startsWith("java.lang."))
			return type.substring("java.lang.".length());
		return TYPES.getOrDefault(type, type);
	}

	/** The column attribute, or the name of the first <column> element, or the default. */
	private static String column(Element e, String defaultColumn) {
		if (!e.getAttribute("column").isEmpty())
			return e.getAttribute("column");
		List<Element> columns = children(e, "column");
		return columns.isEmpty() ? defaultColumn : columns.get(0).getAttribute("name");
	}

	/** The child elements of this tag, or all when tag is null. */
	private static List<Element> children(Element parent, String tag) {
		List<Element> list = new ArrayList<Element>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && (tag == null || ((Element) n).getTagName().equals(tag)))
				list.add((Element) n);
		}
		return list;
	}
}
