/*
 * Keeps the symbols of a package's class diagram and ties them to the model. getSymbols hides
 * symbols whose model elements or end symbols are gone, and the selection, the lookups and saving
 * work on that filtered list. drawAssociation and drawExtends record the kind of line and start
 * line drawing, after which lineDrawn changes the model and adds the symbol. writeSymbols and
 * readSymbols store each symbol as an XML element, naming classes by qualified name and tag owners
 * by list index.
 */
package com.galberio.classes;

import com.galberio.core.AbstractDiagramData;
import com.galberio.core.Classifier;
import com.galberio.core.ClassifierData;
import com.galberio.core.MemberInfo;
import com.galberio.core.Operation;
import com.galberio.core.PackageData;
import com.galberio.core.Tag;
import com.galberio.core.TaggedElement;
import com.galberio.core.Variable;
import com.galberio.core.VariableData;
import com.galberio.graphics.LineSymbol;
import com.galberio.graphics.LineStyle;
import com.galberio.graphics.Symbol;
import com.galberio.parser.QueryParser;

import java.awt.Point;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.swt.graphics.GC;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The persisted UML class diagram of a package: classes, associations, generalisations, tags and comments.
 */
public class ClassDiagram extends AbstractDiagramData {
	/**
	 * Reports the symbols that readSymbols cannot rebuild.
	 */
	private static final Logger log = Logger.getLogger(ClassDiagram.class);
	private LineStyle lineStyle;
	/** What the line being drawn makes: an association of this type, or a generalisation when null. */
	private Variable.RelationType lineType;
	/**
	 * Set by drawAssociation; lineDrawn then also gives the target class an inverse variable.
	 * drawExtends leaves it as it is, and lineDrawn ignores it for generalisations.
	 */
	private boolean bidirectional;

	public ClassDiagram(String name) {
		super(name);
	}

	public PackageData getPackageData() {
		return (PackageData) getPackage();
	}

	public LineStyle getLineStyle() {
		return lineStyle;
	}

	public void setLineStyle(LineStyle lineStyle) {
		this.lineStyle = lineStyle;
	}

	/**
	 * The symbols, without those whose model elements were deleted or whose ends left the diagram; the diagram keeps
	 * them, so that an undone delete shows them again.
	 */
	@Override
	public List<Symbol> getSymbols() {
		// Works on a copy, so the stored list keeps the hidden symbols.
		List<Symbol> symbols = new ArrayList<Symbol>(super.getSymbols());
		// Repeats until a pass removes nothing, because a symbol can die only after another one is
		// removed. With [association A-B, class A, class B] and A's class deleted, pass one keeps
		// the association (A is still listed when it is checked) and removes A. Pass two removes
		// the association, and pass three ends the loop.
		for (boolean removed = true; removed;) {
			removed = false;
			for (Symbol s : symbols.toArray(new Symbol[0]))
				if (isDead(s, symbols))
					removed |= symbols.remove(s);
		}
		return symbols;
	}

	private static boolean isDead(Symbol s, List<Symbol> symbols) {
		// A class box without a classifier is kept; one whose classifier no longer exists is
		// hidden.
		if (s instanceof ClassSymbol)
			return ((ClassSymbol) s).getClassifier() != null && !((ClassSymbol) s).getClassifier().exists();
		// A tag note dies with the symbol it annotates or with its tag.
		if (s instanceof TagSymbol)
			return !symbols.contains(((TagSymbol) s).getOwner()) || !((TagSymbol) s).getTag().exists();
		if (!(s instanceof LineSymbol))
			return false;
		LineSymbol line = (LineSymbol) s;
		if (!symbols.contains(line.getFrom()) || !symbols.contains(line.getTo()))
			return true;
		// An association lives while at least one of its ends exists.
		if (s instanceof AssocSymbol)
			return ((AssocSymbol) s).getAssocEnd(0) == null && ((AssocSymbol) s).getAssocEnd(1) == null;
		// Any other line is taken as a generalisation, which dies when the subclass gets another
		// superclass.
		return ((ExtendsSymbol) s).isDead();
	}

