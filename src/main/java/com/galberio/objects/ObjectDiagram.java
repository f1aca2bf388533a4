package com.galberio.objects;

import com.galberio.core.Classifier;
import com.galberio.core.ClassifierData;
import com.galberio.core.DesignedObjects;
import com.galberio.core.DesignedPackage;
import com.galberio.core.ObjectRef;
import com.galberio.core.Operation;
import com.galberio.core.Project;
import com.galberio.core.Value;
import com.galberio.core.Variable;
import com.galberio.core.statements.CreateObject;
import com.galberio.core.statements.SetAttribute;
import com.galberio.core.statements.SetLink;
import com.galberio.core.statements.StatementBlock;
import com.galberio.core.statements.ui.StatementDiagram;
import com.galberio.graphics.Symbol;
import com.galberio.graphics.TypingTarget;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * An object diagram, standing alone or as the designed objects of an operation (getModel); objects, links and
 * attribute values are recorded as statements. The second addSetLink argument is the StatementBlock to add
 * to, null meaning the diagram's own block.
 */
public class ObjectDiagram extends StatementDiagram {
	private DesignedObjects model;
	/** True from Set Link until the line is drawn or cancelled. */
	private boolean drawingLink;

	public ObjectDiagram(String name, StatementBlock block, boolean executable) {
		super(name, block, executable);
	}

	public DesignedObjects getModel() {
		return model;
	}

	public void setModel(DesignedObjects model) {
		this.model = model;
	}

	/** The diagram of an operation is named after it and lives in its class's package. */
	@Override
	public String getName() {
		return model != null ? model.getOperation().getName() : super.getName();
	}

	@Override
	public boolean exists() {
		return model != null ? model.getOperation().exists() : super.exists();
	}

	@Override
	public DesignedPackage getPackage() {
		return model != null ? model.getOperation().getClassifier().getPackage() : super.getPackage();
	}

	@Override
	public Project getProject() {
		return model != null ? getPackage().getProject() : super.getProject();
	}

	/** Saves the project; the diagram of an operation is not among its package's diagrams, so it is marked clean here. */
	@Override
	public void save() throws CoreException {
		super.save();
		setDirty(false);
	}

	/** The base name if no object has it and it is not taken, else the base with the first free number from 2. */
	public String newName(String baseName, String... taken) {
		String name = baseName;
		for (int i = 2; findSymbol(name) != null || Arrays.asList(taken).contains(name); i++)
			name = baseName + i;
		return name;
	}

	public CreateObject createObject(Classifier classifier, Operation constructor, String name, Point location) {
		CreateObject object = new CreateObject(classifier, constructor, name);
		getBlock().add(object);
		ObjectSymbol symbol = new ObjectSymbol(object);
		if (location != null)
			symbol.setLocation(location);
		else
			place(symbol);
		add(symbol);
		select(symbol);
		setDirty(true);
		return object;
	}

	/** Removes the object with every statement that sets or links it. */
	public void removeObject(ObjectRef object) {
		for (StatementBlock.Statement s : new ArrayList<StatementBlock.Statement>(getBlock().getStatements())) {
			if (s == object || s instanceof SetAttribute && ((SetAttribute) s).getObject() == object
					|| s instanceof SetLink && (((SetLink) s).getFrom() == object || ((SetLink) s).getTo() == object))
				removeStatement(getBlock(), s);
		}
		setDirty(true);
	}

	/** Adds the link, replacing the former link of a single-valued end. */
	public void addSetLink(SetLink setLink, StatementBlock block) {
		StatementBlock to = block != null ? block : getBlock();
		if (setLink.getAssociation().isSingle()) {
			for (StatementBlock.Statement s : new ArrayList<StatementBlock.Statement>(to.getStatements()))
				if (s instanceof SetLink && ((SetLink) s).getFrom() == setLink.getFrom()
						&& ((SetLink) s).getAssociation() == setLink.getAssociation())
					removeStatement(to, s);
		}
		to.add(setLink);
		showLink(setLink);
		setDirty(true);
		repaint();
	}

	private void showLink(SetLink setLink) {
		ObjectSymbol from = findSymbol(setLink.getFrom().getName()), to = findSymbol(setLink.getTo().getName());
		if (from != null && to != null)
			addBehind(new LinkSymbol(from, to, setLink), getSymbols().get(0));
	}

	/** Draws a link from the selected object, or from the object clicked next when none is selected. */
	public void drawLinkSet() {
		drawingLink = true;
		if (getSelection() instanceof ObjectSymbol)
			startDrawLine();
		else
			setStatus("Click on the object the link starts from.");
	}

	@Override
	public void mouseDown(Point p) {
		super.mouseDown(p);
		if (drawingLink && !isDrawingLine()) {
			if (getSelection() instanceof ObjectSymbol)
				startDrawLine();
			else
				cancelDrawLine();
		}
	}

	@Override
	public void cancelDrawLine() {
		drawingLink = false;
		super.cancelDrawLine();
	}

