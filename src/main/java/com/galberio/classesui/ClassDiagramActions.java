/*
 * Builds the actions for a class-diagram editor's menus and popup menus. The constructor registers
 * them in groups, each opened by addSeparator with a label: New, Edit, Set, Show and Delete. Most
 * actions follow one pattern: evaluate reads the diagram's current selection (the selected symbol
 * and the data selected inside it) and sets the enabled, popup, visible or checked state, and
 * doAction, run or menuAboutToShow then acts on that selection. Several actions store what
 * evaluate found in fields, so their later step depends on evaluate having run for the same
 * selection. Some model changes go through UndoManager commands; others call setters on the model
 * directly.
 */
package com.galberio.classesui;

import com.galberio.actions.ChooseAction;
import com.galberio.actions.DeleteData;
import com.galberio.actions.HideSymbolAction;
import com.galberio.actions.MenuForSubmenus;
import com.galberio.actions.MyAction;
import com.galberio.classes.AssocSymbol;
import com.galberio.classes.ClassDiagram;
import com.galberio.classes.ClassSymbol;
import com.galberio.classes.CommentSymbol;
import com.galberio.classes.TagSymbol;
import com.galberio.codegen.CodeFactory;
import com.galberio.core.ClassStereotype;
import com.galberio.core.Classifier;
import com.galberio.core.ClassifierData;
import com.galberio.core.MemberData;
import com.galberio.core.MemberInfo;
import com.galberio.core.OperationData;
import com.galberio.core.OperationStereotype;
import com.galberio.core.Query;
import com.galberio.core.Tag;
import com.galberio.core.TagParameter;
import com.galberio.core.TaggedElement;
import com.galberio.core.TypeRef;
import com.galberio.core.Variable;
import com.galberio.core.VariableData;
import com.galberio.core.VariableStereotype;
import com.galberio.data.AddOrRemoveData;
import com.galberio.data.Command;
import com.galberio.data.CompositeCommand;
import com.galberio.data.Data;
import com.galberio.data.NameConflictException;
import com.galberio.data.NameException;
import com.galberio.data.UndoManager;
import com.galberio.dynamic.DerivedValue;
import com.galberio.dynamic.GetProperty;
import com.galberio.graphics.Diagram;
import com.galberio.graphics.Symbol;
import com.galberio.graphics.swt.SwtTextDialog;
import com.galberio.parser.ParserException;
import com.galberio.ui.EditorActions;

import java.awt.Point;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.Separator;

public class ClassDiagramActions extends EditorActions<ClassDiagram> {

    private static final Logger log = Logger.getLogger(ClassDiagramActions.class);
    /**
     * Choices offered, in this order, by both the Multiplicity and the Inverse Multiplicity
     * submenus; the inverse submenu adds a null entry labelled "(none)" after them.
     */
    private static final String[] ALL_MULTIPLICITIES = new String[] { "0..1", "1", "*" };
    /**
     * Public labels: MAKE_ASSOC_BIDIR names CreateAssociationEnd, DELETE_ASSOC_END and
     * DELETE_ASSOC name two Delete choices, and SET_SUPERCLASS names Extend.
     */
    public static final String MAKE_ASSOC_BIDIR = "Make the association bidirectional";
    public static final String DELETE_ASSOC_END = "Delete Association End";
    public static final String DELETE_ASSOC = "Delete Association";
    public static final String SET_SUPERCLASS = "Set superclass";

    /**
     * Supplies the data for "Delete Class" (iface false) and "Delete Interface" (iface true); it
     * returns the classifier only when it can be deleted as a whole.
     */
    private class GetSelectedClassifier implements GetProperty<Data> {
        final boolean iface;

        GetSelectedClassifier(boolean iface) {
            this.iface = iface;
        }

        public Data get() {
            ClassifierData cl = getSelectedClass();
            // A class symbol must be selected; getSelectedClass alone would also accept any
            // selection whose data is a classifier or member.
            if ( getSelectedClassSymbol() == null || cl == null)
                return null;
            // A class gives null to the interface selector and an interface gives null to the
            // class selector, so only one of the two choices finds data.
            if (cl.isInterface() != iface )
                return null;
            // getSelectedClass maps a selected member to its owner, so without this check
            // selecting an attribute would offer to delete its whole class; members go to
            // GetSelectedMember instead.
            if ( getSelectedMember() != null)
                return null;
            return cl;
        }
    }

    /**
     * Supplies "Delete Member": the selected member, but only when the selection is a class
     * symbol.
     */
    private class GetSelectedMember implements GetProperty<Data> {
        public Data get() {
            if ( getSelectedClassSymbol() == null)
                return null;
            if ( getSelectedMember() != null)
                return getSelectedMember();
            return null;
        }
    }

    /**
     * Supplies "Delete Association End": data is returned only when one end of an association line
     * is selected. DeleteAssociation requires the opposite (no end selected), so the two never act
     * on the same selection.
     */
    private class GetSelectedAssociationEnd implements GetProperty<Data> {
        public Data get() {
            Symbol sym = getSelectedSymbol();
            if ( !(sym instanceof AssocSymbol)) return null;
            AssocSymbol symbol = (AssocSymbol)sym;
            if ( symbol.getSelectedAssocEnd() == null) return null;
            return (Data)symbol.getSelectedData();
        }
    };


    /**
     * Supplies "Delete Tag" (annotation true) and "Delete Comment" (annotation false) from a
     * selected tag symbol.
     */
    private class GetSelectedTag implements GetProperty<Data> {
        /** True means annotation, false means comment */
        private final boolean annotation;

