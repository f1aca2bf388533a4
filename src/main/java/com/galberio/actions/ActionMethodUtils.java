package com.galberio.actions;

import java.util.List;

/**
 * Finds the action methods an object offers and wraps them as ObjectActions.
 */
public class ActionMethodUtils {
	private static final ActionMethodUtils instance = new ActionMethodUtils();

	public static ActionMethodUtils getInstance() {
		return instance;
	}

	public List<ObjectAction> getActions(Object target) {
		throw new UnsupportedOperationException();
	}
}
