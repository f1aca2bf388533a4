package com.galberio.config;

import com.galberio.commons.ui.properties.AbstractProjectPart;
import com.galberio.core.ClassStereotype;

import java.util.List;

import org.eclipse.swt.widgets.Composite;

public class PersistentClassesPage extends AbstractProjectPropertiesPage {

    @Override
    protected void createPages(Composite page, List<AbstractProjectPart<?>> pages) throws Exception {
        // A part may be null; only non-null parts are added, and they keep this order.
        CodeGeneratorPart part1 = createCodeGeneratorPart(page, ClassStereotype.PERSISTENT);
        if (part1 != null) {
            pages.add(part1);
        }
        
        CodeGeneratorPart part2 = createCodeGeneratorPart(page, ClassStereotype.PERSISTENT_TEST);
        if (part2 != null) {
            pages.add(part2);
        }
        
        CodeGeneratorPart part3 = createCodeGeneratorPart(page, ClassStereotype.DAO);
        if (part3 != null) {
            pages.add(part3);
        }
    }

}
