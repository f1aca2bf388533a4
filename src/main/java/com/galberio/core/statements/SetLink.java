/*
 * Records one link between two created objects along an association end and writes it as a Java
 * statement: a setter for a single end, or an add on the getter's collection for a to-many end.
 */
package com.galberio.core.statements;

import com.galberio.core.ObjectRef;
import com.galberio.core.Variable;

import java.util.function.UnaryOperator;

/**
 * The statement "set link (association end) of object a to object b".
 */
public class SetLink implements StatementBlock.Statement {
	private final ObjectRef from;
	private final Variable association;
	private final ObjectRef to;

	private SetLink(ObjectRef from, Variable association, ObjectRef to) {
		this.from = from;
		this.association = association;
		this.to = to;
	}

	public static SetLink createSetLink(ObjectRef from, Variable association, ObjectRef to) {
		return new SetLink(from, association, to);
	}

	public ObjectRef getFrom() {
		return from;
	}

	public Variable getAssociation() {
		return association;
	}

	public ObjectRef getTo() {
		return to;
	}

	/** "order.setCustomer(customer);", or "customer.getOrders().add(order);" for a to-many end. */
	public String toJava(UnaryOperator<String> use) {
		// isSingle decides the form. With end "orders" of multiplicity "*" and objects customer
		// and order, the result is "customer.getOrders().add(order);".
		if (association.isSingle())
			return from.getName() + ".set" + StatementBlock.capitalize(association.getNameStatic()) + "(" + to.getName() + ");";
		return from.getName() + "." + association.getGetMethodName() + "().add(" + to.getName() + ");";
	}
}
