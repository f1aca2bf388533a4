package com.galberio.data;

/**
 * Implemented by diagram symbols that show model data; getData returns an array.
 */
public interface DataView {

	Object[] getData();
}
