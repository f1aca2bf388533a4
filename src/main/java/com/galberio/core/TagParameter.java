package com.galberio.core;

/**
 * One parameter line of an annotation tag.
 */
public interface TagParameter {
}