	/** A removed symbol is not selected any more. */
	@Override
	public Symbol getSelection() {
		Symbol s = super.getSelection();
		// The stored selection may be a hidden symbol; it then counts as no selection, and
		// getSelectedData gives null too.
		return s != null && getSymbols().contains(s) ? s : null;
	}

	@Override
	public Object getSelectedData() {
		Object data = super.getSelectedData();
		return getSelection() != null ? data : null;
	}

	@Override
	public void add(Symbol symbol) {
		super.add(symbol);
		// Each structural change marks the diagram as modified; readSymbols calls super.add
		// instead, so loading leaves it clean.
		setDirty(true);
	}

	@Override
	public void addBehind(Symbol added, Symbol reference) {
		super.addBehind(added, reference);
		setDirty(true);
	}

	@Override
	public void remove(Symbol symbol) {
		super.remove(symbol);
		setDirty(true);
	}

	/** The symbol of the classifier on this diagram, or null. */
	public ClassSymbol findSymbol(Classifier classifier) {
		// Searches the filtered list, so the box of a deleted class is not found.
		for (Symbol s : getSymbols())
			if (s instanceof ClassSymbol && ((ClassSymbol) s).getClassifier() == classifier)
				return (ClassSymbol) s;
		return null;
	}

	/**
	 * Draws the class at a free place, unless shown already, and its associations and generalisations to the classes
	 * shown that are not drawn yet.
	 */
	public void drawClass(Classifier classifier, ClassSymbol.Appearance appearance) {
		ClassSymbol symbol = findSymbol(classifier);
		if (symbol == null) {
			symbol = new ClassSymbol(classifier);
			symbol.setAppearance(appearance);
			draw(symbol);
		}
		// Lines are added in both directions between the class and each class box shown, and once
		// from the class to itself (s == symbol).
		for (Symbol s : getSymbols().toArray(new Symbol[0]))
			if (s instanceof ClassSymbol) {
				drawLines(symbol, (ClassSymbol) s);
				if (s != symbol)
					drawLines((ClassSymbol) s, symbol);
			}
		setDirty(true);
	}

	public void drawClassAndAssociations(Classifier classifier) {
		drawClass(classifier, new ClassSymbol.Appearance());
	}

	/** Draws the associations and the generalisation from one class to another, unless drawn already. */
	private void drawLines(ClassSymbol from, ClassSymbol to) {
		// Adds one line per variable typed by the target class that no association shows yet.
		// findAssoc matches either end: for A.b of type B with inverse B.a, drawLines(A, B) adds a
		// line for b, and drawLines(B, A) finds a as end 0 of that line.
		for (Variable var : from.getClassifier().getVariables())
			if (var.getType() == to.getClassifier() && findAssoc(var) == null)
				add(new AssocSymbol(from, to, var));
		if (from.getClassifier() instanceof ClassifierData
				&& ((ClassifierData) from.getClassifier()).getSuperclass() == to.getClassifier())
			add(new ExtendsSymbol(from, to));
	}

	private AssocSymbol findAssoc(Variable end) {
		for (Symbol s : getSymbols())
			if (s instanceof AssocSymbol && ((AssocSymbol) s).getEndOf((VariableData) end) >= 0)
				return (AssocSymbol) s;
		return null;
	}

	/** Starts drawing an association from the selected class; lineDrawn makes it. */
	public void drawAssociation(Variable.RelationType type, boolean bidirectional) {
		// A non-null type makes lineDrawn create an association instead of a generalisation.
		lineType = type;
		this.bidirectional = bidirectional;
		startDrawLine();
	}

	/** Starts drawing a generalisation from the selected class to its new superclass. */
	public void drawExtends() {
		lineType = null;
		startDrawLine();
	}

