/*
 * Edits the code generation settings (source compatibility, singular add- and remove-method names,
 * and equals/hashCode generation) in the inherited properties map. It works over the project's
 * CodeGenerationProperties, or over a new one built with null when there is no project.
 */
package com.galberio.config;

import com.galberio.commons.ui.properties.AbstractProjectPart;
import com.galberio.commons.ui.properties.BooleanOption;
import com.galberio.commons.ui.properties.ChoiceOption;
import com.galberio.commons.ui.properties.Option;
import com.galberio.core.Project;

import org.eclipse.swt.widgets.Composite;

public class GenerateCodePart extends AbstractProjectPart<CodeGenerationProperties> {

    public GenerateCodePart(Composite pg, boolean createGroups, Project project) {
        super(pg, createGroups, "Generated Code", project != null ? project.getCodeGenerationProperties() : new CodeGenerationProperties(null));

        add(new ChoiceOption("source-compatibility", "Source compatibility", CodeGenerationProperties.SOURCE_LEVEL_VALUES, properties));
        add(new ChoiceOption("grammar", "Convert add- and remove-methods to singular", CodeGenerationProperties.GRAMMAR_VALUES, properties));
        add(new BooleanOption("generate-equals-and-hashcode", "Generate equals() and hashCode()", properties));
    }

    @Override
    public void store(Object where) {
        Project project = (Project) where;
        super.store(where); // hmm, data still has old properties...
        // After the base store, the map is copied into the properties object, which is then set on
        // the project, so the project must not be null here.
        data.setOptions(properties);
        project.setCodeGenerationProperties(data);
    }
}
