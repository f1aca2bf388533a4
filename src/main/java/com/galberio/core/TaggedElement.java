package com.galberio.core;

import com.galberio.data.NameException;

/**
 * A model element that can carry tags. addTag throws the checked NameException.
 */
public interface TaggedElement {

	void addTag(Tag tag) throws NameException;
}
