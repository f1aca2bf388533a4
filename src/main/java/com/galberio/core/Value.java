package com.galberio.core;

/**
 * The value of an attribute or link slot of a designed object.
 */
public interface Value {

	/** The Java expression of the value. */
	String toJava();

	/** A value typed as text: a Java expression, or a string for a String attribute. */
	final class Literal implements Value {
		private final String text;

		public Literal(String text) {
			this.text = text;
		}

		public String toJava() {
			return text;
		}

		public String toString() {
			return text;
		}
	}
}
