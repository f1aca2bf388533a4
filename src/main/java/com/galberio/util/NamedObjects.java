package com.galberio.util;

import java.util.HashMap;
import java.util.Map;

/**
 * A service locator: returns the implementation registered under an interface or a name, or else a new
 * instance of the default class through its public no-arg constructor. Tests register their own
 * implementations, e.g. to answer dialogs by code.
 */
public class NamedObjects {

	private static final NamedObjects instance = new NamedObjects();

	public static NamedObjects getInstance() {
		return instance;
	}

	private final Map<String, Object> registered = new HashMap<String, Object>();

	/** Makes create(key, ..) return the object; null removes the registration. */
	public synchronized <T> T register(Class<T> key, T object) {
		return register(key.getName(), object);
	}

	public synchronized <T> T register(String name, T object) {
		if (object == null) {
			registered.remove(name);
		} else {
			registered.put(name, object);
		}
		return object;
	}

	public <T> T create(Class<T> key, Class<? extends T> defaultImpl) {
		return create(key.getName(), defaultImpl);
	}

	@SuppressWarnings("unchecked")
	public <T> T create(String name, Class<? extends T> defaultImpl) {
		synchronized (this) {
			if (registered.containsKey(name)) {
				return (T) registered.get(name);
			}
		}
		try {
			return defaultImpl.getConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("Cannot create " + name + " as " + defaultImpl.getName(), e);
		}
	}
}
