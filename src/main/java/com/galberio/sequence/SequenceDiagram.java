package com.galberio.sequence;

import com.galberio.core.AbstractDiagramData;

/**
 * The persisted UML sequence diagram: life lines (class instances, free objects, actors) and messages.
 */
public class SequenceDiagram extends AbstractDiagramData {

	public SequenceDiagram(String name) {
		super(name);
	}

	public void drawMessage(MessageType type) {
		throw new UnsupportedOperationException();
	}
}