        public GetSelectedTag(boolean annotation) {
            this.annotation = annotation;
        }

        public Data get() {
            Symbol sym = getSelectedSymbol();
            TagSymbol comment = sym instanceof TagSymbol ? (TagSymbol) sym : null;
            // Compartment 1 holds the tag's parameter lines; a selection there is left to
            // DeleteTagParameter, so selecting a parameter never deletes the whole tag.
            if (comment == null || comment.getTag() == null || comment.getSelectedCompartment() == 1) return null;
            Tag tag = comment.getTag();
            // For example, with annotation true a non-annotation tag yields null, so only the
            // "Delete Comment" selector returns it.
            if (tag.isAnnotation() != annotation ) return null;
            return tag;
        }
    }

    /**
     * Registers every action. A single registered instance serves every later selection, which is
     * why actions recompute their state in evaluate.
     */
    public ClassDiagramActions() {
        addSeparator("New");
        addAction(new NewClassifier(this, "class", "class", "icons/class.gif", false));
        addAction(new NewClassifier(this, "interface", "interface", "icons/interface.gif", true));
        addAction(new NewAttribute());
        addAction(new NewFunction());

        addSeparator("Edit");
        addAction(new DesignObjectsAction());
        addAction(new DesignTestAction());
        addAction(new EditQuery());
        addAction(new OpenJavaEditor(true));

        // Four association kinds; only the "bidirectional association" variant passes true, and
        // aggregates and composites start as unidirectional.
        addAction(new NewAssociation("unidirectional association",
                        Variable.RelationType.Association, false, "icons/association-directed.gif"));
        addAction(new NewAssociation("bidirectional association",
                        Variable.RelationType.Association, true, "icons/association.gif"));
        addAction(new NewAssociation("aggregate", Variable.RelationType.Aggregate, false,
                        "icons/aggregation.gif"));
        addAction(new NewAssociation("composite", Variable.RelationType.Composite, false,
                        "icons/composite.gif"));
        addAction(new CreateAssociationEnd());
        addMenuForSubmenus(new SetAssociationMultiplicity());
        addMenuForSubmenus(new SetAssociationInverseMultiplicity());

        addSeparator("Set");
        addMenuForSubmenus(new SetStereotype());
        addAction(new Extend());
        addAction(new NewTag());
        addAction(new NewTagParameter());
        addAction(new NewComment());

        addSeparator("Show");
        addAction(new ShowTags());
        addMenuForSubmenus(new ShowAssociatedClasses());

        addSeparator("Delete");
        // Only comment symbols (tag symbols included, since they are passed around as
        // CommentSymbol) and class symbols can be hidden; association lines and any other symbol
        // return false.
        addAction(new HideSymbolAction(){
            @Override
            public boolean canHide(Symbol sym) {
                if ( sym instanceof CommentSymbol) return true;
                if ( sym instanceof ClassSymbol) return true;
                return false;
            }
        });
        // All deletions share one "Delete" action. Each choice finds its own data from the
        // selection, and the selectors are written to reject selections that another choice
        // handles, such as whole class versus member, or line versus end.
        ChooseAction deleteActions = new ChooseAction("Delete");
        deleteActions.addChoice(new DeleteData("Delete Class", new GetSelectedClassifier(false)));
        deleteActions.addChoice(new DeleteData("Delete Interface", new GetSelectedClassifier(true)));
        deleteActions.addChoice(new DeleteData("Delete Member", new GetSelectedMember()));
        deleteActions.addChoice(new DeleteData(DELETE_ASSOC_END, new GetSelectedAssociationEnd()));
        deleteActions.addChoice(new DeleteAssociation());
        deleteActions.addChoice(new DeleteTagParameter());
        deleteActions.addChoice(new DeleteData("Delete Tag", new GetSelectedTag(true)));
        deleteActions.addChoice(new DeleteData("Delete Comment", new GetSelectedTag(false)));
        addAction(deleteActions);
        addAction(new CancelDrawLine());
    }

    /**
     * Null unless the selected symbol is a class box.
     */
    public ClassSymbol getSelectedClassSymbol() {
        Symbol symbol = getSelectedSymbol();
        return (symbol instanceof ClassSymbol) ? (ClassSymbol) symbol : null;
    }

    /**
     * Resolves the selected data to a classifier. A selected member maps to the classifier that
     * owns it, so class-level actions stay available while a member row is selected. Gives null
     * when there is no diagram or the data is neither.
     */
    private ClassifierData getSelectedClass() {
        ClassDiagram dia = getDiagram();
        if ( dia == null )
            return null;
        Object data = dia.getSelectedData();
        if (data instanceof ClassifierData) {
            return (ClassifierData) data;
        }
        if (data instanceof MemberData) {
            return ((MemberData) data).getClassifier();
        }
        return null;
    }

    /**
     * The selected data when it is a member, else null; it does not check which symbol is
     * selected.
     */
    private MemberData getSelectedMember() {
        ClassDiagram dia = getDiagram();
        if ( dia == null )
            return null;
        Object data = dia.getSelectedData();
        if (data instanceof MemberData) {
            return (MemberData) data;
        }
        return null;
    }

    /**
     * Static, so it reaches the diagram and selection through the parent EditorActions passed in
     * rather than through the outer instance.
     */
    private static class NewClassifier extends MyAction {
        private final EditorActions<?> parent;
        private final boolean iface;

        public NewClassifier(EditorActions<?> parent, Object type, String text, String buttonImage,
                        boolean iface) {
            super("New " + text, buttonImage, "Create a new " + text);
            this.parent = parent;
            this.iface = iface;
            // Starts as a popup action; evaluate then narrows this.
            this.setPopupAction(true);
        }

