/*
 * Builds a property part for one class stereotype's code generator, with one editable option for
 * each user option that the generator's CodeFactory declares. The factory comes from the project
 * when there is one; otherwise it is created from the stereotype. Option widgets edit a private
 * copy of the factory's options, and store pushes that copy back into the project's factory and
 * calls updateProject. The static helpers also let the save step store a generator's current
 * options for stereotypes that have no part.
 */
package com.galberio.config;

import com.galberio.codegen.CodeFactory;
import com.galberio.codegen.CodeGeneratorOptions;
import com.galberio.commons.ui.properties.AbstractProjectPart;
import com.galberio.commons.ui.properties.BooleanOption;
import com.galberio.commons.ui.properties.BooleanUserOption;
import com.galberio.commons.ui.properties.ChoiceOption;
import com.galberio.commons.ui.properties.ChoiceUserOption;
import com.galberio.commons.ui.properties.Option;
import com.galberio.commons.ui.properties.StringOption;
import com.galberio.commons.ui.properties.StringUserOption;
import com.galberio.commons.ui.properties.UserOption;
import com.galberio.core.ClassStereotype;
import com.galberio.core.Project;
import com.galberio.dynamic_util.Validator;

import java.util.Map;
import java.util.Properties;

import org.eclipse.core.resources.IProject;
import org.eclipse.swt.widgets.Composite;

/**
 * Properties part that shows options for a code generator.
 * Extends from AbstractProjectPart&lt;CodeFactory&gt;, which means data in
 * this part must be a CodeFactory.
 */
public class CodeGeneratorPart extends AbstractProjectPart<CodeFactory> {
    /**
     * SharedData compares this value to find which stereotypes already have a part.
     */
    protected final ClassStereotype stereotype;
    private final Properties codeGeneratorOptions;

    /**
     * Returns null when the factory declares no user options, so callers skip stereotypes with
     * nothing to edit.
     */
    static CodeGeneratorPart createCodeGeneratorPart(Composite page, Project project, IProject eclipseProject, ClassStereotype stereotype) {
        Validator.checkNotNull(stereotype, "stereotype");
        CodeFactory factory = getCodeFactory(project, stereotype);
        if (!factoryHasUserOptions(factory)) return null;
        return new CodeGeneratorPart(page, true, stereotype, factory, eclipseProject);
    }

    /**
     * Returns a copy of the factory's options, or null when the factory has no user options.
     */
    public static Properties getDefaultOptions(ClassStereotype stereotype, Project project) {
        CodeFactory factory = getCodeFactory(project, stereotype);
        if (factoryHasUserOptions(factory)) {
            return getOptions(factory);
        }
        return null;
    }

    public static void storeDefaultOptions(ClassStereotype stereotype, Project project) {
        Properties defaultOptions = getDefaultOptions(stereotype, project);
        if (defaultOptions != null) storeOptions(stereotype, project, defaultOptions);
    }

    /**
     * False for a null factory, null option types, or a null or empty option array.
     */
    private static boolean factoryHasUserOptions(CodeFactory factory) {
        CodeGeneratorOptions factoryOptions = getFactoryOptions(factory);
        if (factoryOptions == null) return false;

        UserOption[] options = factoryOptions.getOptions();
        if (options != null && options.length != 0) return true;
        return false;
    }

    private static CodeFactory getCodeFactory(Project project, final ClassStereotype stereotype) {
        if (project != null) return project.getCodeFactory(stereotype);

        // Without a project, a new factory made from the stereotype supplies the options shown.
        return stereotype.createCodeFactory();
    }

    public static void storeOptions(final ClassStereotype stereotype, Project project, Properties options) {
        // Always asks the project for its factory, so project must not be null here.
        CodeFactory factory = project.getCodeFactory(stereotype);

        factory.setOptions(options);
        factory.updateProject();
    }

    private static CodeGeneratorOptions getFactoryOptions(CodeFactory factory) {
        if (factory != null) return factory.getOptionTypes();
        return null;
    }

    private static Properties getOptions(CodeFactory factory) {
        Properties oldOptions = factory.getOptions();
        Properties options = new Properties();
        // Option edits go to this new map rather than to the factory's own Properties object,
        // until store sets them.
        options.putAll(oldOptions);
        return options;
    }

    /**
     * Constructor creates generator options for a given stereotype.
     */
    CodeGeneratorPart(Composite pg, boolean createGroups, ClassStereotype stereotype, CodeFactory factory, IProject eclipseProject) {
        super(pg, createGroups, stereotype.getName() + " Classes", factory);
        this.stereotype = stereotype;
        // This copy is the map that every option widget of this part reads and writes.
        this.codeGeneratorOptions = getOptions(factory);

        CodeGeneratorOptions factoryOptions = getFactoryOptions(factory);
        // Not null here when the part is built through createCodeGeneratorPart, which checked for
        // at least one user option.
        UserOption options[] = factoryOptions.getOptions();
        for (UserOption option : options) {
            add(createOption(option, eclipseProject));
        }
    }

    /**
     * Creates an option from the UserOption.
     * Option encapsulates it's value in the generic utility codeGeneratorOptions.
     * UserOption knows what type the generic value is when retrieved.
     * @param option
     * @param eclipseProject
     * @return Option
     */
    private Option< ? > createOption(UserOption option, IProject eclipseProject) {
        return createOption(option, eclipseProject, codeGeneratorOptions);
    }

    static Option< ? > createOption(UserOption option, IProject eclipseProject, Map properties) {
        // SourceDirUserOption is tested first, so it takes this branch even if it also extends one
        // of the later types; any other type is rejected.
        if (option instanceof SourceDirUserOption) {
            return new SourceDirOption(option.key, option.name, eclipseProject, properties);
        } else if (option instanceof BooleanUserOption) {
            return new BooleanOption((BooleanUserOption) option, properties);
        } else if (option instanceof ChoiceUserOption) {
            return new ChoiceOption(option.key, option.name, option.legalValues, properties);
        } else if (option instanceof StringUserOption) {
            return new StringOption(option.key, option.name, properties);
        } else throw new IllegalArgumentException("Illegal class: " + option);
    }

    @Override
    public void store(Object where) {
        Project project = (Project) where;
        // Runs the base store first, then writes the edited option map into the project's factory.
        super.store(where);
        storeOptions(stereotype, project, codeGeneratorOptions);
    }
}
