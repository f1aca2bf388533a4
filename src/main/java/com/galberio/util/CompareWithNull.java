package com.galberio.util;

import java.util.Comparator;

/**
 * Comparators over Comparables that order null first.
 */
public class CompareWithNull {

	public static <T extends Comparable<? super T>> Comparator<T> nullFirst() {
		return Comparator.nullsFirst(Comparator.<T>naturalOrder());
	}
}