        /**
         * Always enabled from the menu. It appears in the popup only when the diagram is ready and
         * no symbol is selected, which means right-clicking empty space.
         */
        public void evaluate() {
            ClassDiagram diagram = (ClassDiagram) parent.getDiagram();
            this.setEnabled(true);
            this.setPopupAction(diagram != null && diagram.isReady()
                            && parent.getSelectedSymbol() == null);
        }

        public void doAction() {
            ClassDiagram diagram = (ClassDiagram) parent.getDiagram();
            // The package data produces a new classifier name from the base "Interface" or
            // "Class".
            String className = diagram.getPackageData().newClassifierName(iface ? "Interface" : "Class");
            ClassSymbol symbol = new ClassSymbol(className);
            Point pos = diagram.getClickLocation();
            // Started from the popup, the box goes where the user clicked; otherwise, or when no
            // click point is known, diagram.place picks the position.
            if (isPopupAction() && pos != null)
                symbol.setLocation(pos);
            else
                diagram.place(symbol);
            // The symbol is added and painted before startTyping, so the user can edit the name in
            // place on a visible box.
            diagram.add(symbol);
            diagram.repaint();
            // initName receives the package data, the generated name and the interface flag. Its
            // result drives the in-place name editing that starts here.
            diagram.startTyping(symbol.initName(diagram.getPackageData(), className, iface));
        }
    }

    /**
     * Creates an operation with a void return type and a name supplied by the selected class.
     * NewOp has already added it to the class through an undo command before setName starts
     * editing its row.
     */
    private class NewFunction extends NewOp {
        public NewFunction() {
            super("Function", "icons/operation.gif");
        }

        /**
         * getSelectedClass is non-null here because NewOp.evaluate enables the action only with a
         * class selected.
         */
        protected OperationData createOperation() {
            TypeRef voidType = getSelectedClass().getProject().getVoidType();
            return OperationData.createFunction(voidType, getSelectedClass().newOperationName());
        }

        protected void setName(ClassSymbol symbol, OperationData op) {
            ClassDiagram diagram = getDiagram();
            diagram.startTyping(symbol.typeOperation(op));
        }
    }

    /**
     * Template for actions that add an operation. Subclasses supply the operation and the way its
     * name is typed; this class adds it with public access through an undoable command.
     */
    private abstract class NewOp extends MyAction {
        private final String opType;

        public NewOp(String opType, String icon) {
            super("New " + opType, icon, "Create a new " + opType.toLowerCase()
                            + " in the selected class");
            this.opType = opType;
        }

        public void evaluate() {
            ClassifierData cl = getSelectedClass();
            ClassSymbol symbol = getSelectedClassSymbol();
            // Hidden from the popup for imported classes but still enabled from the menu.
            // Interfaces are allowed, unlike NewAttribute.
            this.setPopupAction(symbol != null && cl != null && !cl.isImported());
            setEnabled(symbol != null && cl != null);
        }

        public void doAction() throws JavaModelException {
            final OperationData op = createOperation();
            op.setAccess(Modifier.PUBLIC);
            // Added through UndoManager, so one undo removes the new operation.
            UndoManager.getInstance().doCommand(
                            AddOrRemoveData.addCommand(getSelectedClass(), op, "Create " + opType));

            setName(getSelectedClassSymbol(), op);
        }

        /** Create the operation to be added */
        protected abstract OperationData createOperation() throws JavaModelException;

        /** Set the name of the created operation. */
        protected abstract void setName(ClassSymbol symbol, OperationData op);
    }

    /**
     * Adds a public int attribute named from the base "attr" to the selected class and starts
     * editing its row.
     */
    private class NewAttribute extends MyAction {
        public NewAttribute() {
            super("New Attribute", "icons/attribute.gif",
                            "Create a new attribute in the selected class");
        }

        public void evaluate() {
            ClassifierData cl = getSelectedClass();
            ClassSymbol symbol = getSelectedClassSymbol();
            setPopupAction(symbol != null && cl != null && !cl.isImported());
            // Interfaces get no attributes. The popup also hides the action for imported classes.
            setEnabled(symbol != null && cl != null && !cl.isInterface());
        }

        public void doAction() {
            ClassDiagram diagram = getDiagram();
            ClassifierData cl = getSelectedClass();
            ClassSymbol symbol = getSelectedClassSymbol();
            String attrName = cl.newVariableName("attr");

            // The int type comes from the class's project; the user retypes the attribute after
            // creation.
            TypeRef intType = cl.getProject().getIntType();

            VariableData attr = VariableData.createVariable(intType, attrName);
            attr.setAccess(Modifier.PUBLIC);
            UndoManager.getInstance().doCommand(
                            AddOrRemoveData.addCommand(cl, attr, "Create attribute"));

            // The attribute is shown in the box before typeAttribute, so the row that editing
            // targets is present in the symbol.
            symbol.show(attr);
            diagram.startTyping(symbol.typeAttribute(attr));
        }
    }

    /**
     * Edits the textual query of the selected operation. evaluate stores that operation in oper,
     * and doAction uses it without re-reading the selection.
     */
    protected class EditQuery extends MyAction {
        private OperationData oper;

        public EditQuery() {
            super("Edit &Query");
        }

