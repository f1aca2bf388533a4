package com.galberio.classes;

import com.galberio.core.AbstractDiagramData;
import com.galberio.core.Classifier;
import com.galberio.core.PackageData;
import com.galberio.core.TaggedElement;
import com.galberio.core.Variable;
import com.galberio.graphics.LineStyle;
import com.galberio.graphics.Symbol;

import java.util.List;

/**
 * The persisted UML class diagram of a package: classes, associations, generalisations, tags and comments.
 */
public class ClassDiagram extends AbstractDiagramData {
	private LineStyle lineStyle;

	public ClassDiagram(String name) {
		super(name);
	}

	public PackageData getPackageData() {
		throw new UnsupportedOperationException();
	}

	public void setLineStyle(LineStyle lineStyle) {
		this.lineStyle = lineStyle;
	}

	public void drawClass(Classifier classifier, ClassSymbol.Appearance appearance) {
		throw new UnsupportedOperationException();
	}

	public void drawClassAndAssociations(Classifier classifier) {
		throw new UnsupportedOperationException();
	}

	public void drawAssociation(Variable.RelationType type, boolean bidirectional) {
		throw new UnsupportedOperationException();
	}

	public void drawExtends() {
		throw new UnsupportedOperationException();
	}

	public List<CommentSymbol> findComments(Symbol symbol) {
		throw new UnsupportedOperationException();
	}

	public void hideAll(List<? extends CommentSymbol> comments) {
		throw new UnsupportedOperationException();
	}

	public void showAssocTags(AssocSymbol symbol) {
		throw new UnsupportedOperationException();
	}

	public List<TagSymbol> showTags(ClassSymbol symbol, TaggedElement[] elements) {
		throw new UnsupportedOperationException();
	}
}
