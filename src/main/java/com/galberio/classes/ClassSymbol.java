/*
 * Draws a class box in three compartments: a header (interface marker, stereotype and name, or
 * only the stored name when there is no classifier), the attribute rows and the operation rows.
 * Which rows appear depends on the Appearance flags, matched against whether the classifier is
 * imported. paint maps the selected member to a compartment and row index, and mouseDown maps the
 * clicked compartment and row back to a member. The typing targets parse text typed over a row's
 * bounds and write it into the model, resolving type names through the project.
 */
package com.galberio.classes;

import com.galberio.core.AttributeType;
import com.galberio.core.Classifier;
import com.galberio.core.ClassifierData;
import com.galberio.core.MemberInfo;
import com.galberio.core.Operation;
import com.galberio.core.OperationData;
import com.galberio.core.PackageData;
import com.galberio.core.Project;
import com.galberio.core.Stereotype;
import com.galberio.core.TypeRef;
import com.galberio.core.Variable;
import com.galberio.core.VariableData;
import com.galberio.data.DataView;
import com.galberio.graphics.TypingTarget;
import com.galberio.parser.MemberLine;
import com.galberio.parser.QueryParser;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;

/**
 * The class or interface box, with compartments for attributes and operations.
 */
public class ClassSymbol extends BoxSymbol implements DataView {
	/**
	 * Used only when the symbol is built without a classifier; it is then the whole header.
	 */
	private String className;
	private Classifier classifier;
	private Appearance appearance = new Appearance();
	/**
	 * The selected member; paint drops it once the member no longer exists, and each mouseDown
	 * resets it.
	 */
	private MemberInfo selection;

	/** Display options for a class symbol being drawn: bit flags of the attribute and operation rows to show. */
	public static class Appearance {
		/** Rows of a designed class. */
		public static final int DESIGNED = 1;
		/** The types after the names. */
		public static final int TYPES = 2;
		/** Rows of an imported class too. */
		public static final int IMPORTED = 4;
		/**
		 * By default a designed class shows its rows with types, and an imported class shows no
		 * rows until IMPORTED is set.
		 */
		public int displayAttributes = DESIGNED | TYPES;
		public int displayOperations = DESIGNED | TYPES;
	}

	public ClassSymbol(String className) {
		this.className = className;
	}

	public ClassSymbol(Classifier classifier) {
		this.classifier = classifier;
	}

	public Classifier getClassifier() {
		return classifier;
	}

	public Appearance getAppearance() {
		return appearance;
	}

	public void setAppearance(Appearance appearance) {
		this.appearance = appearance;
	}

	public Object[] getData() {
		return classifier != null ? new Object[] { classifier } : new Object[0];
	}

	/**
	 * Tests the IMPORTED bit for an imported classifier and the DESIGNED bit otherwise; for
	 * example, the default flags 3 on an imported class give 3 & 4 = 0, so its rows are hidden.
	 * Callers check that classifier is non-null first.
	 */
	private boolean shows(int flags) {
		return (flags & (classifier.isImported() ? Appearance.IMPORTED : Appearance.DESIGNED)) != 0;
	}

	/** The attribute rows: attributes, and association ends to classes not on the diagram. */
	private List<MemberInfo> attributes() {
		List<MemberInfo> rows = new ArrayList<MemberInfo>();
		// An attribute whose type is a classifier that already has a symbol on the same
		// ClassDiagram is left out; outside a ClassDiagram every attribute is listed.
		if (classifier != null && shows(appearance.displayAttributes))
			for (Variable var : classifier.getVariables())
				if (!(var.getType() instanceof Classifier) || !(getDiagram() instanceof ClassDiagram)
						|| ((ClassDiagram) getDiagram()).findSymbol((Classifier) var.getType()) == null)
					rows.add(var);
		return rows;
	}

	private List<MemberInfo> operations() {
		List<MemberInfo> rows = new ArrayList<MemberInfo>();
		if (classifier != null && shows(appearance.displayOperations))
			rows.addAll(Arrays.asList(classifier.getAllMethods()));
		return rows;
	}

	private String text(MemberInfo member, boolean types) {
		if (member instanceof Variable) {
			Variable var = (Variable) member;
			return var.getName() + (types ? " : " + var.getTypeName() : "");
		}
		// Any member that is neither a Variable nor an OperationData is taken as an Operation and
		// shown by its short signature.
		if (!(member instanceof OperationData))
			return ((Operation) member).getShortSignature();
		OperationData op = (OperationData) member;
		List<String> params = new ArrayList<String>();
		for (Variable param : op.getParameters())
			params.add(param.getName() + (types ? " : " + param.getTypeName() : ""));
		String text = op.getName() + "(" + String.join(", ", params) + ")";
		// The return type is added only when types are shown and one is set, for example "find(id
		// : long) : Order".
		return types && op.getReturnType() != null ? text + " : " + op.getReturnType().getName() : text;
	}

	@Override
	protected String[][] getCompartments() {
		List<String> header = new ArrayList<String>();
		if (classifier == null) {
			header.add(className);
		} else {
			if (classifier.isInterface())
				header.add("<<interface>>");
			if (classifier.getStereotype() != null)
				header.add(classifier.getStereotype().getStereotypeText());
			header.add(classifier.getName());
		}
		// Compartments are numbered 0 for the header, 1 for attributes and 2 for operations; paint
		// and mouseDown use the same numbers.
		return new String[][] { header.toArray(new String[0]), texts(attributes()), texts(operations()) };
	}