        public void evaluate() {
            boolean popup = false;
            boolean enabled = false;

            oper = null;
            ClassSymbol cl = getSelectedClassSymbol();
            if (cl != null && cl.getSelectedData() instanceof OperationData) {
                oper = (OperationData) cl.getSelectedData();
            }
            // Offered when the operation already has a query or has no design yet; an operation
            // with a design but no query gets neither popup nor enabled state.
            if (oper != null && (oper.getQuery() != null || oper.getDesign() == null)) {
                // The popup hides for operations of imported classes and of interfaces, but
                // enabled depends only on the diagram being ready.
                popup = !oper.getClassifier().isImported();
                popup = popup && !oper.getClassifier().isInterface();
                enabled = getDiagram().isReady();
            }

            setPopupAction(popup);
            setEnabled(enabled);
        }

        public void doAction() throws ParserException {
            Query query = oper.getQuery();
            // With no query yet, a fresh Query(oper) that is never attached supplies the starting
            // text for the dialog.
            String orgText = queryOrExample(query).getQuery();
            String newText = SwtTextDialog.input(null, "Edit Query", orgText);
            // A null result means the dialog was cancelled, and the operation is left unchanged.
            if (newText == null) {
                return;
            }
            // An existing query is edited in place; otherwise a new one is built from the text and
            // attached to the operation.
            if (query != null) {
                query.setQuery(newText);
            } else {
                query = new Query(oper, newText);
                oper.setQuery(query);
            }
            List<String> errors = query.getErrors();
            // The first error goes to the status line, and passing null clears an earlier error
            // when the query now has none.
            getDiagram().setErrorStatus(errors.size() > 0 ? errors.get(0) : null);
        }

        private Query queryOrExample(Query query) {
            return query != null ? query : new Query(oper);
        }
    };

    /**
     * Holds the kind and direction of association to draw; doAction passes both to
     * diagram.drawAssociation and changes no model data itself.
     */
    private class NewAssociation extends MyAction {
        private boolean bidirectional;

        private Variable.RelationType relationType;

        /**
         * Create a new association action
         * 
         * @param text "bidirectional association", "aggregate" etc
         * @param relationType
         */
        public NewAssociation(String text, Variable.RelationType relationType, boolean bidirectional,
                        String image) {
            super("New " + text, image, "Create a new " + text);
            this.relationType = relationType;
            this.bidirectional = bidirectional;
        }

        public void doAction() {
            ClassDiagram diagram = getDiagram();
            diagram.drawAssociation(relationType, bidirectional);
        }
    }

    /**
     * Returns association end endNo as VariableData only if it exists, its type is a
     * ClassifierData, and it is owned by a classifier that is not imported; otherwise null. Used
     * to find the one end that can receive an inverse.
     */
    private static VariableData assocEnd(AssocSymbol symbol, int endNo) {
        Variable end = symbol.getAssocEnd(endNo);
        if (end == null || !(end.getType() instanceof ClassifierData))
            return null;
        VariableData assocEnd = (VariableData) end;
        if (assocEnd.getClassifier() == null || assocEnd.getClassifier().isImported())
            return null;
        return assocEnd;
    }
    
    /**
     * Turns a unidirectional association into a bidirectional one by adding the missing opposite
     * end. evaluate stores the selected line in symbol for doAction.
     */
    private class CreateAssociationEnd extends MyAction {
        AssocSymbol symbol;

        public CreateAssociationEnd() {
            super(MAKE_ASSOC_BIDIR);
            // Always enabled; only its popup visibility changes.
            setEnabled(true);
        }

        public void evaluate() {
            Variable end1 = null;
            Variable end0 = null;
            Symbol selection = getSelectedSymbol();
            if (selection instanceof AssocSymbol && ((AssocSymbol) selection).getSelectedData() != null) {
                symbol = (AssocSymbol) selection;
                end1 = assocEnd(symbol, 1);
                end0 = assocEnd(symbol, 0);
            } else {
                symbol = null;
            }
            // != binds tighter than ^, so this reads (end1 != null) XOR (end0 != null). For
            // example, a line with only end 1 gives true and the popup shows; a line with both
            // ends gives false, because it is already bidirectional.
            setPopupAction(end1 != null ^ end0 != null);
        }

        public void doAction() throws NameConflictException {
            ClassDiagram diagram = getDiagram();
            // Picks the same single end that evaluate found, trying end 1 first.
            VariableData assoc = assocEnd(symbol, 1);
            if (assoc == null)
                assoc = assocEnd(symbol, 0);

            // The new end lives in the class the existing end points to and points back at that
            // end's owner. Example: A has b : B, so fromClass is B, toClass is A, and B gets a
            // public A-typed variable, named from A's name, with multiplicity 0..1.
            ClassifierData fromClass = (ClassifierData) assoc.getType();
            ClassifierData toClass = assoc.getClassifier();
            String name = fromClass.newVariableName(toClass.getNameStatic());
            VariableData data = VariableData.createVariable(toClass, name, "0..1");
            data.setAccess(Modifier.PUBLIC);
            fromClass.addVariable(data);
            // Linking the new variable as the inverse is what makes the line bidirectional.
            assoc.setInverse(data);

            // getEndOf finds which end of the line now shows the new variable, so the user can
            // type its role name there.
            int endNo = symbol.getEndOf(data);
            diagram.startTyping(symbol.typeName(endNo));
            diagram.setStatus("Type role name.");
        }
    }

    /**
     * Multiplicity submenu for a selected association end. evaluate stores the end in assoc, and
     * menuAboutToShow fills the submenu from it each time it opens.
     */
    private class SetAssociationMultiplicity extends MenuForSubmenus {
        private VariableData assoc;

        public SetAssociationMultiplicity() {
            super("Multiplicity");
            // Disabled until evaluate finds a selected end.
            setEnabled(false);
        }

