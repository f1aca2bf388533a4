package com.galberio.data;

/**
 * A container of Data elements; remove deletes a child without undo.
 */
public interface DataCollection {

	void remove(Data data);
}
