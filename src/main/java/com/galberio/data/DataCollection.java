package com.galberio.data;

/**
 * A container of Data elements; remove deletes a child without undo.
 */
public interface DataCollection {

	void remove(Data data);

	/** Adds a child of a kind it holds, or puts a removed child back. */
	void add(Data data);
}
