/*
 * Read-only view of a new test's name and its initial and result diagrams.
 */
package com.galberio.classesui;

import com.galberio.core.statements.ui.StatementDiagram;

interface ICreateTestDialog {

	String getTestName();

	StatementDiagram getInitialState();

	StatementDiagram getResultState();

}
