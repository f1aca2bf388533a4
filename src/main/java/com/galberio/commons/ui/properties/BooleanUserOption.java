package com.galberio.commons.ui.properties;

/**
 * A boolean code-generator option.
 */
public class BooleanUserOption extends UserOption {
}
