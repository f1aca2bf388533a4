package com.galberio.core;

import java.util.ArrayList;
import java.util.List;

/**
 * An annotation or comment attached to a class, member or association end. Its text starts with "@"
 * for an annotation; the lines after the first are its parameters.
 */
public class Tag extends DesignElement {

	public Tag(String text) {
		super(text);
	}

	/** Any text is allowed. */
	protected void checkNewName(String text) {
	}

	/** True for a Java annotation, false for a comment. */
	public boolean isAnnotation() {
		return getName().startsWith("@");
	}

	public TagParameter[] getParameters() {
		String[] lines = getName().split("\n");
		List<TagParameter> parameters = new ArrayList<TagParameter>();
		for (int i = 1; i < lines.length; i++) {
			final String line = lines[i];
			parameters.add(new TagParameter() {
				public String toString() {
					return line;
				}
			});
		}
		return parameters.toArray(new TagParameter[parameters.size()]);
	}
}
