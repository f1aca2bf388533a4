package com.galberio.graphics;

/**
 * The routing style of connector lines. Decided: an enum.
 */
public enum LineStyle {
	RECTANGULAR, STRAIGHT
}
