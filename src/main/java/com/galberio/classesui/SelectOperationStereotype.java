/*
 * Menu action that assigns one operation stereotype, or none, to a single operation. The
 * constructor fixes the operation and stereotype and sets the label; run applies it directly, with
 * no dialog or check.
 */
package com.galberio.classesui;

import com.galberio.core.OperationData;
import com.galberio.core.OperationStereotype;
import com.galberio.dynamic_util.Validator;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.Action;

public class SelectOperationStereotype extends Action {
	private static Logger log = Logger.getLogger(SelectOperationStereotype.class);
	private OperationData oper;
	private OperationStereotype stereotype;

	/**
	 * The operation must be non-null, while a null stereotype clears the stereotype and labels the
	 * entry (none).
	 */
	public SelectOperationStereotype(OperationData oper, OperationStereotype stereotype) {
		Validator.checkNotNull(oper, "operation");
		this.oper = oper;
		this.stereotype = stereotype;
		setText(stereotype != null ? stereotype.getName() : "(none)");
		setEnabled(true);
	}

	@Override
	public void run() {
		log.debug("SelectOperationStereotype.run[oper=" + oper + ", stereotype=" + stereotype
				+ "] -> oper.setStereotype");
		oper.setStereotype(stereotype);
	}
}
