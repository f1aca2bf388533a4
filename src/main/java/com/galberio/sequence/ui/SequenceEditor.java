/*
 * Editor for sequence diagrams. The diagram it shows is the one carried by its
 * SequenceEditorInput, and saving is delegated to that diagram, with failures reported in an error
 * dialog.
 */
package com.galberio.sequence.ui;

import com.galberio.actions.ErrorHandler;
import com.galberio.commons.ui.dialogs.ErrorDialogHandler;
import com.galberio.commons.ui.progress.ProgressHandler;
import com.galberio.sequence.SequenceDiagram;
import com.galberio.ui.DiagramEditor;
import com.galberio.util.NamedObjects;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;

public class SequenceEditor extends DiagramEditor<SequenceDiagram> {

    @SuppressWarnings("unused")
    private static final Logger log = Logger.getLogger(SequenceEditor.class);

    public static final String EDITOR_ID = "com.galberio.sequence.SequenceEditor";

    @Override
    protected SequenceDiagram createDiagram() {
        // The cast requires the editor to be opened with a SequenceEditorInput, as
        // CreateSequenceDiagramAction and SequenceEditorFactory do; any other input throws
        // ClassCastException.
        SequenceEditorInput input = (SequenceEditorInput) getEditorInput();
        return (SequenceDiagram) input.getDiagram();
    }

    @Override
    public void doSave(IProgressMonitor monitor) {
        SequenceDiagram diagram = getDiagram();
        try {
            // The workbench monitor is the current progress target only during the save. finally
            // resets it to null even when the save throws.
            ProgressHandler.setCurrent(monitor);
            diagram.save();
        } catch (Exception e) {
            ErrorHandler errorHandler = NamedObjects.getInstance().create(ErrorHandler.class, ErrorDialogHandler.class);
            errorHandler.showError("Save", "Save failed", e);
        } finally {
            ProgressHandler.setCurrent(null);
        }
    }
}
