package com.galberio.sequence;

import com.galberio.core.Classifier;

/**
 * The life line of an object: an instance of a designed class, or a free object without a class.
 */
public class LifeLineSymbol extends AbstractLifeLineSymbol {
	private Classifier classifier;

	public LifeLineSymbol(Classifier classifier, String objectName) {
		super(objectName);
		this.classifier = classifier;
	}

	public LifeLineSymbol(String objectName) {
		super(objectName);
	}

	public Classifier getClassifier() {
		return classifier;
	}
}
