/*
 * Fills a property page with a single DatabasePart for the project's JDBC connection; with no
 * model, the part starts from empty connection properties.
 */
package com.galberio.config;

import com.galberio.commons.ui.properties.AbstractProjectPart;

import java.util.List;

import org.eclipse.swt.widgets.Composite;

/**
 * Show JDBC connection properties for designed project
 */
public class JDBCPropertiesPage extends AbstractProjectPropertiesPage {

    @Override
    protected void createPages(Composite page, List<AbstractProjectPart<?>> pages) throws Exception {

        pages.add(new DatabasePart(page, true, getProject()));

    }

}
