package com.galberio.data;

import com.galberio.dynamic.DynamicParent;

/**
 * The base of every persistent model element: name, existence and owning container.
 */
public interface Data extends DynamicParent {

	/** The name, read as a dynamic dependency. */
	String getName();

	/** The name, read without registering a dependency. */
	String getNameStatic();

	DataCollection getSuperior();
}