        public void evaluate() {
            assoc = null;
            Symbol selection = getSelectedSymbol();
            if (selection instanceof AssocSymbol) {
                AssocSymbol assocSymbol = (AssocSymbol) selection;
                Object selectedEnd = assocSymbol.getSelectedData();
                if (selectedEnd instanceof VariableData) {
                    log.debug("SetAssociationMultiplicity: selectedEnd=" + selectedEnd);
                    assoc = (VariableData) selectedEnd;
                }
            }
            // Enabled for any selected end, but the popup hides it when the end belongs to an
            // imported class.
            setPopupAction(assoc != null && assoc.getClassifier() != null && !assoc.getClassifier().isImported());
            setEnabled(assoc != null);
        }

        public void menuAboutToShow(IMenuManager menuManager) {
            log.debug("SetAssociationMultiplicity.menuAboutToShow");
            for (String mult : ALL_MULTIPLICITIES) {
                menuManager.add(new SetMultiplicity(assoc, mult));
            }
        }
    }

    /**
     * One submenu entry; run writes its multiplicity straight onto the association end, and a null
     * value is labelled "(none)".
     */
    private class SetMultiplicity extends Action {
        private VariableData assoc;
        private String mult;

        public SetMultiplicity(VariableData assoc, String mult) {
            super(mult != null ? mult : "(none)");
            this.assoc = assoc;
            this.mult = mult;
        }

        public void run() {
            log.debug("SetMultiplicity.run[assoc=" + assoc + ", mult=" + mult);
            assoc.setMultiplicity(mult);
        }
    }

    /**
     * Inverse Multiplicity submenu. It is offered in the popup only when the selected end has no
     * inverse variable, meaning the association is one-way.
     */
    private class SetAssociationInverseMultiplicity extends MenuForSubmenus {
        private VariableData assoc;

        public SetAssociationInverseMultiplicity() {
            super("Inverse Multiplicity");
            setEnabled(false);
        }

        public void evaluate() {
            assoc = null;
            Symbol selection = getSelectedSymbol();
            if (selection instanceof AssocSymbol) {
                AssocSymbol assocSymbol = (AssocSymbol) selection;
                Object selectedEnd = assocSymbol.getSelectedData();
                if (selectedEnd instanceof VariableData) {
                    assoc = (VariableData) selectedEnd;
                }
            }
            setPopupAction(assoc != null && assoc.getInverse() == null && assoc.getClassifier() != null &&
                  !assoc.getClassifier().isImported());
            setEnabled(assoc != null);
        }

        public void menuAboutToShow(IMenuManager menuManager) {
            log.debug("SetAssociationInverseMultiplicity.menuAboutToShow");
            for (String mult : ALL_MULTIPLICITIES) {
                menuManager.add(new SetInverseMultiplicity(assoc, mult));
            }
            // The extra null entry, labelled "(none)", lets the user clear the inverse
            // multiplicity.
            menuManager.add(new SetInverseMultiplicity(assoc, null));
        }
    }

    /**
     * One entry of the inverse submenu; run passes its value, possibly null, to
     * setInverseMultiplicity.
     */
    private class SetInverseMultiplicity extends Action {
        private VariableData assoc;
        private String mult;

        public SetInverseMultiplicity(VariableData assoc, String mult) {
            super(mult != null ? mult : "(none)");
            this.assoc = assoc;
            this.mult = mult;
        }

        public void run() {
            log.debug("SetInverseMultiplicity.run[assoc=" + assoc + ", mult=" + mult);
            assoc.setInverseMultiplicity(mult);
        }
    }

    /**
     * Adds a parameter line to a selected annotation tag.
     */
    private class NewTagParameter extends MyAction {

        public NewTagParameter() {
            super("New Parameter");
        }

        @Override
        public void evaluate() {
            Symbol symbol = getSelectedSymbol();
            Object data = getSelectedData();
            boolean enable = false;
            if (symbol instanceof TagSymbol) {
                // A plain comment tag takes no parameters; a selected parameter line counts as its
                // tag being selected.
                if (data instanceof Tag) {
                    enable = ((Tag)data).isAnnotation();
                } else if (data instanceof TagParameter) {
                    enable = true;
                }
            }
            setEnabled(enable);
            setPopupAction(enable);
        }

        @Override
        public void doAction() throws NameException {
            ClassDiagram diagram = getDiagram();
            // The cast relies on evaluate having enabled the action only for a selected tag
            // symbol.
            TagSymbol comment = (TagSymbol)diagram.getSelection();
            // Compartment 1 is the parameter compartment, the same one that GetSelectedTag skips
            // and DeleteTagParameter reads.
            diagram.startTyping(comment.typeNewLine(1));
        }

    }

    /**
     * Deletes the selected parameter line of a tag. evaluate stores the tag symbol in comment for
     * doAction.
     */
    private class DeleteTagParameter extends MyAction {
        private TagSymbol comment;

        public DeleteTagParameter() {
            super("Delete Tag Parameter");
        }

        @Override public void evaluate() {
            Symbol sym = getSelectedSymbol();
            comment = sym instanceof TagSymbol ? (TagSymbol) sym : null;
            if (comment == null) {
                setEnabled(false);
            } else {
                Tag tag = comment.getTag();
                int compNo = comment.getSelectedCompartment();
                int lineNo = comment.getSelectedLine();
                // Requires a line in compartment 1; a negative line number means no line is
                // selected there.
                setEnabled(tag != null && compNo == 1 && lineNo >= 0);
            }
        }

        @Override public void doAction() {
            int paramNo = comment.getSelectedLine();
            comment.deleteLine(1, paramNo);
        }

    }
    