	@Override
	protected void lineDrawn(Symbol fromSymbol, Symbol toSymbol) throws Exception {
		if (!(fromSymbol instanceof ClassSymbol) || !(toSymbol instanceof ClassSymbol))
			throw new Exception("Draw the line from a class to a class.");
		ClassSymbol fromClass = (ClassSymbol) fromSymbol, toClass = (ClassSymbol) toSymbol;
		ClassifierData from = (ClassifierData) fromClass.getClassifier(), to = (ClassifierData) toClass.getClassifier();
		// The source class is always changed; the target class only when an inverse variable is
		// added to it.
		if (from.isImported() || (bidirectional && lineType != null && to.isImported()))
			throw new Exception("An imported class cannot be changed.");
		if (lineType == null) {
			// No class extends itself, and a class and an interface cannot extend each other.
			if (from == to || from.isInterface() != to.isInterface())
				throw new Exception(from + " cannot extend " + to + ".");
			from.setSuperclass(to);
			// Removes the subclass's previous generalisation line, which points at the old
			// superclass.
			for (Symbol s : getSymbols().toArray(new Symbol[0]))
				if (s instanceof ExtendsSymbol && ((ExtendsSymbol) s).getFrom() == fromClass)
					remove(s);
			add(new ExtendsSymbol(fromClass, toClass));
			return;
		}
		// End 1 is a new variable of the source class, named after the target class. A plain
		// association gets multiplicity 0..1, and any other type gets *.
		VariableData end = VariableData.createAssociation(to, from.newVariableName(to.getNameStatic()),
				lineType == Variable.RelationType.Association ? "0..1" : "*");
		end.setRelationType(lineType);
		end.setAccess(Modifier.PUBLIC);
		from.addVariable(end);
		if (bidirectional) {
			// The inverse is always 0..1 and belongs to the target class.
			VariableData inverse = VariableData.createAssociation(from, to.newVariableName(from.getNameStatic()), "0..1");
			inverse.setAccess(Modifier.PUBLIC);
			to.addVariable(inverse);
			end.setInverse(inverse);
		}
		AssocSymbol symbol = new AssocSymbol(fromClass, toClass, end);
		add(symbol);
		// Selects the new line and lets the user type the role name of end 1 at once.
		select(symbol);
		startTyping(symbol.typeName(1));
		setStatus("Type role name.");
	}

	/** The comments beside the symbol. */
	public List<CommentSymbol> findComments(Symbol symbol) {
		List<CommentSymbol> result = new ArrayList<CommentSymbol>();
		for (Symbol s : getSymbols())
			if (s instanceof CommentSymbol && ((CommentSymbol) s).getOwner() == symbol)
				result.add((CommentSymbol) s);
		return result;
	}

	public void hideAll(List<? extends CommentSymbol> comments) {
		// Each removal goes through remove and marks the diagram dirty; the repaint happens once,
		// at the end.
		for (CommentSymbol comment : comments)
			remove(comment);
		repaint();
	}

	/** Shows the tags of both ends of the association beside their ends. */
	public void showAssocTags(AssocSymbol symbol) {
		// Tags already shown anywhere on the diagram are skipped; new notes go beside the end's
		// label box.
		for (int end = 0; end < 2; end++) {
			Variable var = symbol.getAssocEnd(end);
			if (var != null)
				for (Tag tag : var.getTags())
					if (findTag(tag) == null) {
						TagSymbol comment = TagSymbol.create(tag, symbol);
						placeBeside(comment, symbol.getEndBounds(end), 1, 0);
						add(comment);
					}
		}
	}

	/** Shows the tags of the elements (the class or its members) beside the class symbol. */
	public List<TagSymbol> showTags(ClassSymbol symbol, TaggedElement[] elements) {
		List<TagSymbol> result = new ArrayList<TagSymbol>();
		// Each tag not yet shown gets a note. A member's tag goes 20 pixels right of the member's
		// line, and a class's tag beside the box.
		for (TaggedElement element : elements)
			for (Tag tag : tags(element))
				if (findTag(tag) == null) {
					TagSymbol comment = TagSymbol.create(tag, symbol);
					if (element instanceof MemberInfo) {
						Point pos = symbol.getMemberLocation((MemberInfo) element);
						pos.x += 20;
						comment.setLocation(pos);
					} else {
						placeBeside(comment, symbol.getBounds(), 1, 0);
					}
					add(comment);
					result.add(comment);
				}
		repaint();
		return result;
	}

	private static Tag[] tags(Object element) {
		return element instanceof Classifier ? ((Classifier) element).getTags()
				: element instanceof Variable ? ((Variable) element).getTags()
				: element instanceof Operation ? ((Operation) element).getTags() : new Tag[0];
	}

