/*
 * Checks how MemberLine parses attribute lines such as "name : Type" and operation lines such as
 * "f(a : T) : R", and how QueryParser checks query syntax and compares a query with a model
 * operation. Every input that must be refused goes through refused, which expects a
 * ParserException and otherwise fails with the input as the message. The last test builds a small
 * project with two classes joined by an association, then compares the exact list and order of
 * messages that check returns.
 */
package com.galberio.designer.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.fail;

import com.galberio.core.ClassifierData;
import com.galberio.core.OperationData;
import com.galberio.core.PackageData;
import com.galberio.core.Project;
import com.galberio.core.VariableData;
import com.galberio.parser.MemberLine;
import com.galberio.parser.ParserException;
import com.galberio.parser.QueryParser;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The rules of the typed member lines and of the queries.
 */
public class ParserTest {

	@Test
	public void memberLines() throws Exception {
		MemberLine attr = MemberLine.parseAttribute(" items : java.util.List<Item> ");
		assertEquals("items", attr.getName());
		assertEquals("java.util.List<Item>", attr.getType());
		// Without a colon the attribute still parses, and its type is null rather than an empty
		// string.
		assertNull(MemberLine.parseAttribute("name").getType());
		MemberLine op = MemberLine.parseOperation("put(key : Map<String, Integer>, n : int[]) : void");
		assertEquals("put", op.getName());
		assertEquals("void", op.getType());
		// The comma inside the generic arguments does not split the parameter list: two parameters
		// come out, and the first keeps the whole "Map<String, Integer>".
		assertEquals("Map<String, Integer>", op.getParameters().get(0).getType());
		assertEquals("int[]", op.getParameters().get(1).getType());
		assertEquals(0, MemberLine.parseOperation("run()").getParameters().size());
		// Attribute inputs that must fail are an empty line, a name starting with a digit, a Java
		// keyword as the name, a missing type, a type containing a space, and an operation
		// signature.
		for (String bad : new String[] { "", "1a : int", "class : int", "a : ", "a : in t", "a(b : int)" })
			refused(bad, 0);
		// Operation inputs that must fail are a parameter without a type, a repeated parameter
		// name, an unclosed list, and a missing operation name.
		for (String bad : new String[] { "f(a)", "f(a : int, a : int)", "f(a : int", "(a : int)" })
			refused(bad, 1);
	}

	/** Kind 0: an attribute line, 1: an operation line, 2: a query. */
	private static void refused(String text, int kind) {
		try {
			if (kind == 0)
				MemberLine.parseAttribute(text);
			else if (kind == 1)
				MemberLine.parseOperation(text);
			else
				new QueryParser(text);
			// This is reached only when parsing returned normally, so the refused text itself
			// becomes the failure message.
			fail(text);
		} catch (ParserException e) {
			// refused
		}
	}

	@Test
	public void querySyntax() throws Exception {
		// Parameters come back in order of first use without repeats: :name occurs twice but is
		// listed once, before :min.
		assertEquals(List.of("name", "min"), new QueryParser(
				"select c from Customer c join c.orders o where c.name like :name and o.total > :min or c.name = :name order by c.name").getParameters());
		new QueryParser("update Customer set name = :name");
		for (String bad : new String[] { "select c", "from", "from Customer c where (c.a = 1", "where x = 1 from Customer",
				"from Customer c order c.name", "from Customer c where c.name = 'x", "from Customer c, Order c", "from Customer c where c.a ? 1" })
			refused(bad, 2);
	}

	@Test
	public void queryNamesMatchTheModel() throws Exception {
		Project project = TestProjects.createDesignProject("ParserTest");
		PackageData pack = project.newPackage("shop");
		ClassifierData customer = new ClassifierData("Customer");
		ClassifierData order = new ClassifierData("Order");
		pack.add(customer);
		pack.add(order);
		customer.addVariable(VariableData.createVariable(project.getIntType(), "age"));
		customer.addVariable(VariableData.createAssociation(order, "orders", "*"));
		order.addVariable(VariableData.createVariable(project.getIntType(), "total"));
		OperationData op = customer.createOperation(1, customer, "find");
		op.setParameters(List.of(VariableData.createVariable(project.getIntType(), "age"),
				VariableData.createVariable(project.getIntType(), "unused")));
		// Item is not in the model, totl is a misspelt attribute of Order reached through the
		// alias o, and :max is no parameter of find. The path c.orders.total goes through the
		// association and yields no message.
		List<String> errors = new QueryParser("from Customer c join c.orders o, Item i where c.age = :age and o.totl > :max and c.orders.total > 1")
				.check(op);
		// The parameter unused is reported because the query never names it, while :age is both
		// declared and used.
		assertEquals(List.of("Unknown class Item", "Unknown attribute totl of Order", "Unknown parameter :max",
				"The parameter unused is not used"), errors);
	}
}
