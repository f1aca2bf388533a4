package com.galberio.data;

/**
 * Implemented by diagram symbols that show model data; getData returns an array (decided: array, not Iterable).
 */
public interface DataView {

	Object[] getData();
}
