package com.galberio.actions;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Finds the action methods an object offers (public methods without arguments marked by
 * UserAction) and wraps them as ObjectActions, sorted by text.
 */
public class ActionMethodUtils {
	private static final ActionMethodUtils instance = new ActionMethodUtils();

	public static ActionMethodUtils getInstance() {
		return instance;
	}

	public List<ObjectAction> getActions(Object target) {
		List<ObjectAction> actions = new ArrayList<ObjectAction>();
		for (Method method : target.getClass().getMethods()) {
			UserAction marker = method.getAnnotation(UserAction.class);
			if (marker != null && method.getParameterCount() == 0)
				actions.add(new ObjectAction(marker.value(), method));
		}
		actions.sort(Comparator.comparing(ObjectAction::getText));
		return actions;
	}
}
