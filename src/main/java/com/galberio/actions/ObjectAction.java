package com.galberio.actions;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * An action that calls a user-action method of a target object, offered in the diagram popup and
 * the project tree; it runs without a DiagramContext.
 */
public class ObjectAction extends MyAction {
	private final Method method;
	private Object target;

	public ObjectAction(String text, Method method) {
		super(text);
		this.method = method;
	}

	public void setTarget(Object target) {
		this.target = target;
	}

	/** Object actions go to whichever menu asks for them. */
	@Override
	public void addToMenu(MenuBuilder menuBuilder) {
		menuBuilder.add(this);
	}

	public void doAction() throws Exception {
		try {
			method.invoke(target);
		} catch (InvocationTargetException e) {
			throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
		}
	}
}
