package com.galberio.actions;

/**
 * An action bound to a target object, offered in the diagram popup and the project tree; it can
 * run without a DiagramContext.
 */
public abstract class ObjectAction extends MyAction {
	private Object target;

	protected ObjectAction(String text) {
		super(text);
	}

	public void setTarget(Object target) {
		this.target = target;
	}
}
