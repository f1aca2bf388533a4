package com.galberio.graphics;

/**
 * The routing style of connector lines.
 */
public enum LineStyle {
	RECTANGULAR, STRAIGHT
}