    /**
     * Deletes a whole association line, which is selected with no particular end chosen. findData
     * stores both ends so doAction can tell one-way from two-way lines.
     */
    private class DeleteAssociation extends DeleteData {
        private Variable[] assocEnds = new Variable[2];
        
        public DeleteAssociation() {
            super(DELETE_ASSOC);
        }

        @Override
        public Data findData() {
            // Cleared first, so ends from an earlier selection cannot reach doAction.
            assocEnds[0] = null;
            assocEnds[1] = null;
            Symbol sym = getSelectedSymbol();
            if (!(sym instanceof AssocSymbol)) return null;
            AssocSymbol symbol = (AssocSymbol)sym;
            // A selected end belongs to "Delete Association End" instead.
            if ( symbol.getSelectedData() == null || symbol.getSelectedAssocEnd()!=null) return null;
            assocEnds[0] = symbol.getAssocEnd(0);
            assocEnds[1] = symbol.getAssocEnd(1);
            // The data returned for the base class is end 1 if present, else end 0; for a one-way
            // line this is its only end.
            if (assocEnds[1] != null)
                return assocEnds[1];
            else
                return assocEnds[0];
        }
        
        @Override
        public void doAction() {
            // With one end missing, the base DeleteData deletes the data findData returned.
            if ( assocEnds[0]==null || assocEnds[1]==null) {
                log.debug("DeleteAssociation doAction: Delete unidirectional association");
                super.doAction();
            }
            else {
                if (!confirmDelete()) return;
                log.debug("DeleteAssociation doAction: Delete bidirectional association");
                // Both ends are removed in one composite command, so a single undo restores the
                // whole two-way association.
                CompositeCommand command = new CompositeCommand("delete association", new Command[] {
                        AddOrRemoveData.removeCommand(assocEnds[0], "delete "+assocEnds[0].getName()),
                        AddOrRemoveData.removeCommand(assocEnds[1], "delete "+assocEnds[1].getName()) });
                UndoManager.getInstance().doCommand(command );
            }
        }
    }

    private class NewComment extends AbstractNewComment {
        /**
         * Action that adds a new Comment. The Action is only enabled when a
         * class, a method or a field is selected.
         */
        public NewComment() {
            super("New Comment");
        }

        /**
         * Attaches a new tag with the text "comment 1" to the selected class, member or
         * association end, then shows it beside its symbol and starts editing it.
         */
        public void doAction() throws NameException {
            TaggedElement data = (TaggedElement)getSelectedData();

            Tag tag = new Tag("comment 1");
            data.addTag(tag);
            // Checks that addTag made the selected element the tag's dynamic parent; this is only
            // run when assertions are enabled.
            assert tag.getDynamicParent()==data : "tag.parent != "+data;

            ClassDiagram diagram = getDiagram();

            Symbol symbol = getSelectedSymbol();
            TagSymbol comment = TagSymbol.create(tag, symbol);
            addCommentSymbolBeside(diagram, tag, comment, data, symbol);
            diagram.startTyping(comment.typeName());
        }
    }


    /**
     * Places a new tag symbol next to what it annotates. There are three cases: next to the right
     * end of an association line, next to a member's row in a class box, or next to the whole
     * symbol.
     */
    private void addCommentSymbolBeside(Diagram diagram, Tag tag, CommentSymbol comment, TaggedElement data, Symbol symbol) {
        if ( symbol instanceof AssocSymbol) {
            AssocSymbol line = (AssocSymbol)symbol;
            // For an association, the tag's superior is the end variable; getEndOf turns it into
            // the end number whose bounds anchor the comment.
            VariableData var = (VariableData)tag.getSuperior();
            int endNo = line.getEndOf(var);
            line.getEnd(endNo).getBounds();
            diagram.placeBeside(comment , line.getEndBounds(endNo), 1, 0);
            diagram.add(comment);
        }
        else if ( symbol instanceof ClassSymbol && data instanceof MemberInfo) {
            ClassSymbol classSymbol = (ClassSymbol)symbol;
            Point pos = classSymbol.getMemberLocation((MemberInfo)data);
            // getMemberLocation's point is shifted 20 pixels right, so a member at (100, 40) gets
            // its comment at (120, 40).
            pos.x += 20;
            comment.setLocation(pos);
            diagram.add(comment);
        }
        else {
            diagram.placeBeside(comment , symbol.getBounds(), 1, 0);
            // Comments on members are added normally; comments on a whole element go behind its
            // symbol through addBehind.
            if ( data instanceof MemberInfo)
                diagram.add(comment);
            else
                diagram.addBehind(comment, symbol);
        }
    }


    /**
     * Like NewComment, but the tag's content comes from the code factory for the stereotype of the
     * owning classifier.
     */
    private class NewTag extends AbstractNewComment {
        /**
         * Action that adds a new Tag. The Action is only enabled when a class,
         * a method or a field is selected.
         */
        public NewTag() {
            super("New Tag");
        }

        public void doAction() throws NameException {
            Tag tag = null;
            TaggedElement data = (TaggedElement)getSelectedData();

            // Classes get newClassTag, and association ends or attributes get newVariableTag using
            // their owner's stereotype.
            if ( data instanceof ClassifierData ) {
                ClassifierData cl = (ClassifierData)data;
                CodeFactory codeFactory = cl.getProject().getCodeFactory(cl.getStereotype());
                tag = codeFactory.newClassTag(cl);
            }
            if ( data instanceof VariableData ) {
                VariableData var = (VariableData)data;
                Classifier cl = var.getClassifier();
                CodeFactory codeFactory = cl.getProject().getCodeFactory(cl.getStereotype());
                tag = codeFactory.newVariableTag(var);
            }
            // Operations, or a factory that returns null, fall back to a generic "@tag".
            if ( tag==null )
                tag = new Tag("@tag");

            data.addTag(tag);
            assert tag.getDynamicParent()==data : "tag.parent != "+data;

            ClassDiagram diagram = getDiagram();
            Symbol symbol = getSelectedSymbol();
            TagSymbol comment = TagSymbol.create(tag, symbol);
            addCommentSymbolBeside(diagram, tag, comment, data, symbol);
            diagram.startTyping(comment.typeName());
        }
    }


