package com.galberio.util;

/**
 * A service locator: returns the implementation registered under an interface or a name, or else a new
 * instance of the default class. Decided: two overloads (Class key, String key); with nothing registered
 * (no registration exists yet) the default class is instantiated through its public no-arg constructor.
 */
public class NamedObjects {

	private static final NamedObjects instance = new NamedObjects();

	public static NamedObjects getInstance() {
		return instance;
	}

	public <T> T create(Class<T> key, Class<? extends T> defaultImpl) {
		return create(key.getName(), defaultImpl);
	}

	public <T> T create(String name, Class<? extends T> defaultImpl) {
		try {
			return defaultImpl.getConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("Cannot create " + name + " as " + defaultImpl.getName(), e);
		}
	}
}