	private TagSymbol findTag(Tag tag) {
		for (Symbol s : getSymbols())
			if (s instanceof TagSymbol && ((TagSymbol) s).getTag() == tag)
				return (TagSymbol) s;
		return null;
	}

	/**
	 * Writes the line style, and one element per symbol: "class" (qualified name, place, display flags), "association" (its owner class
	 * and end 1's name), "extends" (the subclass), "tag" (the index of the symbol it annotates, the member or
	 * association end tagged, and the tag's index).
	 */
	@Override
	protected void writeSymbols(Element diagram) {
		if (lineStyle != null)
			diagram.setAttribute("lineStyle", lineStyle.name());
		// A tag's owner attribute is the owner's index in this same list, and readSymbols resolves
		// it against the element order.
		List<Symbol> symbols = getSymbols();
		for (Symbol s : symbols) {
			Element e = diagram.getOwnerDocument().createElement("symbol");
			if (s instanceof ClassSymbol) {
				ClassSymbol c = (ClassSymbol) s;
				e.setAttribute("kind", "class");
				e.setAttribute("class", ((ClassifierData) c.getClassifier()).getQualifiedName());
				e.setAttribute("attributes", "" + c.getAppearance().displayAttributes);
				e.setAttribute("operations", "" + c.getAppearance().displayOperations);
			} else if (s instanceof AssocSymbol) {
				AssocSymbol a = (AssocSymbol) s;
				// An association is named by the class that owns one end, plus that end's name:
				// end 1 when it exists, else end 0.
				Variable end = a.getAssocEnd(1) != null ? a.getAssocEnd(1) : a.getAssocEnd(0);
				e.setAttribute("kind", "association");
				e.setAttribute("class", ((ClassifierData) end.getClassifier()).getQualifiedName());
				e.setAttribute("end", end.getNameStatic());
			} else if (s instanceof ExtendsSymbol) {
				e.setAttribute("kind", "extends");
				// Only the subclass is stored; reading takes the superclass from the model.
				e.setAttribute("class", ((ClassifierData) ((ClassSymbol) ((ExtendsSymbol) s).getFrom()).getClassifier()).getQualifiedName());
			} else {
				TagSymbol t = (TagSymbol) s;
				// The tag's superior is the tagged element; index is the tag's position among that
				// element's tags.
				Object tagged = t.getTag().getSuperior();
				e.setAttribute("kind", "tag");
				e.setAttribute("owner", "" + symbols.indexOf(t.getOwner()));
				if (tagged instanceof Operation)
					e.setAttribute("operation", ((Operation) tagged).getShortSignature());
				else if (tagged instanceof Variable)
					e.setAttribute("variable", ((Variable) tagged).getNameStatic());
				e.setAttribute("index", "" + Arrays.asList(tags(tagged)).indexOf(t.getTag()));
			}
			e.setAttribute("x", "" + s.getBounds().x);
			e.setAttribute("y", "" + s.getBounds().y);
			diagram.appendChild(e);
		}
	}

	@Override
	protected void readSymbols(Element diagram) {
		if (diagram.hasAttribute("lineStyle"))
			lineStyle = LineStyle.valueOf(diagram.getAttribute("lineStyle"));
		NodeList nodes = diagram.getElementsByTagName("symbol");
		// Indexed like the element list, so a tag's owner index finds the symbol read from that
		// element.
		Symbol[] read = new Symbol[nodes.getLength()];
		// tags last: a tag of a class is written before the class it annotates (it lies behind it)
		for (int pass = 0; pass < 2; pass++)
			for (int i = 0; i < read.length; i++) {
				Element e = (Element) nodes.item(i);
				// Pass 0 reads the non-tag elements and pass 1 the tags, so the owner of each tag
				// is read before the tag.
				if (e.getAttribute("kind").equals("tag") != (pass == 1))
					continue;
				// A symbol that cannot be rebuilt, for example because of a bad number or a class
				// that no longer resolves, is logged and skipped, and its slot stays null.
				try {
					read[i] = readSymbol(e, Arrays.asList(read));
				} catch (RuntimeException ex) {
					log.warn(getNameStatic() + ": a symbol cannot be read", ex);
				}
				if (read[i] != null)
					read[i].setLocation(new Point(Integer.parseInt(e.getAttribute("x")), Integer.parseInt(e.getAttribute("y"))));
			}
		// super.add keeps the file order and does not mark the diagram dirty.
		for (Symbol s : read)
			if (s != null)
				super.add(s);
		setDirty(false);
	}

