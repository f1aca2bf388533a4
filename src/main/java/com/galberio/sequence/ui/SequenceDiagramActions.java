/*
 * Builds the editor and popup actions of a sequence diagram editor. These cover creating life
 * lines (class instances, free objects, actors), drawing the three kinds of message, setting a
 * class stereotype, opening the Java editor, cancelling a line draw and removing symbols. The
 * constructor registers them between "New" and "Delete" separators. In each action, evaluate uses
 * the current diagram and selected symbol to decide whether the action is offered in the popup,
 * and doAction then works on the diagram from getDiagram. Life-line actions share their placement
 * logic, and removal keeps the links between a call message and its return message consistent.
 */
package com.galberio.sequence.ui;

import com.galberio.actions.HideSymbolAction;
import com.galberio.actions.MenuForSubmenus;
import com.galberio.actions.MyAction;
import com.galberio.classesui.OpenJavaEditor;
import com.galberio.classesui.SelectClassStereotype;
import com.galberio.core.ClassStereotype;
import com.galberio.core.Classifier;
import com.galberio.core.ClassifierData;
import com.galberio.graphics.LineStyle;
import com.galberio.graphics.Symbol;
import com.galberio.sequence.AbstractLifeLineSymbol;
import com.galberio.sequence.ActorLifeLineSymbol;
import com.galberio.sequence.LifeLineSymbol;
import com.galberio.sequence.MessageType;
import com.galberio.sequence.SequenceDiagram;
import com.galberio.sequence.SequenceMessageSymbol;
import com.galberio.ui.EditorActions;
import com.galberio.ui.SelectData;
import com.galberio.ui.SelectDesignedData;
import com.galberio.util.NamedObjects;

import java.awt.Point;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.IMenuManager;

public class SequenceDiagramActions extends EditorActions<SequenceDiagram> {

    private static final Logger log = Logger.getLogger(SequenceDiagramActions.class);

    public SequenceDiagramActions() {
        addSeparator("New");
        addAction(new NewClassInstance());
        addAction(new NewObject());
        addAction(new NewActor());
        // The same action class is registered three times, once for each MessageType, each with
        // its own label and icon.
        addAction(new NewMessage(MessageType.message, "New Message", "icons/message.gif", "Draw a message"));
        addAction(new NewMessage(MessageType.create, "New Create Message", "icons/createMessage.gif", "Create an object"));
        addAction(new NewMessage(MessageType.destroy, "New Destroy Message", "icons/destroyMessage.gif", "Destroy an object"));
        // The stereotype entry is a submenu whose items are built each time it is about to show.
        addMenuForSubmenus(new SetClassStereotype());
        addAction(new OpenJavaEditor(true));
        addAction(new CancelDrawLine());
        addSeparator("Delete");
        addAction(new RemoveSymbol());
    }

    /**
     * Base for the three life-line actions. Each one is offered in the popup only when the diagram
     * is ready and no symbol is selected.
     */
    private abstract class NewLifeLine extends MyAction {
        public NewLifeLine(String text, String imageFile, String toolTip) {
            super(text, imageFile, toolTip);
            setPopupAction(true);
        }

        @Override
        public void evaluate() {
            // The action stays enabled at all times; whether it shows in the popup is governed
            // only by setPopupAction.
            setEnabled(true);
            SequenceDiagram diagram = getDiagram();
            setPopupAction(diagram != null && diagram.isReady() && getSelectedSymbol() == null);
        }

        /**
         * Places a new life line and starts name entry. From the popup at a known click point, the
         * symbol keeps the click's x and gets a fixed y for its kind: 31 for actors, 15 for other
         * life lines. Any other symbol kind keeps its own location. Without a popup click point,
         * the diagram chooses the place itself.
         */
        protected void drawSymbol(AbstractLifeLineSymbol symbol) {
            SequenceDiagram diagram = getDiagram();
            Point pos = diagram.getClickLocation();
            if (isPopupAction() && pos != null) {
                if (symbol instanceof ActorLifeLineSymbol)
                    symbol.setLocation(pos.x, 31);
                else if (symbol instanceof LifeLineSymbol)
                    symbol.setLocation(pos.x, 15);
            } else {
                diagram.place(symbol);
            }

            diagram.add(symbol);
            diagram.repaint();
            // After the add and repaint, the diagram enters text entry with the symbol's typeName,
            // so the user can rename the new life line at once.
            diagram.startTyping(symbol.typeName());
        }
    }

    private class NewClassInstance extends NewLifeLine {
        public NewClassInstance() {
            super("New Class Instance", "icons/sequenceClassInstance.gif", "Create a new instance of a class");
        }

        @Override
        public void doAction() {
            // The class chooser comes from NamedObjects under the name "SelectDesignedData". A
            // null class means nothing was chosen, and no symbol is added.
            SelectData input = NamedObjects.getInstance().create("SelectDesignedData", SelectDesignedData.class);
            Classifier cl = input.selectClass(getName(), getDiagram().getProject());
            if (cl == null)
                return;

            // Each new instance starts with the same default name, which the user edits through
            // the startTyping that follows in drawSymbol.
            String objectName = "object1";

            LifeLineSymbol symbol = new LifeLineSymbol(cl, objectName);
            drawSymbol(symbol);
        }
    }

    private class NewObject extends NewLifeLine {
        public NewObject() {
            super("New Object", "icons/sequenceObject.gif", "Create a new object not connected to a class");
        }

        @Override
        public void doAction() {
            String objectName = "object1";
            LifeLineSymbol symbol = new LifeLineSymbol(objectName);
            drawSymbol(symbol);
        }
    }

