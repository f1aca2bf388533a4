package com.galberio.objects;

import com.galberio.core.Classifier;
import com.galberio.core.DesignedObjects;
import com.galberio.core.ObjectRef;
import com.galberio.core.Operation;
import com.galberio.core.statements.CreateObject;
import com.galberio.core.statements.SetAttribute;
import com.galberio.core.statements.SetLink;
import com.galberio.core.statements.StatementBlock;
import com.galberio.core.statements.ui.StatementDiagram;

import java.awt.Point;

/**
 * An object diagram, standing alone or as the designed objects of an operation (getModel); objects, links and
 * attribute values are recorded as statements. Decided: the second addSetLink argument is the StatementBlock to add
 * to, null meaning the diagram's own block.
 */
public class ObjectDiagram extends StatementDiagram {

	public ObjectDiagram(String name, StatementBlock block, boolean executable) {
		super(name, block, executable);
	}

	public DesignedObjects getModel() {
		throw new UnsupportedOperationException();
	}

	public String newName(String baseName) {
		throw new UnsupportedOperationException();
	}

	public CreateObject createObject(Classifier classifier, Operation constructor, String name, Point location) {
		throw new UnsupportedOperationException();
	}

	public void removeObject(ObjectRef object) {
		throw new UnsupportedOperationException();
	}

	public void addSetLink(SetLink setLink, StatementBlock block) {
		throw new UnsupportedOperationException();
	}

	public void drawLinkSet() {
		throw new UnsupportedOperationException();
	}

	public void removeLink(LinkSymbol link) {
		throw new UnsupportedOperationException();
	}

	public void setAttribute(SetAttribute statement) {
		throw new UnsupportedOperationException();
	}
}
