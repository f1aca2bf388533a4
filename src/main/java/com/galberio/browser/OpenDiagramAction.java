/*
 * Opens an editor for the selected diagram, picking the editor from the diagram's concrete type.
 * The target diagram is captured in one of two ways. setSelection takes the first element, either
 * a DiagramData or the diagram behind an OperationData. selectionChanged takes the last
 * DiagramData in the selection. run passes the stored diagram and active part to the static
 * openDiagram and logs any failure as a warning. A part must be set before run, because
 * openDiagram reaches the workbench page through that part's site.
 */
package com.galberio.browser;

import com.galberio.classes.ClassDiagram;
import com.galberio.classesui.ClassesInput;
import com.galberio.core.DiagramData;
import com.galberio.core.OperationData;
import com.galberio.core.plugin.CorePlugin;
import com.galberio.objects.ObjectDiagram;
import com.galberio.objectsui.ObjectEditorInput;
import com.galberio.sequence.SequenceDiagram;
import com.galberio.sequence.ui.SequenceEditorInput;

import java.util.Iterator;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;

public class OpenDiagramAction extends Action implements
  IObjectActionDelegate {

  private DiagramData selection;
  private IWorkbenchPart activePart;

  public OpenDiagramAction() {
    setText("Open");
  }

  public void setActivePart(IWorkbenchPart part) {
    activePart = part;
  }

  /**
   * Only the first element is examined. An OperationData whose getObjects() is null leaves
   * selection null, so the action is disabled.
   */
  public void setSelection(IStructuredSelection newSelection) {
    selection = null;
    Object object = newSelection.getFirstElement();
    if (object instanceof DiagramData) {
      selection = (DiagramData) object;
    }
    else if (object instanceof OperationData) {
      OperationData oper = (OperationData) object;
      if (oper.getObjects() != null) {
        selection = oper.getObjects().getDiagram();
      }
    }
    setEnabled(selection != null);
  }

  /**
   * Every exception is caught here, including the IllegalStateException that openDiagram throws
   * when nothing valid is selected, so a failed open only produces a warning.
   */
  public void run() {
    try {
      OpenDiagramAction.openDiagram(activePart, selection);
    }
    catch (Exception e) {
      CorePlugin.warning("Could not open selection", e);
    }
  }

  /**
   * Maps ClassDiagram, SequenceDiagram and ObjectDiagram each to its own editor input and editor
   * id, and the true argument activates the opened editor. Any other DiagramData subtype throws,
   * naming its class.
   */
  public static void openDiagram(IWorkbenchPart part, DiagramData data)
    throws IllegalStateException, PartInitException {
    if (data == null) {
      throw new IllegalStateException("No element selected");
    }
    IWorkbenchPage page = part.getSite().getPage();
    if (data instanceof ClassDiagram) {
      ClassesInput editorInput = new ClassesInput((ClassDiagram) data);
      page.openEditor(editorInput, "com.galberio.classes.ClassesEditor", true);
    }
    else if (data instanceof SequenceDiagram) {
      SequenceEditorInput editorInput = new SequenceEditorInput(
        (SequenceDiagram) data);
      page
        .openEditor(editorInput, "com.galberio.sequence.SequenceEditor", true);
    }
    else if (data instanceof ObjectDiagram) {
      ObjectEditorInput editorInput = new ObjectEditorInput(
        (ObjectDiagram) data);
      page.openEditor(editorInput, "com.galberio.method.DesignObjectsEditor",
        true);
    }
    else {
      throw new IllegalStateException("Not implemented open "
        + data.getClass().getName());
    }
  }

  public void setActivePart(IAction action, IWorkbenchPart targetPart) {
    activePart = targetPart;
  }

  public void run(IAction action) {
    run();
  }

  /**
   * Unlike setSelection, this scans every element and keeps the last DiagramData found, since each
   * match overwrites the previous one. OperationData and other types are skipped, and enablement
   * is not updated here.
   */
  public void selectionChanged(IAction action, ISelection inSelection) {
    selection = null;
    if (!(inSelection instanceof IStructuredSelection))
      return;
    IStructuredSelection sel = (IStructuredSelection) inSelection;
    for (Iterator<?> i = sel.iterator(); i.hasNext();) {
      Object element = i.next();
      if (element instanceof DiagramData) {
        selection = (DiagramData) element;
      }
    }
  }
}
