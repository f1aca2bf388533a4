/*
 * Opens the Java editor for the Java element behind a selected DesignedJavaElement. Both selection
 * entry points end in setSelection, which resolves the Java element immediately, so the action is
 * enabled only when that lookup succeeded. run then hands the stored element to OpenJavaEditor and
 * logs any failure as a warning.
 */
package com.galberio.browser;

import com.galberio.classesui.OpenJavaEditor;
import com.galberio.core.DesignedJavaElement;
import com.galberio.core.plugin.CorePlugin;

import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

/** Action for opening the Java editor for a (Java generated) design object.
 *
 */
public class OpenJavaEditorAction extends Action implements
  IObjectActionDelegate {

  private IJavaElement javaElement = null;
  private IWorkbenchPart activePart;

  public OpenJavaEditorAction() {
    setText("Open");
  }

  public void setActivePart(IWorkbenchPart part) {
    activePart = part;
  }

  public void setActivePart(IAction action, IWorkbenchPart targetPart) {
    activePart = targetPart;
  }

  /**
   * A selection that is not structured is passed on as null, which clears the element and disables
   * the action.
   */
  public void selectionChanged(IAction action, ISelection inSelection) {
    IStructuredSelection newSelection = null;
    if (inSelection instanceof IStructuredSelection) {
      newSelection = (IStructuredSelection) inSelection;
    }
    setSelection(newSelection);
  }

  /**
   * A JavaModelException during lookup is logged and leaves javaElement null, so the action ends
   * up disabled rather than failing later in run.
   */
  public void setSelection(IStructuredSelection newSelection) {
    javaElement = null;
    Object object = newSelection != null ? newSelection.getFirstElement() : null;
    if (object instanceof DesignedJavaElement) {
      try {
        javaElement = ((DesignedJavaElement) object).getJavaElement();
      }
      catch (JavaModelException e) {
        CorePlugin.warning("Could not find Java element", e);
      }
    }
    setEnabled(javaElement != null);
  }

  public void run() {
    try {
      OpenJavaEditor.openJavaEditor(javaElement);
    }
    catch (Exception e) {
      CorePlugin.warning("Could not open selection", e);
    }
  }

  public void run(IAction action) {
    run();
  }
}
