/*
 * Editor input exposing a title, used as the part name, and a diagram.
 */
package com.galberio.ui;

import com.galberio.graphics.Diagram;

import org.eclipse.ui.IEditorInput;

public abstract class DiagramInput implements IEditorInput {

    public abstract String getTitle();

    public abstract Diagram getDiagram();

}
