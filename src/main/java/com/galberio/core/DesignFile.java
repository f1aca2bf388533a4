/*
 * Saves and loads a project's design as XML. write builds a DOM of option groups, packages,
 * classes with their members and tags, and diagrams, then serialises it with indentation; read
 * rebuilds the model from a workspace file. Types that point at classes are stored by qualified
 * name, so reading runs in phases. First come options, then every package, class and member;
 * meanwhile reference resolutions are queued in later and diagram-symbol readings in diagrams. The
 * diagrams queue runs only after everything in later has run. The doc field is set only by write
 * and is used by the writing helpers.
 */
package com.galberio.core;

import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.core.resources.IFile;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.galberio.commons.ui.properties.AbstractConfigurableElement;
import com.galberio.config.CodeGenerationProperties;
import com.galberio.config.DiagramProperties;
import com.galberio.config.ProjectProperties;
import com.galberio.core.statements.StatementBlock;
import com.galberio.jdbcimporter.JDBCConnectionProperties;

/**
 * The design file of a project: plain XML with the options, packages, classes, members, tags and
 * diagrams (whose symbols each diagram writes itself). References between classes are by qualified name
 * and are resolved once every class is read.
 */
class DesignFile {

	private final Project project;
	private Document doc;
	/** Reference resolutions, run after every class is read. */
	private final List<Runnable> later = new ArrayList<Runnable>();
	/** Diagram and designed-object readings, run once every reference is resolved. */
	private final List<Runnable> diagrams = new ArrayList<Runnable>();

	DesignFile(Project project) {
		this.project = project;
	}

	void write(OutputStream out) throws Exception {
		// Each write makes a fresh document, so the helpers never add to an older tree.
		doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element root = add(doc, "design");
		// Option groups go first, each marked by a kind that readOptions dispatches on. The loop
		// below writes one factory group per class stereotype, named factory: plus the stereotype
		// name.
		writeOptions(root, "project", project.getProjectProperties());
		writeOptions(root, "code-generation", project.getCodeGenerationProperties());
		writeOptions(root, "diagram", project.getDiagramProperties());
		writeOptions(root, "jdbc", project.getJDBCData());
		for (ClassStereotype stereotype : ClassStereotype.getClassStereotypes()) {
			writeOptions(root, "factory:" + stereotype.getName(), project.getCodeFactory(stereotype));
		}
		for (PackageData pack : project.getDesignedPackages()) {
			Element p = add(root, "package");
			p.setAttribute("name", pack.getNameStatic());
			set(p, "root", pack.getRootName());
			for (Classifier classifier : pack.getDesignedClasses()) {
				writeClass(p, (ClassifierData) classifier);
			}
			for (DiagramData diagram : pack.getDiagrams()) {
				Element d = add(p, "diagram");
				d.setAttribute("name", diagram.getNameStatic());
				// The class name lets newDiagram rebuild the same diagram class by reflection.
				d.setAttribute("class", diagram.getClass().getName());
				((AbstractDiagramData) diagram).writeSymbols(d);
			}
		}
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		// Indenting adds whitespace text nodes, which children skips when reading.
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		transformer.transform(new DOMSource(doc), new StreamResult(out));
	}

	private void writeOptions(Element parent, String kind, AbstractConfigurableElement element) {
		// A missing settings object writes no group; reading then never calls the project's setter
		// for that kind.
		if (element == null) {
			return;
		}
		Element options = add(parent, "options");
		options.setAttribute("kind", kind);
		for (Map.Entry<Object, Object> option : element.getOptions().entrySet()) {
			Element o = add(options, "option");
			o.setAttribute("key", option.getKey().toString());
			// Keys and values are written with toString, and reading loads them back as strings
			// into a Properties object.
			o.setAttribute("value", option.getValue().toString());
		}
	}