	private String[] texts(List<MemberInfo> members) {
		String[] result = new String[members.size()];
		for (int i = 0; i < result.length; i++) {
			MemberInfo m = members.get(i);
			Stereotype st = m instanceof Variable ? ((Variable) m).getStereotype() : ((Operation) m).getStereotype();
			result[i] = (st != null ? st.getStereotypeText() + " " : "") + text(m,
					((m instanceof Variable ? appearance.displayAttributes : appearance.displayOperations) & Appearance.TYPES) != 0);
		}
		return result;
	}

	@Override
	public void paint(GC gc) {
		if (selection != null && !selection.exists())
			selection = null;
		// A Variable is in compartment 1, any other member in 2, and no selection gives -1;
		// indexOf then yields -1 when the member's row is hidden.
		selectedCompartment = selection == null ? -1 : selection instanceof Variable ? 1 : 2;
		selectedLine = selectedCompartment == 1 ? attributes().indexOf(selection) : operations().indexOf(selection);
		paintBox(gc, gc.getDevice().getSystemColor(SWT.COLOR_WHITE));
	}

	@Override
	public void mouseDown(Point p) {
		super.mouseDown(p);
		selection = null;
		// A click on the header, or on no row, leaves selection null, so the class itself counts
		// as selected.
		if (selectedCompartment > 0 && selectedLine >= 0)
			selection = (selectedCompartment == 1 ? attributes() : operations()).get(selectedLine);
	}

	/** The selected member, or null when the class itself is selected. */
	public MemberInfo getSelection() {
		return selection;
	}

	@Override
	public Object getSelectedData() {
		// Falls back to the classifier, which is null for a symbol built from a name only.
		return selection != null ? selection : classifier;
	}

	/** The right end of the member's row. */
	public Point getMemberLocation(MemberInfo member) {
		Rectangle r = rowBounds(member);
		// Uses the row's top edge at its right side.
		return new Point(r.x + r.width, r.y);
	}

	private Rectangle rowBounds(MemberInfo member) {
		List<MemberInfo> attributes = attributes();
		return attributes.contains(member) ? getLineBounds(1, attributes.indexOf(member)) : getLineBounds(2, operations().indexOf(member));
	}

	/** Shows the attribute's row, selected. */
	public void show(VariableData attribute) {
		// Sets the bit that matches the classifier's kind so that the row shows up; this changes
		// the Appearance object in place, the same object that setAppearance stored.
		appearance.displayAttributes |= classifier.isImported() ? Appearance.IMPORTED : Appearance.DESIGNED;
		selection = attribute;
		if (getDiagram() != null)
			getDiagram().repaint();
	}

	/** Creates the classifier in the package with the given name; the name typed then renames it. */
	public TypingTarget initName(PackageData pack, String name, boolean iface) {
		// The classifier is created and added to the package before anything is typed; later
		// typing only renames it.
		ClassifierData cl = new ClassifierData(name);
		cl.setInterface(iface);
		pack.add(cl);
		classifier = cl;
		// For an interface, row 0 holds "<<interface>>", so the name is row 1.
		return new Typing(getLineBounds(0, iface ? 1 : 0)) {
			public String getText() {
				return cl.getNameStatic();
			}

			public void setText(String text) throws Exception {
				cl.setName(text);
			}
		};
	}

	/** Types the attribute's row as {@code name : Type}. */
	public TypingTarget typeAttribute(VariableData attribute) {
		return new Typing(rowBounds(attribute)) {
			public String getText() {
				return attribute.getNameStatic() + " : " + attribute.getTypeName();
			}

			public void setText(String text) throws Exception {
				MemberLine line = MemberLine.parseAttribute(text);
				attribute.setName(line.getName());
				// The type is replaced only when the typed text has one, so typing "count" keeps
				// the old type.
				if (line.getType() != null)
					attribute.setType(resolveType(attribute.getClassifier().getProject(), line.getType()));
			}
		};
	}

	/** Types the operation's row as {@code name(param : Type, ...) : Type}. */
	public TypingTarget typeOperation(OperationData operation) {
		return new Typing(rowBounds(operation)) {
			public String getText() {
				return text(operation, true);
			}

			public void setText(String text) throws Exception {
				MemberLine line = MemberLine.parseOperation(text);
				Project project = operation.getClassifier().getProject();
				List<VariableData> params = new ArrayList<VariableData>();
				// All parameters are parsed and resolved before any setter runs, so an exception
				// up to here leaves the operation unchanged.
				for (MemberLine param : line.getParameters())
					params.add(VariableData.createVariable(resolveType(project, param.getType()), param.getName()));
				operation.setName(line.getName());
				operation.setParameters(params);
				// As with attributes, a typed line without a return type keeps the old one.
				if (line.getType() != null)
					operation.setReturnType(resolveType(project, line.getType()));
			}
		};
	}

	/** A class of the project by name, void, or else an attribute type. */
	static TypeRef resolveType(Project project, String name) {
		// "void" gives the project's void type; otherwise a project class with that name is used,
		// and failing that a new AttributeType such as "int".
		if (name.equals("void"))
			return project.getVoidType();
		Classifier cl = QueryParser.findClass(project, name);
		return cl != null ? cl : new AttributeType(name);
	}

	/** A typing target over a row. */
	private abstract class Typing implements TypingTarget {
		/**
		 * Fixed when the target is made.
		 */
		private final Rectangle bounds;

		Typing(Rectangle bounds) {
			this.bounds = bounds;
		}

		public Rectangle getBounds() {
			return bounds;
		}
	}
}
