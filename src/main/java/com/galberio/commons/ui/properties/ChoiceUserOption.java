package com.galberio.commons.ui.properties;

/**
 * A code-generator option with a fixed set of legal values.
 */
public class ChoiceUserOption extends UserOption {
}
