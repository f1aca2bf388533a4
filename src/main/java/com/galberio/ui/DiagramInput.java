package com.galberio.ui;

import org.eclipse.ui.IEditorInput;

/**
 * DiagramEditor casts its editor input to this type to read the part title.
 */
public abstract class DiagramInput implements IEditorInput {

    public abstract String getTitle();

}
