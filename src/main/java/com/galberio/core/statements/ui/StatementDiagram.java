/*
 * Stores a statement block as a diagram, together with whether it runs as an object diagram and
 * the test method bodies that start from its state. writeSymbols puts the executable flag on the
 * diagram element, then one "test" element per recorded body, then one element per statement in
 * block order. readSymbols walks the child elements in document order and rebuilds them. Objects
 * are found again by name through a map filled as "object" elements are read, so a "set" or "link"
 * element must follow the object elements it names, which the write order keeps.
 */
package com.galberio.core.statements.ui;

import com.galberio.core.AbstractDiagramData;
import com.galberio.core.Classifier;
import com.galberio.core.DesignedPackage;
import com.galberio.core.ObjectRef;
import com.galberio.core.Operation;
import com.galberio.core.OperationData;
import com.galberio.core.Value;
import com.galberio.core.Variable;
import com.galberio.core.statements.CreateObject;
import com.galberio.core.statements.SetAttribute;
import com.galberio.core.statements.SetLink;
import com.galberio.core.statements.StatementBlock;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A diagram of statements, such as the initial or expected object state of a designed test;
 * executable ones run as object diagrams.
 */
public class StatementDiagram extends AbstractDiagramData {

	private final StatementBlock block;
	private boolean executable;
	/** The bodies of the test methods that start from this state, by "Class.operation". */
	private final Map<String, String> testBodies = new LinkedHashMap<String, String>();

	public StatementDiagram(String name, StatementBlock block, boolean executable) {
		super(name);
		this.block = block;
		this.executable = executable;
	}

	public boolean isExecutable() {
		return executable;
	}

	public StatementBlock getBlock() {
		return block;
	}

	/** Records the body of a test method (of the test operation's class) that starts from this state. */
	public void addTest(OperationData testOperation, String body) {
		// A second test with the same class and operation name replaces the earlier body.
		testBodies.put(testOperation.getClassifier().getNameStatic() + "." + testOperation.getNameStatic(), body);
		setDirty(true);
	}

	/** The body of the test method, or null when it does not start from this state. */
	public String getTestBody(OperationData operation) {
		return testBodies.get(operation.getClassifier().getNameStatic() + "." + operation.getNameStatic());
	}

	/** The statements in order: "object", "set" and "link" elements naming the objects. */
	protected void writeSymbols(Element diagram) {
		diagram.setAttribute("executable", String.valueOf(executable));
		for (Map.Entry<String, String> test : testBodies.entrySet()) {
			Element e = diagram.getOwnerDocument().createElement("test");
			e.setAttribute("operation", test.getKey());
			e.setTextContent(test.getValue());
			diagram.appendChild(e);
		}
		for (StatementBlock.Statement s : block.getStatements()) {
			Element e;
			if (s instanceof CreateObject) {
				CreateObject c = (CreateObject) s;
				e = diagram.getOwnerDocument().createElement("object");
				e.setAttribute("name", c.getName());
				e.setAttribute("class", StatementBlock.qualifiedName(c.getType()));
				// The attribute is left out for the default constructor, so reading it back gives
				// an empty string.
				if (c.getConstructor() != null)
					e.setAttribute("constructor", c.getConstructor().getShortSignature());
			} else if (s instanceof SetAttribute) {
				SetAttribute a = (SetAttribute) s;
				e = diagram.getOwnerDocument().createElement("set");
				e.setAttribute("object", a.getObject().getName());
				e.setAttribute("attribute", a.getAttribute().getNameStatic());
				e.setAttribute("value", a.getValue().toJava());
			} else {
				SetLink l = (SetLink) s;
				e = diagram.getOwnerDocument().createElement("link");
				e.setAttribute("from", l.getFrom().getName());
				e.setAttribute("association", l.getAssociation().getNameStatic());
				e.setAttribute("to", l.getTo().getName());
			}
			diagram.appendChild(e);
		}
	}

	protected void readSymbols(Element diagram) {
		// A missing attribute reads as an empty string, which parses to false.
		executable = Boolean.parseBoolean(diagram.getAttribute("executable"));
		Map<String, CreateObject> objects = new HashMap<String, CreateObject>();
		for (Node n = diagram.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (!(n instanceof Element))
				continue;
			Element e = (Element) n;
			if (e.getTagName().equals("object")) {
				String qualified = e.getAttribute("class");
				// Splits at the last dot, so "com.shop.Customer" looks up class "Customer" in
				// package "com.shop"; a name without a dot is looked up whole, with an empty
				// package name.
				int dot = qualified.lastIndexOf('.');
				DesignedPackage pack = getProject().findPackage(dot < 0 ? "" : qualified.substring(0, dot));
				Classifier cl = pack.findClassifier(qualified.substring(dot + 1));
				Operation constructor = null;
				// The last constructor whose short signature equals the stored one wins. With no
				// match, the constructor stays null, which means the default one.
				for (Operation op : cl.getConstructors())
					if (op.getShortSignature().equals(e.getAttribute("constructor")))
						constructor = op;
				CreateObject c = new CreateObject(cl, constructor, e.getAttribute("name"));
				objects.put(c.getName(), c);
				block.add(c);
			} else if (e.getTagName().equals("set")) {
				// Values come back as literals holding the stored Java text.
				CreateObject c = objects.get(e.getAttribute("object"));
				block.add(new SetAttribute(c, findVariable(c, e.getAttribute("attribute")),
						new Value.Literal(e.getAttribute("value"))));
			} else if (e.getTagName().equals("test")) {
				testBodies.put(e.getAttribute("operation"), e.getTextContent());
			} else if (e.getTagName().equals("link")) {
				CreateObject c = objects.get(e.getAttribute("from"));
				// The target is looked up among the objects already read; an unknown name gives
				// null.
				ObjectRef to = objects.get(e.getAttribute("to"));
				block.add(SetLink.createSetLink(c, findVariable(c, e.getAttribute("association")), to));
			}
		}
	}

	private static Variable findVariable(CreateObject object, String name) {
		for (Variable v : object.getType().getAllVariables())
			if (v.getNameStatic().equals(name))
				return v;
		// Thrown when the stored name matches none of the variables that getAllVariables returns
		// for the class.
		throw new IllegalArgumentException("No variable " + name + " in " + object.getType().getNameStatic());
	}
}
