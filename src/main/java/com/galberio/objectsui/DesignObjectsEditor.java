/*
 * Edits an ObjectDiagram taken from an ObjectEditorInput. It marks itself dirty when the observed
 * model values are evaluated, except on the first evaluation. It saves the diagram with progress
 * reporting and shows a dialog on failure.
 */
package com.galberio.objectsui;

import com.galberio.actions.ErrorHandler;
import com.galberio.commons.ui.dialogs.ErrorDialogHandler;
import com.galberio.commons.ui.progress.ProgressHandler;
import com.galberio.core.DesignedObjects;
import com.galberio.dynamic.DerivedValue;
import com.galberio.objects.ObjectDiagram;
import com.galberio.ui.DiagramEditor;
import com.galberio.util.NamedObjects;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;

public class DesignObjectsEditor extends DiagramEditor<ObjectDiagram> {
    @SuppressWarnings("hiding")
    private final static Logger log = Logger.getLogger(DesignObjectsEditor.class);

    public final static String EDITOR_ID = "com.galberio.method.DesignObjectsEditor";

    @Override
    protected ObjectDiagram createDiagram() {
        // The input must be an ObjectEditorInput; any other type fails with a ClassCastException.
        ObjectEditorInput input = (ObjectEditorInput) getEditorInput();
        return (ObjectDiagram) input.getDiagram();
    }

    @Override
    protected void startObservers() {
        super.startObservers();
        new DerivedValue(this, "model.dirty") {
            private boolean setDirty = false;

            @Override
            protected void evaluate() {
                ObjectDiagram diagram = DesignObjectsEditor.this.getDiagram();
                if (diagram != null) {
                    DesignedObjects objects = diagram.getModel();
                    if (objects != null) {
                        // Both values are read and their results discarded on each evaluation.
                        objects.getObjectsToCreate();
                        objects.getValues();
                        if (setDirty) {
                            DesignObjectsEditor.this.setDirty(true);
                        }
                    }
                }
                // Set after the first evaluation whatever its outcome, so the initial evaluation
                // never marks the editor dirty and every later one with a model does.
                setDirty = true;
            }
        }.start();
    }

    @Override
    public void doSave(IProgressMonitor monitor) {
        ObjectDiagram diagram = getDiagram();

        try {
            // The monitor is made current only for the save and cleared in finally, even when save
            // throws.
            ProgressHandler.setCurrent(monitor);
            diagram.save();
        } catch (Exception e) {
            // Failures are reported, not rethrown, and this method leaves the dirty state
            // unchanged.
            ErrorHandler errorHandler = NamedObjects.getInstance().create(ErrorHandler.class, ErrorDialogHandler.class);
            errorHandler.showError("Save", "Save failed", e);
        } finally {
            ProgressHandler.setCurrent(null);
        }
    }

}