    /**
     * Shared evaluate for NewComment and NewTag: enabled when a class box has its classifier or a
     * member selected, or an association line has an end variable selected.
     */
    private abstract class AbstractNewComment extends MyAction {
        AbstractNewComment(String name) {
            super(name);
        }

        public void evaluate() {
            Symbol symbol = getSelectedSymbol();
            Object data = getSelectedData();
            boolean enable = false;
            Classifier cl = null;
            if ( symbol instanceof ClassSymbol ) {
                if ( data instanceof ClassifierData ) {
                    enable = true;
                    cl = (ClassifierData)data;
                } else if (data instanceof MemberData) {
                    enable = true;
                    cl = ((MemberData)data).getClassifier();
                }
            } else if ( symbol instanceof AssocSymbol ) {
                if ( data instanceof VariableData ) {
                    enable = true;
                    cl = ((VariableData)data).getClassifier();
                }
            }
            log.debug("evaluate: symbol="+symbol+", data= "+data+"/enabled="+enable);
            setEnabled(enable);

            // Disable popup for imported classes
            setPopupAction(cl!=null && !cl.isImported());
        }
    }


    /**
     * Toggles the display of an association's tag symbols; the checked state mirrors whether any
     * are currently shown.
     */
    private class ShowTags extends MyAction {

        public ShowTags() {
            super("Show Tags");
        }

        public void evaluate() {
            boolean popup = false;
            boolean enabled = false;
            boolean checked = false;
            ClassDiagram diagram = getDiagram();
            Symbol symbol = getSelectedSymbol();
            if ( symbol instanceof AssocSymbol) {
                AssocSymbol assocSymbol = (AssocSymbol)symbol;
                popup = diagram.isReady();
                // Associations without tags leave the action disabled; the popup still appears
                // when the diagram is ready.
                if ( assocSymbol.hasTags()) {
                    enabled = true;
                    List<CommentSymbol> comments = diagram.findComments(symbol);
                    checked = (comments.size() > 0);
                }
            }
            setPopupAction(popup);
            setEnabled(enabled);
            setChecked(checked);
        }

        public void doAction() {
            ClassDiagram diagram = getDiagram();
            Symbol symbol = getSelectedSymbol();
            List<CommentSymbol> comments = diagram.findComments(symbol);
            // Shown comments are hidden; otherwise the association's tags are drawn. This makes
            // each call flip the state that evaluate reports.
            if (comments.size() > 0) {
                diagram.hideAll(comments);
            } else {
                // Only association symbols get showAssocTags; for any other selection this branch
                // only repaints.
                if ( symbol instanceof AssocSymbol)
                    diagram.showAssocTags((AssocSymbol)symbol);
                diagram.repaint();
            }
        }

    }

    @SuppressWarnings("unused")
    private class ShowTagsForSelectedElement extends DerivedValue {
        private TaggedElement currentData = null;
        private List<TagSymbol> currentComments = null;

        public ShowTagsForSelectedElement() {
            super(ClassDiagramActions.this, "ShowTagsForSelectedElement");
            start();
        }
        @Override
        protected void evaluate() {
            ClassDiagram diagram = getDiagram();
            ClassSymbol classSymbol = getSelectedClassSymbol();
            Object o = null;
            if ( classSymbol != null ) {
                ClassifierData cl = (ClassifierData)classSymbol.getClassifier();
                MemberInfo member = classSymbol.getSelection();
                if (member != null) o = member;
                else o = cl;
            }
            if (o != null && o != currentData) {
                if ( currentComments != null )
                    diagram.hideAll(currentComments);
                currentComments = diagram.showTags(classSymbol, new TaggedElement[]{(TaggedElement)o});
                currentData = (TaggedElement)o;
            }
        }
    }

    /**
     * Delegates to diagram.drawExtends, which handles choosing the superclass.
     */
    private class Extend extends MyAction {

        public Extend() {
            super(SET_SUPERCLASS, "icons/extend.gif", "Set the superclass of a class");
        }

        public void doAction() {
            ClassDiagram diagram = getDiagram();
            diagram.drawExtends();
        }
    }

    /**
     * Stereotype submenu for the selected class, operation, attribute or association end.
     */
    private class SetStereotype extends MenuForSubmenus {
        private List<ClassStereotype> classStereotypes;
        private List<OperationStereotype> operationStereotypes;
        private List<VariableStereotype> variableStereotypes;

        private ClassifierData selectedClass;
        private OperationData selectedOperation;
        private VariableData selectedAttribute;
        private VariableData selectedAssoc;

        public SetStereotype() {
            super("Stereotype");
            setPopupAction(true);

            classStereotypes = ClassStereotype.getClassStereotypes();
            Collections.sort(classStereotypes);
            // Each list is sorted and then given a null first entry, so "no stereotype" heads
            // every submenu.
            classStereotypes.add(0, null);

            operationStereotypes = OperationStereotype.getOperationStereotypes();
            Collections.sort(operationStereotypes);
            operationStereotypes.add(0, null);
            
            variableStereotypes = VariableStereotype.getVariableStereotypes();
            Collections.sort(variableStereotypes);
            variableStereotypes.add(0, null);
        }

