package com.galberio.graphics;

import java.util.List;

/**
 * A model element that carries validation errors.
 */
public interface DesignedElement {

	List<String> getErrors();
}
