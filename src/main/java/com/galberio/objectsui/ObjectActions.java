/*
 * Supplies the menu and toolbar actions of an object diagram editor. These actions create objects,
 * create an object already linked to a selected one, delete objects, set and remove links, set
 * attributes and show or hide attributes. Most actions recompute their enabled and popup state
 * from the current selection in evaluate() or update(), and doAction() then relies on the fields
 * captured there. All three creation paths go through the shared createObject helper. That helper
 * picks a constructor, derives a lower-camel base name for the object and asks the diagram to
 * create it.
 */
package com.galberio.objectsui;

import com.galberio.actions.MenuForSubmenus;
import com.galberio.actions.MyAction;
import com.galberio.commons.ui.dialogs.Dialogs;
import com.galberio.commons.ui.dialogs.UIDialogs;
import com.galberio.core.ClassStereotype;
import com.galberio.core.Classifier;
import com.galberio.core.DesignedObjects;
import com.galberio.core.DesignedPackage;
import com.galberio.core.ObjectInfo;
import com.galberio.core.ObjectRef;
import com.galberio.core.Operation;
import com.galberio.core.Project;
import com.galberio.core.TypeRef;
import com.galberio.core.Value;
import com.galberio.core.Variable;
import com.galberio.core.VariableData;
import com.galberio.core.statements.CreateObject;
import com.galberio.core.statements.SetAttribute;
import com.galberio.core.statements.SetLink;
import com.galberio.graphics.Symbol;
import com.galberio.objects.LinkSymbol;
import com.galberio.objects.ObjectDiagram;
import com.galberio.objects.ObjectSymbol;
import com.galberio.ui.EditorActions;
import com.galberio.ui.SelectData;
import com.galberio.ui.SelectDesignedData;
import com.galberio.util.NamedObjects;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.Separator;

/**
 * Editor actions for object diagrams. The inner actions read the current selection and work on
 * getDiagramStatic().
 */
public class ObjectActions<T extends ObjectDiagram> extends EditorActions<T> {

	public static final String DISPLAY_JAVA_CLASS= "Display Java Class";
	/**
	 * Key under which NamedObjects creates the SelectData implementation for designed classes;
	 * used by the generic create action and by both submenu entries.
	 */
	public static final String SELECT_DESIGNED_DATA= "SelectDesignedData";
	public static final String SELECT_JAVA_DATA= "SelectJavaData";
	/**
	 * Serves both as the action label and as the title of the confirmation dialog.
	 */
	public static final String DELETE_OBJECT= "Delete Object";

	/**
	 * Base for actions that cache the selection. evaluate() stores the selected symbol, the same
	 * symbol typed as ObjectSymbol when it is one (otherwise null), and the selected data, then
	 * calls update(). Subclasses therefore decide enablement in update() from these fields and use
	 * the same fields in doAction().
	 */
	protected abstract class DiagramAction extends MyAction {
		protected Symbol selectedSymbol= null;
		protected ObjectSymbol selectedObjectSymbol= null;
		protected Object selectedData= null;

		public DiagramAction(String text) {
			super(text);
		}
		public DiagramAction(String text, String imageFile, String toolTipText) {
			super(text, imageFile, toolTipText);
		}

		public void evaluate() {
			selectedSymbol= getSelectedSymbol();
			selectedObjectSymbol= selectedSymbol instanceof ObjectSymbol ? (ObjectSymbol)selectedSymbol : null;
			selectedData= getSelectedData();
			update();
		}
	}

	/**
	 * Builds the generic create action that lets the user pick any class through
	 * SelectDesignedData; it is also added as the last entry of the New submenu.
	 */
	protected CreateObjectAction createDesignedObject() {
		CreateObjectAction action= new CreateObjectAction("&New Object...", SELECT_DESIGNED_DATA, SelectDesignedData.class);
		action.initButton("icons/createObject.gif", "Create a new object");
		return action;
	}

	public class CreateObjectAction extends DiagramAction {
		/**
		 * When true the action is offered in the popup menu and the new object is placed at the
		 * diagram's click location; when false the location stays null.
		 */
		private boolean popupMenu= true;
		private String selectDataId;
		private Class<? extends SelectData> selectDataClass;

