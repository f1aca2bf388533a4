/*
 * Holds the settings for creating a new project as string options under the key constants,
 * starting from fixed defaults.
 */
package com.galberio.config;

import com.galberio.commons.ui.properties.AbstractConfigurableElement;

import java.util.HashMap;
import java.util.Map;

/**
 * Configuration settings for a new project.
 */
public class NewProjectProperties extends AbstractConfigurableElement {
    public static final String PROJECT_NAME = "project-name";
    public static final String CONF_DIR = "conf-dir";
    public static final String ROOT_PACKAGE = "root-package";
    public static final String CREATE_MODEL_DIAGRAM = "create-model-diagram";
    public static final String PLATFORM = "platform";

    public static final String ROOT_PACKAGE_DEFAULT = "com.xyz.myproject";

    /**
     * Passes null to the base constructor, then fills each of the five keys with its default; the
     * model-diagram flag is stored as the string true.
     */
    public NewProjectProperties() {
        super(null);
        Map<String,String> options = new HashMap<String,String>();
        options.put(PROJECT_NAME, "myproject");
        options.put(CONF_DIR, "conf");
        options.put(ROOT_PACKAGE, ROOT_PACKAGE_DEFAULT);
        options.put(PLATFORM, "Java Persistence API");
        options.put(CREATE_MODEL_DIAGRAM, "true");
        setOptions(options);
    }    

    @Override
    public String toString() {
        return "NewProjectProperties";
    }    
}
