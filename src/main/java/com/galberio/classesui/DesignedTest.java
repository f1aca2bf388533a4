/*
 * Adds four public void operations to a test class for one designed test. It registers the test
 * operation's body on the initial-state diagram, and that body calls the other three in order.
 */
package com.galberio.classesui;

import com.galberio.core.ClassifierData;
import com.galberio.core.OperationData;
import com.galberio.core.TypeName;
import com.galberio.core.TypeRef;
import com.galberio.core.statements.ui.StatementDiagram;
import com.galberio.dynamic_util.StringUtil;

import java.lang.reflect.Modifier;

class DesignedTest {
	private String testName;
	private StatementDiagram initialState;
	private StatementDiagram resultState;
	private OperationData testOperation;
	private OperationData initOperation;
	private OperationData runOperation;
	private OperationData checkOperation;

	public DesignedTest(ClassifierData testClass, String testName, StatementDiagram initialState, StatementDiagram resultState) {
		this.testName=testName;
		this.initialState=initialState;
		this.resultState=resultState;
		TypeRef voidType = new TypeName("void");
		testOperation = testClass.createOperation(Modifier.PUBLIC, voidType, "test"+testName);
		runOperation = testClass.createOperation(Modifier.PUBLIC, voidType, "run"+testName);
		initOperation = testClass.createOperation(Modifier.PUBLIC, voidType, "init"+initialState.getName());
		checkOperation = testClass.createOperation(Modifier.PUBLIC, voidType, "check"+resultState.getName());
		// The generated body of the test method (see DesignedObjects.getBody).
		initialState.addTest(testOperation, getMethod());
	}

	/**
	 * For example, test name "Login" with diagrams "Empty" and "Done" gives "initEmpty();",
	 * "runLogin();" and "checkDone();", each followed by StringUtil.NEWLINE. The fields read here
	 * are set at the start of the constructor, before it calls this method.
	 */
	public String getMethod() {
		return "init"+initialState.getName()+"();"+StringUtil.NEWLINE+
			"run"+testName+"();"+StringUtil.NEWLINE+
			"check"+resultState.getName()+"();"+StringUtil.NEWLINE;
	}
}
