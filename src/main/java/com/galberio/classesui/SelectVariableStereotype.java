/*
 * Menu action that assigns one variable stereotype, or none, to a single variable. The constructor
 * fixes the variable and stereotype and sets the label; run applies it directly, without asking
 * the user.
 */
package com.galberio.classesui;

import com.galberio.core.VariableData;
import com.galberio.core.VariableStereotype;
import com.galberio.dynamic_util.Validator;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.Action;

public class SelectVariableStereotype extends Action {
	private static Logger log = Logger.getLogger(SelectVariableStereotype.class);
	private VariableData variable;
	private VariableStereotype stereotype;

	/**
	 * The variable must be non-null, while a null stereotype clears the stereotype and shows as
	 * (none).
	 */
	public SelectVariableStereotype(VariableData variable, VariableStereotype stereotype) {
		Validator.checkNotNull(variable, "var");
		this.variable = variable;
		this.stereotype = stereotype;
		setText(stereotype != null ? stereotype.getName() : "(none)");
		setEnabled(true);
	}

	@Override
	public void run() {
		log.debug("SelectVariableStereotype.run[attr=" + variable + ", stereotype=" + stereotype
				+ "] -> var.setStereotype");
		variable.setStereotype(stereotype);
	}
}