        /**
         * Sorts the selection into exactly one of the selected fields, which menuAboutToShow then
         * reads.
         */
        public void evaluate() {
            selectedAttribute = null;
            selectedAssoc = null;
            selectedOperation = null;
            ClassDiagram diagram = getDiagram();
            selectedClass = getSelectedClass();
            // These flags come from the owning class before selectedClass is cleared, so members
            // of imported classes or of interfaces also get no menu.
            boolean imported = (selectedClass!=null && selectedClass.isImported());
            boolean iface = (selectedClass!=null && selectedClass.isInterface());
            MemberData member = getSelectedMember();
            // A selected member clears the class, so only the member's stereotypes are offered.
            if ( member!=null )
                selectedClass = null;
            if ( member instanceof OperationData )
                selectedOperation = (OperationData)member;
            if ( member instanceof VariableData) {
                VariableData var = (VariableData) member;
                // Variables whose type is an attribute type count as attributes; any other
                // variable is treated as an association end.
                if ( var.isAttributeType())
                    selectedAttribute = var;
                else
                    selectedAssoc = var;
            }
            log.debug("SetStereotype.evaluate: class=" + selectedClass + ", member=" + member);
            setVisible(!imported && !iface &&
                            (selectedClass != null || selectedOperation != null || //
                            selectedAttribute != null || selectedAssoc!=null));
            // The action is enabled only if it is visible and the diagram exists and is ready.
            setEnabled(isVisible() && diagram != null && diagram.isReady());
        }

        public void menuAboutToShow(IMenuManager menuManager) {
            log.debug("SetStereotype.menuAboutToShow[class=" + selectedClass +
                ", operation=" + selectedOperation + "]");
            // Checked in order: attribute, association end, operation, class. Attributes and
            // association ends share the same variable stereotype list.
            if ( selectedAttribute!=null) {
                for (VariableStereotype stereotype : variableStereotypes) {
                    menuManager.add(new SelectVariableStereotype(selectedAttribute, stereotype));
                }
            }
            else if ( selectedAssoc!=null) {
                for (VariableStereotype stereotype : variableStereotypes) {
                    menuManager.add(new SelectVariableStereotype(selectedAssoc, stereotype));
                }
            }
            else if ( selectedOperation!=null) {
                for (OperationStereotype stereotype : operationStereotypes) {
                    menuManager.add(new SelectOperationStereotype(selectedOperation, stereotype));
                }
            }
            else if ( selectedClass != null) {
                for (ClassStereotype stereotype : classStereotypes) {
                    // Sketch stereotypes are left out of the class menu; the null "none" entry
                    // passes this check.
                    if (stereotype != null && stereotype.isSketch()) /* skip */
                        continue;
                    menuManager.add(new SelectClassStereotype(selectedClass, stereotype));
                }
            }
        }
    }

    /**
     * Submenu listing the selected class's associations so their target classes can be drawn; it
     * is not offered for interfaces.
     */
    private class ShowAssociatedClasses extends MenuForSubmenus {

        public ShowAssociatedClasses() {
            super("Show Association");
        }

        public void evaluate() {
            ClassifierData cl = getSelectedClass();
            boolean enable = (getSelectedClassSymbol() != null && //
                            cl != null && !cl.isInterface());
            setEnabled(enable);
            setPopupAction(enable);
        }

        public void menuAboutToShow(IMenuManager menuManager) {
            ClassDiagram diagram = getDiagram();
            ClassSymbol symbol = getSelectedClassSymbol();
            ClassifierData cl  = getSelectedClass();
            ArrayList<Variable> allAssociations = new ArrayList<Variable>();
            // The entries are rebuilt from the class's current variables each time the submenu
            // opens.
            for (Variable var : cl.getVariables()) {
                // only associations to classifiers, not attributes
                if (var.getType() instanceof Classifier && !var.isAttributeType()) {
                    menuManager.add(new ShowAssociatedClass(diagram, symbol, var));
                    allAssociations.add(var);
                }
            }
            // "All" is added only when there is at least one association, after a separator, and
            // draws every target at once.
            if (allAssociations.size() > 0) {
                menuManager.add(new Separator());
                menuManager.add(new ShowAssociatedClass("All", diagram, symbol, allAssociations));
            }
        }
    }

    /**
     * Draws the classes at the far end of one association, or of a list of them, labelled "name :
     * type" for a single association.
     */
    private class ShowAssociatedClass extends MyAction {
        private ClassDiagram diagram;
        private Variable[] associations;

        public ShowAssociatedClass(ClassDiagram diagram, ClassSymbol symbol, Variable assoc) {
            super(assoc.getNameStatic() + " : " + assoc.getTypeName());
            this.diagram = diagram;
            this.associations = new Variable[]{ assoc };     
        }
        
        public ShowAssociatedClass(String text, ClassDiagram diagram, ClassSymbol symbol, List<Variable> associations) {
            super(text);
            this.diagram = diagram;
            // Copies the list into an array, so later changes to the caller's list do not affect
            // this entry.
            this.associations = associations.toArray(new Variable[associations.size()]);
        }
        
        public void doAction() {
            // Variables whose type is not a Classifier are skipped; the diagram repaints once
            // after all are drawn.
            for(Variable assoc : associations) {
                TypeRef type = assoc.getType();
                if (type instanceof Classifier) {
                    System.out.println("ClassDiagramActions.ShowAssociatedClass: type=" + type);   
                    diagram.drawClassAndAssociations((Classifier)type);
                }
            }
            diagram.repaint();
        }
    }
}