    private class NewActor extends NewLifeLine {
        public NewActor() {
            super("New Actor", "icons/sequenceActor.gif", "Create a new actor");
        }

        @Override
        public void doAction() {
            String objectName = "actor1";
            ActorLifeLineSymbol symbol = new ActorLifeLineSymbol(objectName);
            drawSymbol(symbol);
        }
    }

    /**
     * Carries one MessageType; doAction passes that type to the diagram, which performs the
     * interactive drawing.
     */
    private class NewMessage extends MyAction {
        private MessageType type;

        public NewMessage(MessageType type, String text, String imageFile, String toolTipText) {
            super(text, imageFile, toolTipText);
            this.type = type;
        }

        @Override
        public void evaluate() {
            setEnabled(true);
            SequenceDiagram diagram = getDiagram();
            Symbol selection = getSelectedSymbol();

            // Uses the same popup rule as the life-line actions: the diagram is ready and nothing
            // is selected.
            setPopupAction(diagram != null && diagram.isReady() && selection == null);
        }

        @Override
        public void doAction() {
            SequenceDiagram diagram = getDiagram();
            diagram.drawMessage(type);
        }
    }

    @SuppressWarnings("unused")
    private class NewReturnMessage extends MyAction {
        private SequenceMessageSymbol selectedMessage;

        public NewReturnMessage() {
            super("New Return Message", "icons/returnMessage.gif", "Return a value");
        }

        @Override
        public void evaluate() {
            setEnabled(true);
            SequenceDiagram diagram = getDiagram();
            Symbol selection = getSelectedSymbol();
            boolean popup = false;

            selectedMessage = null;
            if (diagram != null && diagram.isReady() && selection instanceof SequenceMessageSymbol) {
                selectedMessage = (SequenceMessageSymbol) selection;
                if (selectedMessage.getType() == MessageType.message && selectedMessage.getReturnMessage() == null) {
                    popup = true;
                }
            }
            setPopupAction(popup);
        }

        @Override
        public void doAction() {
            SequenceDiagram diagram = getDiagram();
            SequenceMessageSymbol message = new SequenceMessageSymbol(MessageType.returns,
                    selectedMessage.getTarget(), selectedMessage.getSource(), "return");
            selectedMessage.setReturnMessage(message);
            message.setCaller(selectedMessage);
            message.setY(selectedMessage.getY() + 30);
            diagram.add(message);
            message.setStyle(LineStyle.STRAIGHT);
            diagram.select(message);
            diagram.repaint();
            diagram.startTyping(message.typeMessage());
        }
    }

    /**
     * Submenu that lists class stereotypes for the designed class behind a selected life line.
     */
    private class SetClassStereotype extends MenuForSubmenus {

        private final List<ClassStereotype> classStereotypes = ClassStereotype.getClassStereotypes();
        private ClassifierData selectedClass;

        public SetClassStereotype() {
            super("Class Stereotype");
            Collections.sort(classStereotypes);
            // After sorting, a null entry is put first. menuAboutToShow always keeps it and passes
            // it to SelectClassStereotype like any other stereotype.
            classStereotypes.add(0, null);
        }

        @Override
        public void evaluate() {
            // selectedClass is reset on every evaluation. It is set only for a life line whose
            // classifier is a ClassifierData of designed code, and any other selection hides the
            // submenu.
            selectedClass = null;
            SequenceDiagram diagram = getDiagram();
            Symbol symbol = getSelectedSymbol();
            if (symbol instanceof LifeLineSymbol) {
                Classifier cl = ((LifeLineSymbol) symbol).getClassifier();
                if (cl instanceof ClassifierData && cl.isDesignedCode()) {
                    selectedClass = (ClassifierData) cl;
                }
            }

            setPopupAction(selectedClass != null);
            setEnabled(true);
        }

        public void menuAboutToShow(IMenuManager menuManager) {
            log.debug("SetClassStereotype.menuAboutToShow[class=" + selectedClass + "]");
            for (ClassStereotype stereotype : classStereotypes) {
                // Sketch stereotypes are left out of the menu; the leading null entry is never
                // filtered.
                if (stereotype == null || !stereotype.isSketch()) {
                    menuManager.add(new SelectClassStereotype(selectedClass, stereotype));
                }
            }
        }
    }

    private class RemoveSymbol extends HideSymbolAction {

        @Override
        public boolean canHide(Symbol sym) {
            if (sym instanceof AbstractLifeLineSymbol)
                return true;
            if (sym instanceof SequenceMessageSymbol) {
                if (sym != getDiagram().getDraggedSymbol()) {
                    return true;
                }
                return false;
            }
            return false;
        }

        public RemoveSymbol() {
        }

        /**
         * Before the base class removes the selected message, its partner link is handled. A call
         * message removes its return message from the diagram as well. A return message instead
         * clears the return link on its caller, so the caller is not left pointing at a removed
         * symbol.
         */
        @Override
        public void doAction() {
            SequenceDiagram diagram = (SequenceDiagram) context.getDiagram();
            Symbol symbol = context.getSelectedSymbol();
            if (symbol instanceof SequenceMessageSymbol) {
                SequenceMessageSymbol message = (SequenceMessageSymbol) symbol;

                if (message.getReturnMessage() != null) {
                    diagram.remove(message.getReturnMessage());
                } else if (message.getCaller() != null) {
                    message.getCaller().setReturnMessage(null);
                }
            }
            super.doAction();
        }
    }

}