		public CreateObjectAction(String label, String selectDataId, Class<? extends SelectData> selectDataClass) {
			super(label);
			this.selectDataId= selectDataId;
			this.selectDataClass= selectDataClass;
		}
		public void setPopupMenu(boolean b) {
			popupMenu= b;
		}
		@Override
		public void update() {
			// Creation is offered only when no symbol is selected, i.e. the click was on empty
			// canvas.
			boolean enable= selectedSymbol == null;
			setPopupAction(popupMenu && enable);
			ObjectDiagram dia= getDiagramStatic();
			setEnabled(dia != null && dia.isReady() && enable);
		}
		/**
		 * Asks first for a project and then for a class in that project; if either dialog returns
		 * null, nothing is created.
		 */
		public void doAction() {
			T diagram= getDiagram();
			SelectData input= NamedObjects.getInstance().create(selectDataId, selectDataClass);
			Project project= selectProject();
			if(project == null) return;
			Classifier cl= input.selectClass("New Object", project);
			if(cl == null) return;
			Point location= null;
			if(popupMenu) location= diagram.getClickLocation();
			createObject(cl, location, input);
		}
		/**
		 * The project of the diagram's package is passed as the starting choice. A separate
		 * SelectData instance is created for this dialog.
		 */
		private Project selectProject() {
			DesignedPackage pack= getDiagramStatic().getPackage();
			Project from= pack.getProject();
			SelectData input= NamedObjects.getInstance().create(selectDataId, selectDataClass);
			return input.selectProject(getName(), "Select the project that contains the class to create", from);
		}
	}

	/** Select a class for which an object shall be constructed. */
	protected class CreateObjectMenu extends MenuForSubmenus {
		/**
		 * Object symbol selected at evaluation time. When it is null the submenu lists the
		 * package's classes; otherwise it lists the associations of this object's class.
		 */
		private ObjectSymbol selectedObject;

		public CreateObjectMenu() {
			super("New");
		}

		/**
		 * Enabled for an empty selection or for an object symbol; any other kind of selected
		 * symbol disables the menu and hides it from the popup.
		 */
		public void evaluate() {
			selectedObject= null;
			boolean enable= false;
			Symbol s= getSelectedSymbol();
			if(s == null) {
				enable= true;
			} else if(s instanceof ObjectSymbol) {
				selectedObject= (ObjectSymbol)s;
				enable= true;
			}
			setEnabled(enable);
			setPopupAction(enable);
		}

		@Override
		public void menuAboutToShow(IMenuManager manager) {
			// The entries are rebuilt every time the submenu is about to be shown, so they follow
			// the current package contents and selection.
			T diagram= getDiagram();
			if(selectedObject == null) {
				// Create top level object
				DesignedPackage pack= diagram.getPackage();
				// Interfaces are skipped, and so are classes whose stereotype is marked as sketch
				// or test class; each remaining class gets its own entry.
				for(Classifier c : pack.getClassifiers()) {
					if(c.isInterface()) continue;
					ClassStereotype stereotype= (ClassStereotype)c.getStereotype();
					if(stereotype != null && (stereotype.isSketch() || stereotype.isTestClass())) continue;
					manager.add(new CreateObjectOfClass(diagram, c));
				}
				manager.add(new Separator());
				manager.add(createDesignedObject());
			} else {
				// Create associated object
				ObjectInfo object= selectedObject.getObjectInfo();
				Classifier objectClass= (Classifier)object.getType();
				// Only variables whose type is not an attribute type and whose relation type is
				// not metadata become entries. For example, a variable owner of type Person gives
				// the entry "owner : Person".
				for(Variable var : objectClass.getVariables()) {
					TypeRef varType= var.getType();
					Variable.RelationType relationType= var.getRelationType();
					if(!varType.isAttributeType() && !relationType.isMetaData()) {
						manager.add(new CreateObjectAndLink(diagram, selectedObject, var));
					}
				}
			}
		}
	}

	/**
	 * Menu entry that instantiates one fixed class. It is always a popup action, so doAction
	 * places the object at the click location.
	 */
	private class CreateObjectOfClass extends MyAction {
		private T diagram;
		private Classifier c;

		public CreateObjectOfClass(T diagram, Classifier c) {
			super(c.getNameStatic());
			setPopupAction(true);
			this.diagram= diagram;
			this.c= c;
		}

		public void doAction() {
			Point location= null;
			if(isPopupAction()) location= diagram.getClickLocation();
			SelectData input= NamedObjects.getInstance().create(SELECT_DESIGNED_DATA, SelectDesignedData.class);
			createObject(c, location, input);
		}
	}

	/**
	 * Menu entry that creates an object of the variable's type and then adds a SetLink from the
	 * selected object to it through that variable.
	 */
	private class CreateObjectAndLink extends MyAction {
		private T diagram;
		private ObjectSymbol selectedObject;
		private Variable var;