	/** The symbol of the element, or null when what it shows is gone. */
	private Symbol readSymbol(Element e, List<Symbol> read) {
		String kind = e.getAttribute("kind");
		if (kind.equals("tag")) {
			Symbol owner = read.get(Integer.parseInt(e.getAttribute("owner")));
			Object tagged = owner instanceof ClassSymbol ? ((ClassSymbol) owner).getClassifier() : null;
			ClassifierData cl = owner instanceof ClassSymbol ? (ClassifierData) tagged
					: owner instanceof AssocSymbol ? (ClassifierData) ((ClassSymbol) ((AssocSymbol) owner).getFrom()).getClassifier() : null;
			// End 0's variable belongs to the class at the line's to end, so a tag on it is looked
			// up there. Otherwise, members are searched in the from class.
			if (owner instanceof AssocSymbol && ((AssocSymbol) owner).getAssocEnd(0) != null
					&& ((AssocSymbol) owner).getAssocEnd(0).getNameStatic().equals(e.getAttribute("variable")))
				cl = (ClassifierData) ((ClassSymbol) ((AssocSymbol) owner).getTo()).getClassifier();
			if (e.hasAttribute("variable"))
				tagged = cl.findVariable(e.getAttribute("variable"));
			// Operations are matched by short signature; when several match, the last one found is
			// used.
			if (e.hasAttribute("operation"))
				for (Operation op : cl.getAllMethods())
					if (op.getShortSignature().equals(e.getAttribute("operation")))
						tagged = op;
			return TagSymbol.create(tags(tagged)[Integer.parseInt(e.getAttribute("index"))], owner);
		}
		Classifier cl = QueryParser.findClass(getProject(), e.getAttribute("class"));
		ClassSymbol from = null;
		for (Symbol s : read)
			if (s instanceof ClassSymbol && ((ClassSymbol) s).getClassifier() == cl)
				from = (ClassSymbol) s;
		if (kind.equals("class")) {
			ClassSymbol symbol = new ClassSymbol(cl);
			symbol.getAppearance().displayAttributes = Integer.parseInt(e.getAttribute("attributes"));
			symbol.getAppearance().displayOperations = Integer.parseInt(e.getAttribute("operations"));
			// The appearance is parsed first, but the symbol is kept only when the class was
			// found.
			return cl != null ? symbol : null;
		}
		// The other end of a line comes from the current model: the superclass, or the type of the
		// named end variable.
		Object target = kind.equals("extends") ? ((ClassifierData) cl).getSuperclass()
				: ((ClassifierData) cl).findVariable(e.getAttribute("end")).getType();
		// Only class boxes read earlier in the file can serve as the end. When none shows the
		// target class, the line is dropped.
		for (Symbol s : read)
			if (s instanceof ClassSymbol && ((ClassSymbol) s).getClassifier() == target)
				return kind.equals("extends") ? new ExtendsSymbol(from, (ClassSymbol) s)
						: new AssocSymbol(from, (ClassSymbol) s, ((ClassifierData) cl).findVariable(e.getAttribute("end")));
		return null;
	}

	/** The generalisation line from a class to its superclass, with a hollow triangle at the superclass. */
	static class ExtendsSymbol extends ClassLine {
		private final ClassSymbol from;
		private final ClassSymbol to;

		ExtendsSymbol(ClassSymbol from, ClassSymbol to) {
			this.from = from;
			this.to = to;
		}

		public Symbol getFrom() {
			return from;
		}

		public Symbol getTo() {
			return to;
		}

		/** The superclass changed. */
		boolean isDead() {
			// Dead once the subclass's superclass is no longer the class at this line's end.
			return ((ClassifierData) from.getClassifier()).getSuperclass() != to.getClassifier();
		}

		@Override
		public void paint(GC gc) {
			super.paint(gc);
			// End 1 is the superclass, and its triangle is drawn unfilled.
			head(gc, 1, TRIANGLE, false);
		}
	}
}
