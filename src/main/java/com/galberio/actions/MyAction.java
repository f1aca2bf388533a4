package com.galberio.actions;

import com.galberio.commons.ui.dialogs.ErrorDialogHandler;
import com.galberio.graphics.Symbol;
import com.galberio.util.NamedObjects;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.LegacyActionTools;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.FrameworkUtil;

/**
 * The base of every diagram-editor action. isPopupAction() is the flag set by
 * setPopupAction ("offered in the popup menu"), and setMenuAction marks the action for the
 * editor's main menu; an action is a toolbar action when it has an image (the three-argument
 * constructor or initButton); getName() is the text without mnemonics. evaluateSelectedSymbol
 * passes the selected symbol, or the diagram when nothing is selected, to setSelectedSymbol, and
 * evaluateSelectedData passes the selected data to setSelectedData. The context may be null
 * (actions run from the project tree).
 */
public abstract class MyAction extends Action implements ActionOrMenu {
	protected DiagramContext context;
	private boolean popupAction;
	private boolean menuAction;

	public MyAction(String text) {
		super(text);
	}

	public MyAction(String text, String imageFile, String toolTipText) {
		this(text);
		initButton(imageFile, toolTipText);
	}

	public static IWorkbenchPage getActivePage() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	public static ErrorHandler errorHandler() {
		return NamedObjects.getInstance().create(ErrorHandler.class, ErrorDialogHandler.class);
	}

	public void setContext(DiagramContext context) {
		this.context = context;
	}

	public void evaluate() {
	}

	public void evaluateSelectedSymbol() {
		Symbol symbol = context.getSelectedSymbol();
		setSelectedSymbol(symbol != null ? symbol : context.getDiagram());
	}

	public void evaluateSelectedData() {
		setSelectedData(context.getSelectedData());
	}

	public void setSelectedSymbol(Object selection) {
	}

	public void setSelectedData(Object data) {
	}

	public void update() {
	}

	public abstract void doAction() throws Exception;

	/**
	 * Runs doAction(); a failure goes to the error handler.
	 */
	@Override
	public void run() {
		try {
			doAction();
		} catch (Exception e) {
			errorHandler().showError(getName(), e.getMessage() != null ? e.getMessage() : e.toString(), e);
		}
	}

	public MyAction setPopupAction(boolean popup) {
		this.popupAction = popup;
		return this;
	}

	public boolean isPopupAction() {
		return popupAction;
	}

	public void setMenuAction(boolean menuAction) {
		this.menuAction = menuAction;
	}

	public boolean isToolbarAction() {
		return getImageDescriptor() != null;
	}

	public void initButton(String imageFile, String toolTipText) {
		setImageDescriptor(ImageDescriptor.createFromURL(FrameworkUtil.getBundle(MyAction.class).getEntry(imageFile)));
		setToolTipText(toolTipText);
	}

	public String getName() {
		return LegacyActionTools.removeMnemonics(getText());
	}

	/** Only actions marked by setMenuAction go to the editor's main menu. */
	public void addToMenu(MenuBuilder menuBuilder) {
		if (menuAction)
			menuBuilder.add(this);
	}

	public void addToPopupMenu(MenuBuilder menuBuilder) {
		if (popupAction)
			menuBuilder.add(this);
	}

	public void propertyChanged(Object property, Object value) {
	}
}