		public CreateObjectAndLink(T diagram, ObjectSymbol selectedObject, Variable var) {
			super(var.getNameStatic() + " : " + var.getTypeName());
			this.diagram= diagram;
			this.selectedObject= selectedObject;
			this.var= var;

			// For a single-valued variable whose current value is an object that already exists in
			// the model, the entry is disabled so that no second link is offered.
			if(var.isSingle()) {
				DesignedObjects model= diagram.getModel();
				Value value= selectedObject.getObjectInfo().getValue(var.getNameStatic());
				if(value != null && model != null && model.objectExists(value)) {
					diagram.getModel().getObjects().contains(value);
					setEnabled(false);
				}
			}
		}

		public void doAction() {
			// No location is passed for the linked object.
			Point location= null;
			SelectData input= NamedObjects.getInstance().create(SELECT_DESIGNED_DATA, SelectDesignedData.class);
			Classifier c= (Classifier)var.getType();
			CreateObject createdObject= createObject(c, location, input);
			// Null means the constructor choice was cancelled; in that case no link is added
			// either.
			if(createdObject == null) return;
			SetLink set= SetLink.createSetLink(selectedObject.getObjectRef(), var, createdObject.getCreatedObject());
			diagram.addSetLink(set, null);
		}
	}

	/**
	 * Chooses the constructor. With exactly one it is used directly, with several the user picks
	 * one (cancel returns null), and with none the constructor stays null and is passed on that
	 * way. The base name is the class name with a lowercase first letter, e.g. class Order gives
	 * "order". It goes to the model's newObjectName when a model exists, otherwise to the
	 * diagram's newName.
	 */
	private CreateObject createObject(Classifier cl, Point location, SelectData input) {
		Operation constructor= null;
		Operation[] constructors= cl.getConstructors();
		if(constructors.length == 1) {
			constructor= constructors[0];
			assert constructor.isConstructor() : "not a constructor";
		} else if(constructors.length > 1) {
			constructor= (Operation)input.selectData("New Object", "Select constructor", constructors);
			if(constructor == null) return null;
			assert constructor.isConstructor() : "not a constructor";
		}

		ObjectDiagram diagram= getDiagramStatic();
		DesignedObjects model= diagram.getModel();
		String baseName= cl.getNameStatic();
		baseName= Character.toLowerCase(baseName.charAt(0)) + (baseName.length() > 0 ? baseName.substring(1) : "");
		String objectName;
		if(model != null) {
			objectName= model.newObjectName(baseName);
		} else {
			objectName= diagram.newName(baseName);
		}

		return diagram.createObject(cl, constructor, objectName, location);
	}

	/**
	 * Deletes the selected object after confirmation; it is enabled only for an object symbol
	 * while the diagram is ready.
	 */
	public class DeleteObjectAction extends DiagramAction {
		private ObjectRef selectedObject;

		public DeleteObjectAction() {
			super(DELETE_OBJECT);
		}
		@Override
		public void update() {
			// Cleared on every update, so a reference from an earlier selection cannot survive
			// into doAction.
			selectedObject= null;
			if(selectedSymbol instanceof ObjectSymbol) {
				ObjectSymbol object= (ObjectSymbol)selectedSymbol;
				selectedObject= object.getObjectRef();
			}
			setPopupAction(selectedObject != null);
			setEnabled(selectedObject != null && getDiagramStatic().isReady());
		}
		public void doAction() {
			Dialogs dialogs= NamedObjects.getInstance()
					.create(Dialogs.class, UIDialogs.class);
			// The object is removed only if the user confirms.
			if(!dialogs.confirm(DELETE_OBJECT, "Do you really want to delete this object?")) return;
			getDiagramStatic().removeObject(selectedObject);
		}
	}

	/** Action for drawing a link from one object to another. */
	protected class SetLinkAction extends DiagramAction {

		public SetLinkAction() {
			super("Set &Link", "icons/setLink.gif", "Set a link to an object");
		}

		@Override
		public void doAction() {
			getDiagramStatic().drawLinkSet();
		}
		@Override
		public void update() {
			ObjectDiagram dia= getDiagramStatic();
			setEnabled(dia != null && dia.isReady());
		}
	}

	/**
	 * Derives from MyAction rather than DiagramAction and caches the selected symbol only when it
	 * is a LinkSymbol.
	 */
	protected class RemoveLinkAction extends MyAction {