	private void writeClass(Element parent, ClassifierData classifier) {
		Element c = add(parent, "class");
		c.setAttribute("name", classifier.getNameStatic());
		set(c, "interface", classifier.isInterface() ? "true" : null);
		set(c, "stereotype", classifier.getStereotype());
		if (classifier.getSuperclass() != null) {
			writeType(c, "superclass", classifier.getSuperclass());
		}
		writeTags(c, classifier.getTags());
		// Variables are written before operations, each in list order, and readClass follows the
		// same order.
		for (Variable variable : classifier.getVariables()) {
			writeVariable(c, "variable", (VariableData) variable);
		}
		for (Operation operation : classifier.getAllMethods()) {
			OperationData op = (OperationData) operation;
			Element o = writeMember(c, "operation", op);
			if (op.getReturnType() != null) {
				writeType(o, "returns", op.getReturnType());
			}
			if (op.getQuery() != null) {
				add(o, "query").setTextContent(op.getQuery().getQuery());
			}
			for (Variable parameter : op.getParameters()) {
				writeVariable(o, "parameter", (VariableData) parameter);
			}
			// The symbols of the designed-objects diagram go into an objects element under the
			// operation.
			if (op.getObjects() != null) {
				((AbstractDiagramData) op.getObjects().getDiagram()).writeSymbols(add(o, "objects"));
			}
		}
	}

	private Element writeMember(Element parent, String kind, MemberData member) {
		Element m = add(parent, kind);
		m.setAttribute("name", member.getNameStatic());
		// Access is written as the modifier-flag int in decimal. readMember parses it back with
		// Integer.parseInt, which fails if the value is missing.
		m.setAttribute("access", String.valueOf(member.getAccess()));
		set(m, "stereotype", kind.equals("operation") ? ((OperationData) member).getStereotype() : ((VariableData) member).getStereotype());
		writeTags(m, member.getTags());
		return m;
	}

	private void writeVariable(Element parent, String kind, VariableData variable) {
		Element v = writeMember(parent, kind, variable);
		writeType(v, "type", variable.getType());
		set(v, "multiplicity", variable.getMultiplicity());
		set(v, "relation", variable.getRelationType());
		set(v, "association", variable.getAssociationName());
		set(v, "inverse", variable.getInverse() != null ? variable.getInverse().getNameStatic() : null);
	}

	/** A type as its qualified class name, or its plain name with the kind "attribute" or "name". */
	private void writeType(Element e, String attribute, TypeRef type) {
		// A model class is stored by qualified name with no kind attribute, and readType takes
		// that as a class reference. Example: an AttributeType int gives type="int" and
		// type-kind="attribute", while a TypeName gets the kind name.
		if (type instanceof ClassifierData) {
			e.setAttribute(attribute, ((ClassifierData) type).getQualifiedName());
		} else if (type != null) {
			e.setAttribute(attribute, type.getName());
			e.setAttribute(attribute + "-kind", type instanceof TypeName ? "name" : "attribute");
		}
	}

	private void writeTags(Element parent, Tag[] tags) {
		for (Tag tag : tags) {
			add(parent, "tag").setTextContent(tag.getNameStatic());
		}
	}

	private Element add(Node parent, String name) {
		// Uses the document of the current write, so it works only after write has created one.
		Element e = doc.createElement(name);
		parent.appendChild(e);
		return e;
	}

	private static void set(Element e, String attribute, Object value) {
		// A null value writes no attribute, and the reader uses hasAttribute to tell that case
		// apart.
		if (value != null) {
			e.setAttribute(attribute, value.toString());
		}
	}

	// ---- reading

