package com.galberio.actions;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a public method without arguments as a user action of its object: ActionMethodUtils offers
 * it in the object's menus under the given text ("New Class", "Add Tag X", ...).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface UserAction {

	String value();
}
