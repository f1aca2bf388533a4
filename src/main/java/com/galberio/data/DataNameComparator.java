/*
 * Orders Data elements by static name, case-sensitively, registering no dynamic dependency.
 */
package com.galberio.data;

import java.util.Comparator;

/**
 * Sorts Data by name.
 */
public class DataNameComparator implements Comparator<Data> {

	public int compare(Data d1, Data d2) {
		return d1.getNameStatic().compareTo(d2.getNameStatic());
	}
}
