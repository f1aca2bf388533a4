package com.galberio.sequence;

import com.galberio.core.Classifier;

import org.eclipse.swt.graphics.GC;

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

	/** The class, for Edit Java Code. */
	@Override
	public Object getSelectedData() {
		return classifier;
	}

	/** "object1 : Customer", or the bare name without a class. */
	@Override
	public String getLabel() {
		return classifier != null ? getName() + " : " + classifier.getNameStatic() : getName();
	}

	@Override
	protected void paintHead(GC gc) {
		org.eclipse.swt.graphics.Point text = gc.textExtent(getLabel());
		bounds.setSize(text.x + 16, text.y + 12);
		gc.drawRectangle(bounds.x, bounds.y, bounds.width, bounds.height);
		gc.drawText(getLabel(), bounds.x + 8, bounds.y + 6, true);
	}
}
