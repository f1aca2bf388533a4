package com.galberio.classes;

import com.galberio.core.Classifier;
import com.galberio.core.MemberInfo;
import com.galberio.core.OperationData;
import com.galberio.core.PackageData;
import com.galberio.core.VariableData;
import com.galberio.graphics.Symbol;
import com.galberio.graphics.TypingTarget;

import java.awt.Point;

/**
 * The class or interface box, with compartments for attributes and operations.
 */
public class ClassSymbol extends Symbol {
	private String className;
	private Classifier classifier;

	/** Display options for a class symbol being drawn: bit flags of the attribute and operation rows to show. */
	public static class Appearance {
		public int displayAttributes;
		public int displayOperations;
	}

	public ClassSymbol(String className) {
		this.className = className;
	}

	public ClassSymbol(Classifier classifier) {
		this.classifier = classifier;
	}

	public Classifier getClassifier() {
		return classifier;
	}

	public MemberInfo getSelection() {
		throw new UnsupportedOperationException();
	}

	public Point getMemberLocation(MemberInfo member) {
		throw new UnsupportedOperationException();
	}

	public void show(VariableData attribute) {
		throw new UnsupportedOperationException();
	}

	public TypingTarget initName(PackageData pack, String name, boolean iface) {
		throw new UnsupportedOperationException();
	}

	public TypingTarget typeAttribute(VariableData attribute) {
		throw new UnsupportedOperationException();
	}

	public TypingTarget typeOperation(OperationData operation) {
		throw new UnsupportedOperationException();
	}
}
