package com.galberio.core;

import com.galberio.data.Data;

/**
 * Any diagram stored in a designed package.
 */
public interface DiagramData extends Data {

	DesignedPackage getPackage();
}
