package com.galberio.codegen.gwt;

import com.galberio.codegen.CodeFactory;

/**
 * The code generator for classes with stereotype GWTService.
 */
public class GWTServiceFactory extends CodeFactory {

	/**
	 * The package that GWT service classes are moved into.
	 */
	public String getServerPackageName() {
		throw new UnsupportedOperationException();
	}
}
