/*
 * Fills a diagram with one symbol per given classifier, then with one association symbol per
 * non-attribute variable whose type is also among those classifiers. The constructor does all the
 * work. The first pass fills a classifier-to-symbol map, and the second pass reads that map to
 * find both ends of each association, so the two passes must run in this order.
 */
package com.galberio.classesui;

import com.galberio.classes.AssocSymbol;
import com.galberio.classes.ClassSymbol;
import com.galberio.core.AbstractDiagramData;
import com.galberio.core.Classifier;
import com.galberio.core.Variable;

import java.util.HashMap;
import java.util.Map;

public class ClassDiagramBuilder {
	private final AbstractDiagramData diagram;
	private final Classifier[] classes;
	private Map<Classifier, ClassSymbol> classSymbols = new HashMap<Classifier, ClassSymbol>();

	public ClassDiagramBuilder(AbstractDiagramData diagram, Classifier[] classes) {
		this.diagram = diagram;
		this.classes = classes;
		drawClasses();
		drawAssociations();
	}
	
	private void drawClasses() {
		for (Classifier cl : classes) {
			ClassSymbol symbol = new ClassSymbol(cl);
			diagram.draw(symbol);
			classSymbols.put(cl, symbol);
		}
	}
	
	private void drawAssociations() {
		for (Classifier cl : classes) {
			// Each class draws the associations it declares, so an inherited one is drawn once.
			for (Variable variable : cl.getVariables()) {
				if (!variable.isAttributeType()) {
					drawAssociation(variable);
				}
			}
		}
	}
	
	private void drawAssociation(Variable variable) {
		ClassSymbol from = classSymbols.get(variable.getClassifier());
		assert from != null;
		// A variable whose type is not one of the given classifiers has no symbol in the map, so
		// no association is drawn for it.
		ClassSymbol to = classSymbols.get(variable.getType());
		if (to == null) {
			return;
		}
		AssocSymbol symbol = new AssocSymbol(from, to, variable);
		diagram.add(symbol);
	}
}
