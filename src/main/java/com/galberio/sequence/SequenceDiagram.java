package com.galberio.sequence;

import com.galberio.core.AbstractDiagramData;
import com.galberio.core.Classifier;
import com.galberio.core.ClassifierData;
import com.galberio.core.DesignedPackage;
import com.galberio.graphics.Symbol;

import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The persisted UML sequence diagram: life lines (class instances, free objects, actors) and messages.
 */
public class SequenceDiagram extends AbstractDiagramData {
	private static final Logger log = Logger.getLogger(SequenceDiagram.class);
	/** The kind of message being drawn, null when none. */
	private MessageType drawType;

	public SequenceDiagram(String name) {
		super(name);
	}

	/**
	 * Draws a message of the type from the selected life line, or from the life line clicked next when none is
	 * selected.
	 */
	public void drawMessage(MessageType type) {
		drawType = type;
		if (getSelection() instanceof AbstractLifeLineSymbol)
			startDrawLine();
		else
			setStatus("Click on the life line where the message starts.");
	}

	@Override
	public void mouseDown(Point p) {
		super.mouseDown(p);
		if (drawType != null && !isDrawingLine()) {
			if (getSelection() instanceof AbstractLifeLineSymbol)
				startDrawLine();
			else
				cancelDrawLine();
		}
	}

	@Override
	public void cancelDrawLine() {
		drawType = null;
		super.cancelDrawLine();
	}

	/** Adds the message at the height of the click that ended the line, then types its text. */
	@Override
	protected void lineDrawn(Symbol from, Symbol to) throws Exception {
		MessageType type = drawType;
		drawType = null;
		if (!(from instanceof AbstractLifeLineSymbol && to instanceof AbstractLifeLineSymbol))
			throw new Exception("A message runs from one life line to another.");
		SequenceMessageSymbol message = new SequenceMessageSymbol(type, (AbstractLifeLineSymbol) from,
				(AbstractLifeLineSymbol) to, type == MessageType.message ? "message()" : "«" + type + "»");
		message.setY(Math.max(getClickLocation().y, to.getBounds().y + to.getBounds().height + 10));
		add(message);
		select(message);
		setDirty(true);
		repaint();
		startTyping(message.typeMessage());
	}

	/** A life line goes at the top, right of the others. */
	@Override
	public void place(Symbol symbol) {
		int x = 20;
		for (Symbol s : getSymbols())
			if (s instanceof AbstractLifeLineSymbol)
				x = Math.max(x, s.getBounds().x + s.getBounds().width + 40);
		symbol.setLocation(new Point(x, symbol instanceof ActorLifeLineSymbol ? 31 : 15));
	}

	/** Removing a life line removes its messages too. */
	@Override
	public void remove(Symbol symbol) {
		super.remove(symbol);
		for (Symbol s : new ArrayList<Symbol>(getSymbols())) {
			if (s instanceof SequenceMessageSymbol) {
				SequenceMessageSymbol m = (SequenceMessageSymbol) s;
				if (m.getSource() == symbol || m.getTarget() == symbol)
					super.remove(m);
			}
		}
		setDirty(true);
	}

	/** Life lines and messages in drawing order; a message names its life lines and its call by position. */
	protected void writeSymbols(Element diagram) {
		List<Symbol> written = new ArrayList<Symbol>();
		for (Symbol s : getSymbols()) {
			Element e;
			if (s instanceof AbstractLifeLineSymbol) {
				AbstractLifeLineSymbol line = (AbstractLifeLineSymbol) s;
				e = diagram.getOwnerDocument().createElement(s instanceof ActorLifeLineSymbol ? "actor" : "lifeline");
				e.setAttribute("name", line.getName());
				Classifier cl = s instanceof LifeLineSymbol ? ((LifeLineSymbol) s).getClassifier() : null;
				if (cl instanceof ClassifierData)
					e.setAttribute("class", ((ClassifierData) cl).getPackage().getNameStatic() + "." + cl.getNameStatic());
				e.setAttribute("x", String.valueOf(s.getBounds().x));
				e.setAttribute("y", String.valueOf(s.getBounds().y));
			} else if (s instanceof SequenceMessageSymbol) {
				SequenceMessageSymbol m = (SequenceMessageSymbol) s;
				e = diagram.getOwnerDocument().createElement("message");
				e.setAttribute("type", m.getType().name());
				e.setAttribute("from", String.valueOf(written.indexOf(m.getSource())));
				e.setAttribute("to", String.valueOf(written.indexOf(m.getTarget())));
				e.setAttribute("text", m.getText());
				e.setAttribute("y", String.valueOf(m.getY()));
				if (m.getCaller() != null)
					e.setAttribute("caller", String.valueOf(written.indexOf(m.getCaller())));
			} else {
				continue;
			}
			written.add(s);
			diagram.appendChild(e);
		}
	}

	protected void readSymbols(Element diagram) {
		List<Symbol> read = new ArrayList<Symbol>();
		for (Node n = diagram.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (!(n instanceof Element))
				continue;
			Element e = (Element) n;
			Symbol s;
			if (e.getTagName().equals("message")) {
				SequenceMessageSymbol m = new SequenceMessageSymbol(MessageType.valueOf(e.getAttribute("type")),
						(AbstractLifeLineSymbol) read.get(Integer.parseInt(e.getAttribute("from"))),
						(AbstractLifeLineSymbol) read.get(Integer.parseInt(e.getAttribute("to"))), e.getAttribute("text"));
				m.setY(Integer.parseInt(e.getAttribute("y")));
				if (e.hasAttribute("caller")) {
					m.setCaller((SequenceMessageSymbol) read.get(Integer.parseInt(e.getAttribute("caller"))));
					m.getCaller().setReturnMessage(m);
				}
				s = m;
			} else {
				AbstractLifeLineSymbol line;
				if (e.getTagName().equals("actor"))
					line = new ActorLifeLineSymbol(e.getAttribute("name"));
				else if (e.hasAttribute("class"))
					line = new LifeLineSymbol(findClass(e.getAttribute("class")), e.getAttribute("name"));
				else
					line = new LifeLineSymbol(e.getAttribute("name"));
				line.setLocation(Integer.parseInt(e.getAttribute("x")), Integer.parseInt(e.getAttribute("y")));
				s = line;
			}
			read.add(s);
			add(s);
		}
	}

	/** The class of the qualified name, or null (with a warning) when it is gone. */
	private Classifier findClass(String qualifiedName) {
		int dot = qualifiedName.lastIndexOf('.');
		DesignedPackage pack = getProject().findPackage(qualifiedName.substring(0, dot));
		Classifier cl = pack != null ? pack.findClassifier(qualifiedName.substring(dot + 1)) : null;
		if (cl == null)
			log.warn(getNameStatic() + ": class " + qualifiedName + " not found");
		return cl;
	}
}
