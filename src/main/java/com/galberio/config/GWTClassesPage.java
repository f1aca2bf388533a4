/*
 * Fills a property page with just the code generator part for the GWT service stereotype, which
 * the main page hides; the page stays empty when that generator has no user options.
 */
package com.galberio.config;

import com.galberio.commons.ui.properties.AbstractProjectPart;
import com.galberio.core.ClassStereotype;

import java.util.List;

import org.eclipse.swt.widgets.Composite;

/**
 * Show property page for GWT project.
 */
public class GWTClassesPage extends AbstractProjectPropertiesPage {

    @Override
    protected void createPages(Composite page, List<AbstractProjectPart<?>> pages) throws Exception {
        CodeGeneratorPart part = createCodeGeneratorPart(page, ClassStereotype.GWT_SERVICE);
        if (part != null) pages.add(part);
    }
}