	/** Links the objects through an association of the first object's class to the second's or one of its superclasses, chosen if several. */
	@Override
	protected void lineDrawn(Symbol from, Symbol to) throws Exception {
		drawingLink = false;
		if (!(from instanceof ObjectSymbol && to instanceof ObjectSymbol))
			throw new Exception("A link runs from one object to another.");
		Classifier fromClass = (Classifier) ((ObjectSymbol) from).getObjectInfo().getType();
		Classifier toClass = (Classifier) ((ObjectSymbol) to).getObjectInfo().getType();
		List<String> toNames = new ArrayList<String>();
		for (Classifier c = toClass; c != null; c = ((ClassifierData) c).getSuperclass())
			toNames.add(c.getName());
		List<Variable> associations = new ArrayList<Variable>();
		for (Variable v : fromClass.getAllVariables())
			if (!v.isAttributeType() && !v.getRelationType().isMetaData() && toNames.contains(v.getType().getName()))
				associations.add(v);
		if (associations.isEmpty())
			throw new Exception("No association from " + fromClass.getName() + " to " + toClass.getName() + ".");
		Variable association = associations.get(0);
		if (associations.size() > 1) {
			String[] names = new String[associations.size()];
			for (int i = 0; i < names.length; i++)
				names[i] = associations.get(i).getNameStatic();
			association = (Variable) getView().showSelectDialog("Set Link", "Select association:", associations, names);
		}
		if (association != null)
			addSetLink(SetLink.createSetLink(((ObjectSymbol) from).getObjectRef(), association,
					((ObjectSymbol) to).getObjectRef()), null);
	}

	public void removeLink(LinkSymbol link) {
		removeStatement(getBlock(), link.getSetLink());
		setDirty(true);
	}

	/** Sets the attribute to the statement's value; without a value, the value is typed in place. */
	public void setAttribute(final SetAttribute statement) {
		final ObjectRef object = statement.getObject();
		final Variable attribute = statement.getAttribute();
		if (statement.getValue() != null) {
			for (StatementBlock.Statement s : new ArrayList<StatementBlock.Statement>(getBlock().getStatements()))
				if (s instanceof SetAttribute && ((SetAttribute) s).getObject() == object
						&& ((SetAttribute) s).getAttribute() == attribute)
					getBlock().remove(s);
			// An empty value removes the setting.
			if (statement.getValue().toJava().length() > 0)
				getBlock().add(statement);
			setDirty(true);
			repaint();
			return;
		}
		final ObjectSymbol symbol = findSymbol(object.getName());
		startTyping(new TypingTarget() {
			public String getText() {
				Value value = ((CreateObject) object).getValue(attribute.getNameStatic());
				return value != null ? value.toJava() : "";
			}

			public Rectangle getBounds() {
				Rectangle b = symbol.getBounds();
				return new Rectangle(b.x, symbol.rowY(attribute), b.width, 18);
			}

			public void setText(String text) {
				setAttribute(new SetAttribute(object, attribute, new Value.Literal(text.trim())));
			}
		});
	}

	/** Removes the statement from the block and the symbol that shows it. */
	private void removeStatement(StatementBlock block, StatementBlock.Statement statement) {
		block.remove(statement);
		for (Symbol s : new ArrayList<Symbol>(getSymbols())) {
			if (s instanceof ObjectSymbol && ((ObjectSymbol) s).getObjectRef() == statement
					|| s instanceof LinkSymbol && ((LinkSymbol) s).getSetLink() == statement)
				remove(s);
		}
		repaint();
	}

	private ObjectSymbol findSymbol(String objectName) {
		for (Symbol s : getSymbols())
			if (s instanceof ObjectSymbol && ((ObjectSymbol) s).getObjectRef().getName().equals(objectName))
				return (ObjectSymbol) s;
		return null;
	}

	/** The statements, each object with the place of its box. */
	@Override
	protected void writeSymbols(Element diagram) {
		super.writeSymbols(diagram);
		for (Node n = diagram.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && ((Element) n).getTagName().equals("object")) {
				Element e = (Element) n;
				ObjectSymbol symbol = findSymbol(e.getAttribute("name"));
				e.setAttribute("x", String.valueOf(symbol.getBounds().x));
				e.setAttribute("y", String.valueOf(symbol.getBounds().y));
				e.setAttribute("attributes", String.valueOf(symbol.isAttributesVisible()));
			}
		}
	}

	@Override
	protected void readSymbols(Element diagram) {
		super.readSymbols(diagram);
		int i = 0;
		for (StatementBlock.Statement s : getBlock().getStatements()) {
			if (s instanceof CreateObject) {
				Element e = (Element) diagram.getElementsByTagName("object").item(i++);
				ObjectSymbol symbol = new ObjectSymbol((CreateObject) s);
				symbol.setLocation(new Point(Integer.parseInt(e.getAttribute("x")), Integer.parseInt(e.getAttribute("y"))));
				symbol.setAttributesVisible(Boolean.parseBoolean(e.getAttribute("attributes")));
				add(symbol);
			}
		}
		for (StatementBlock.Statement s : getBlock().getStatements())
			if (s instanceof SetLink)
				showLink((SetLink) s);
	}
}
