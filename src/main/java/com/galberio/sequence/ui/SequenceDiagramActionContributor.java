package com.galberio.sequence.ui;

import com.galberio.ui.AbstractActionContributor;

/**
 * Connect the SequenceDiagramActions with the Editor menu.
 */
public class SequenceDiagramActionContributor extends AbstractActionContributor {
    /**
     * All menu entries come from one SequenceDiagramActions instance.
     */
    public SequenceDiagramActionContributor() {
        super(new SequenceDiagramActions());
    }
}