		private LinkSymbol selectedLink= null;

		public RemoveLinkAction() {
			super("Remove Link");
		}
		public void evaluate() {
			Symbol value= getSelectedSymbol();
			selectedLink= value instanceof LinkSymbol ? (LinkSymbol)value : null;
			update();
		}
		@Override
		public void update() {
			setEnabled(selectedLink != null && getDiagramStatic().isReady());
			setPopupAction(selectedLink != null);
		}
		public void doAction() throws Exception {
			getDiagramStatic().removeLink(selectedLink);
		}
	}

	/**
	 * Lets the user pick one association of a class type. A non-class type sets an error status,
	 * and a class with no variable that canIterate shows an error dialog; both cases return null.
	 * Candidates come from getAllVariables and are labelled by their getter method names. The
	 * chosen entry, cast to VariableData, is returned, or null on cancel.
	 */
	protected Variable selectAssociation(TypeRef type) throws JavaModelException {
		if(!(type instanceof Classifier)) {
			getDiagramStatic().setErrorStatus("Type " + type.getName() + " is not a known class.");
			return null;
		}
		Classifier cl= (Classifier)type;
		Variable[] allAssociations= cl.getAllVariables();

		// Create list of association to select between
		ArrayList<Variable> associations= new ArrayList<Variable>();
		for(int i= 0; i < allAssociations.length; i++) {
			Variable var= allAssociations[i];
			if(var.canIterate()) {
				associations.add(var);
			}
		}
		if(associations.size() == 0) {
			getDiagramStatic().getView().showErrorDialog("Set Link", "No associations exist from " + cl.getName());
			return null;
		}
		String[] assocNames= new String[associations.size()];
		int index= 0;
		// Labels are filled in list order, so assocNames[i] labels associations.get(i) in the
		// select dialog.
		for(Iterator i= associations.iterator(); i.hasNext();) {
			Variable var= (Variable)i.next();
			assocNames[index++]= var.getGetMethodName();
		}

		VariableData assoc= (VariableData)getDiagramStatic().getView()
				.showSelectDialog("Traverse Links", "Select association:", associations, assocNames);
		if(assoc != null) {
			System.out.println("selectAssociation: association \"" + assoc.getName() + "\" + from "
					+ assoc.getFrom().getName() + " to " + assoc.getTo().getName()
					+ ", relationType=" + assoc.getRelationType());
			return assoc;
		}
		return null;
	}

	/**
	 * Enabled only when an object symbol is selected and that symbol also has a selected
	 * attribute.
	 */
	protected class SetAttributeAction extends DiagramAction {

		public SetAttributeAction() {
			super("Set &Attribute", "icons/setAttribute.gif", "Set an attribute value");
		}

		@Override
		public void update() {
			Variable selectedAttribute= null;
			if(selectedObjectSymbol != null) {
				selectedAttribute= selectedObjectSymbol.getSelectedAttribute();
			}
			setEnabled(selectedAttribute != null && getDiagramStatic().isReady());
			setPopupAction(selectedAttribute != null);
		}
		public void doAction() throws JavaModelException {
			ObjectRef objectRef= selectedObjectSymbol.getObjectRef();
			Variable selectedAttribute= selectedObjectSymbol.getSelectedAttribute();
			// The statement is built with a null value and handed to the diagram's setAttribute.
			SetAttribute statement= new SetAttribute(objectRef, selectedAttribute, null);
			getDiagramStatic().setAttribute(statement);
		}
	}

	/**
	 * Toggles attribute display on the selected object; the label reads Show or Hide according to
	 * the symbol's current state.
	 */
	protected class AttributesVisibleAction extends DiagramAction {

		public AttributesVisibleAction() {
			super("Show Attributes");
		}

		@Override
		public void update() {
			if(selectedObjectSymbol != null) {
				setEnabled(true);
				setPopupAction(true);
				setText(selectedObjectSymbol.isAttributesVisible() ? "Hide Attributes" : "Show Attributes");
			} else {
				setEnabled(false);
				setPopupAction(false);
			}
		}
		public void doAction() {
			ObjectSymbol selectedObject= (ObjectSymbol)selectedSymbol;
			selectedObject.setAttributesVisible(!selectedObject.isAttributesVisible());
			// update() runs again so the label flips to match the new state. The diagram is then
			// marked dirty so the change is saved, and repainted.
			update();
			getDiagramStatic().setDirty(true);
			getDiagramStatic().repaint();
		}
	}

}
