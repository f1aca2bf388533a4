package com.galberio.sequence;

/**
 * An actor (stick-figure) life line.
 */
public class ActorLifeLineSymbol extends AbstractLifeLineSymbol {

	public ActorLifeLineSymbol(String name) {
		super(name);
	}
}
