package com.galberio.codegen;

import com.galberio.core.OperationData;

/**
 * The code generator of classes with no stereotype, of sketches (which get no code) and of the test
 * stereotypes, whose classes become JUnit test classes: their operations named test... are tests.
 */
public class ClassFactory extends CodeFactory {

	@Override
	public CodeGeneratorOptions getOptionTypes() {
		return stereotype != null && stereotype.isSketch() ? null : super.getOptionTypes();
	}

	@Override
	protected String operationAnnotations(OperationData op, JavaSource src) {
		if (stereotype != null && stereotype.isTestClass() && op.getNameStatic().startsWith("test"))
			return "@" + src.use("org.junit.jupiter.api.Test");
		return null;
	}
}