	void read(IFile file) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Secure processing limits the parser, and external DTDs are not fetched during parsing.
		factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		DocumentBuilder builder = factory.newDocumentBuilder();
		Element root;
		// try-with-resources closes the stream. Passing true to getContents reads the file even
		// when the workspace resource is out of sync with the file system.
		try (java.io.InputStream in = file.getContents(true)) {
			root = builder.parse(in).getDocumentElement();
		}
		// Options are read before any package, so every settings object is in place before the
		// model is built.
		for (Element options : children(root, "options")) {
			readOptions(options);
		}
		for (Element p : children(root, "package")) {
			PackageData pack = project.newPackage(p.getAttribute("name"));
			if (p.hasAttribute("root")) {
				pack.setRootName(p.getAttribute("root"));
			}
			for (Element c : children(p, "class")) {
				readClass(pack, c);
			}
			for (Element d : children(p, "diagram")) {
				// The diagram is created and added now. Its symbols wait for the diagrams phase,
				// because readSymbols expects the model elements to be loaded already.
				AbstractDiagramData diagram = newDiagram(d);
				pack.addDiagram(diagram);
				diagrams.add(() -> diagram.readSymbols(d));
			}
		}
		// Appending the diagram readings after the reference resolutions makes every symbol
		// reading run only once all superclasses, types, inverses and queries are set. Each queue
		// runs in the order it was filled.
		later.addAll(diagrams);
		for (Runnable resolve : later) {
			resolve.run();
		}
	}

	private void readOptions(Element options) {
		java.util.Properties values = new java.util.Properties();
		for (Element o : children(options, "option")) {
			values.setProperty(o.getAttribute("key"), o.getAttribute("value"));
		}
		String kind = options.getAttribute("kind");
		// A kind that is neither one of the named groups nor any factory name is ignored.
		if (kind.equals("project")) {
			project.setProjectProperties(new ProjectProperties(values));
		} else if (kind.equals("code-generation")) {
			project.setCodeGenerationProperties(new CodeGenerationProperties(values));
		} else if (kind.equals("diagram")) {
			project.setDiagramProperties(new DiagramProperties(values));
		} else if (kind.equals("jdbc")) {
			// The JDBC settings are created empty and then given the options, unlike the other
			// settings objects, which take them as a constructor argument.
			JDBCConnectionProperties jdbc = new JDBCConnectionProperties();
			jdbc.setOptions(values);
			project.setJDBCData(jdbc);
		} else {
			for (ClassStereotype stereotype : ClassStereotype.getClassStereotypes()) {
				if (kind.equals("factory:" + stereotype.getName())) {
					// The project's existing factory for that stereotype takes the options; no new
					// factory is created.
					project.getCodeFactory(stereotype).setOptions(values);
				}
			}
		}
	}

	private void readClass(PackageData pack, Element c) {
		ClassifierData classifier = new ClassifierData(c.getAttribute("name"));
		classifier.setInterface(c.hasAttribute("interface"));
		for (ClassStereotype stereotype : ClassStereotype.getClassStereotypes()) {
			// A missing stereotype attribute reads as an empty value that matches no stereotype,
			// so the class keeps none.
			if (stereotype.getName().equals(c.getAttribute("stereotype"))) {
				classifier.setStereotype(stereotype);
			}
		}
		if (c.hasAttribute("superclass")) {
			// Deferred because the superclass may be a class that appears later in the file.
			later.add(() -> classifier.setSuperclass((Classifier) readType(c, "superclass")));
		}
		readTags(c, classifier);
		for (Element v : children(c, "variable")) {
			classifier.addVariable(readVariable(v));
		}
		for (Element o : children(c, "operation")) {
			// Created with no return type; the real one is set in the later phase.
			OperationData op = new OperationData(o.getAttribute("name"), null);
			readMember(o, op);
			if (o.hasAttribute("returns")) {
				later.add(() -> op.setReturnType(readType(o, "returns")));
			}
			List<VariableData> parameters = new ArrayList<VariableData>();
			for (Element parameter : children(o, "parameter")) {
				parameters.add(readVariable(parameter));
			}
			op.setParameters(parameters);
			// This is queued after the return type and after the parameters' type resolutions, so
			// the query is built once this operation's own types are resolved. A bad query only
			// produces a warning, and the load goes on.
			for (Element query : children(o, "query")) {
				later.add(() -> {
					try {
						op.setQuery(new Query(op, query.getTextContent()));
					} catch (Exception e) {
						com.galberio.core.plugin.CorePlugin.warning("Bad query in " + op.getNameStatic(), e);
					}
				});
			}
			for (Element objects : children(o, "objects")) {
				// Runs in the diagrams phase, after every reference is resolved.
				diagrams.add(() -> ((AbstractDiagramData) op.designObjects().getDiagram()).readSymbols(objects));
			}
			classifier.add(op);
		}
		// The class is placed only after its members are added. Until then it has no superior, so
		// getProject returns null and the steps above do not mark the project dirty.
		pack.add(classifier);
	}

	private void readMember(Element m, MemberData member) {
		member.setAccess(Integer.parseInt(m.getAttribute("access")));
		readTags(m, member);
	}

	private VariableData readVariable(Element v) {
		// Multiplicity is null when the attribute is absent, and the type is set in the later
		// phase.
		VariableData variable = new VariableData(v.getAttribute("name"), null, v.hasAttribute("multiplicity") ? v.getAttribute("multiplicity") : null);
		readMember(v, variable);
		// Only the ID stereotype is read back; any other stereotype value is dropped.
		if (v.getAttribute("stereotype").equals(VariableStereotype.ID.getName())) {
			variable.setStereotype(VariableStereotype.ID);
		}
		if (v.hasAttribute("relation")) {
			// valueOf needs the exact constant name and throws IllegalArgumentException on any
			// other value.
			variable.setRelationType(Variable.RelationType.valueOf(v.getAttribute("relation")));
		}
		if (v.hasAttribute("association")) {
			variable.setAssociationName(v.getAttribute("association"));
		}
		// The inverse is looked up by name among the variables of the resolved class, which exist
		// by then because every class is read before later runs. If the type is not a model class,
		// no inverse is set.
		later.add(() -> {
			variable.setType(readType(v, "type"));
			if (v.hasAttribute("inverse") && variable.getType() instanceof ClassifierData) {
				variable.setInverse((VariableData) ((ClassifierData) variable.getType()).findVariable(v.getAttribute("inverse")));
			}
		});
		return variable;
	}

	private TypeRef readType(Element e, String attribute) {
		String name = e.getAttribute(attribute);
		String kind = e.getAttribute(attribute + "-kind");
		// The kind attribute gives an AttributeType, and name gives a TypeName, except void, which
		// gives the project's void type. No kind means a class reference, looked up by qualified
		// name; if no class has that name, it is kept as a TypeName.
		if (kind.equals("attribute")) {
			return new AttributeType(name);
		}
		if (kind.equals("name")) {
			return name.equals("void") ? project.getVoidType() : new TypeName(name);
		}
		Classifier classifier = project.findClassifier(name);
		return classifier != null ? classifier : new TypeName(name);
	}

	private void readTags(Element e, TaggedElement owner) {
		for (Element tag : children(e, "tag")) {
			try {
				owner.addTag(new Tag(tag.getTextContent()));
			} catch (com.galberio.data.NameException ex) {
				// A bad tag name stops the whole read.
				throw new IllegalStateException(ex);
			}
		}
	}

	private static AbstractDiagramData newDiagram(Element d) {
		String className = d.getAttribute("class");
		String name = d.getAttribute("name");
		try {
			// The diagram class is loaded through this class's loader, so that loader must be able
			// to see it.
			Class<?> type = DesignFile.class.getClassLoader().loadClass(className);
			// getConstructors returns the public constructors in no fixed order, and the first
			// with one or three parameters is used. A three-parameter constructor gets a new
			// StatementBlock and the executable attribute, which is false when absent.
			for (Constructor<?> constructor : type.getConstructors()) {
				if (constructor.getParameterCount() == 1) {
					return (AbstractDiagramData) constructor.newInstance(name);
				}
				if (constructor.getParameterCount() == 3) {
					return (AbstractDiagramData) constructor.newInstance(name, new StatementBlock(), Boolean.parseBoolean(d.getAttribute("executable")));
				}
			}
			throw new IllegalStateException("No constructor for " + className);
		} catch (ReflectiveOperationException e) {
			// Reflective failures, including exceptions thrown by the constructor, are wrapped so
			// that the read stops with the diagram's name in the message.
			throw new IllegalStateException("Cannot make the diagram " + name, e);
		}
	}

	private static List<Element> children(Element parent, String name) {
		List<Element> list = new ArrayList<Element>();
		// Only direct children are returned, in document order. Elements of the same name nested
		// deeper, such as a variable's tags when reading a class's tags, are not picked up, and
		// text nodes are skipped.
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && n.getNodeName().equals(name)) {
				list.add((Element) n);
			}
		}
		return list;
	}
}
