/*
 * Builds the persistent-classes property page from up to three code generator parts, for the
 * PERSISTENT, PERSISTENT_TEST and DAO stereotypes, in that order. A part is added to pages only
 * when createCodeGeneratorPart returns one; a null result leaves that part out.
 */
package com.galberio.config;

import com.galberio.commons.ui.properties.AbstractProjectPart;
import com.galberio.core.ClassStereotype;

import java.util.List;

import org.eclipse.swt.widgets.Composite;

public class PersistentClassesPage extends AbstractProjectPropertiesPage {

    @Override
    protected void createPages(Composite page, List<AbstractProjectPart<?>> pages) throws Exception {
        CodeGeneratorPart persistentPart = createCodeGeneratorPart(page, ClassStereotype.PERSISTENT);
        if (persistentPart != null) {
            pages.add(persistentPart);
        }
        
        CodeGeneratorPart persistentTestPart = createCodeGeneratorPart(page, ClassStereotype.PERSISTENT_TEST);
        if (persistentTestPart != null) {
            pages.add(persistentTestPart);
        }
        
        CodeGeneratorPart daoPart = createCodeGeneratorPart(page, ClassStereotype.DAO);
        if (daoPart != null) {
            pages.add(daoPart);
        }
    }

}
