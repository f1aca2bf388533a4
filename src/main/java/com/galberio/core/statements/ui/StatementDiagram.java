package com.galberio.core.statements.ui;

import com.galberio.core.AbstractDiagramData;
import com.galberio.core.statements.StatementBlock;

/**
 * A diagram of statements, such as the initial or expected object state of a designed test;
 * executable ones run as object diagrams.
 */
public class StatementDiagram extends AbstractDiagramData {

	private final StatementBlock block;
	private final boolean executable;

	public StatementDiagram(String name, StatementBlock block, boolean executable) {
		super(name);
		this.block = block;
		this.executable = executable;
	}

	public boolean isExecutable() {
		return executable;
	}
}
