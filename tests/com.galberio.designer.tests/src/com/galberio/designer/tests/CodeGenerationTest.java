/*
 * Builds a small design with design(): a persistent Order that has a String attribute name and a
 * to-many end items to Item, whose to-one end order is set as its inverse. Each test changes that
 * design, saves it, and reads the written files back through text(), which reads them as UTF-8 and
 * fails if a file is absent. The tests then check verbatim source fragments, and ASTUtil.parse
 * must report zero problems. The DAO test registers a SelectData stub in the process-wide
 * NamedObjects registry, so tearDown clears it after every test.
 */
package com.galberio.designer.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Point;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.galberio.classesui.SelectClassStereotype;
import com.galberio.codegen.ASTUtil;
import com.galberio.codegen.hibernate.PersistentFactory;
import com.galberio.config.CodeGenerationProperties;
import com.galberio.config.CodeGeneratorPart;
import com.galberio.config.ProjectProperties;
import com.galberio.core.AttributeType;
import com.galberio.core.ClassStereotype;
import com.galberio.core.ClassifierData;
import com.galberio.core.OperationData;
import com.galberio.core.PackageData;
import com.galberio.core.Project;
import com.galberio.core.Query;
import com.galberio.core.Variable;
import com.galberio.core.VariableData;
import com.galberio.data.Data;
import com.galberio.ui.SelectData;
import com.galberio.util.NamedObjects;

/**
 * Saving a design writes the Java code of its classes.
 */
public class CodeGenerationTest {

	@AfterEach
	public void tearDown() {
		// Registering null for SelectData removes the anonymous stub that
		// daoStereotypeLinksBothWaysAndGetsDataAccess installs, so a later test cannot get its
		// prompts answered by that stub.
		NamedObjects.getInstance().register(SelectData.class, null);
	}

	/** A persistent Order with an attribute "name" and a to-many end "items" to Item. */
	private static Project design(String name, String platform) throws Exception {
		// Every test passes its own name, and the name is used again in generated code:
		// storedOptionsUpdateTheProject expects the helper to call
		// createEntityManagerFactory("CodeGenOptions").
		Project project = TestProjects.createDesignProject(name);
		// All tests expect generated paths under com/acme, such as src/com/acme/model/Order.java.
		project.setProjectProperties(new ProjectProperties(Map.of("root-package", "com.acme")));
		project.setCodeGenerationProperties(new CodeGenerationProperties(Map.of("grammar", "English")));
		// The cast is needed because only the persistent factory takes the platform option. The
		// JPA test expects annotations, and with "Hibernate" the mapping goes to .hbm.xml files
		// instead.
		PersistentFactory factory = (PersistentFactory) project.getCodeFactory(ClassStereotype.PERSISTENT);
		factory.setOptions(Map.of("platform", platform));
		// The model package name comes from the factory, and later tests look it up as
		// com.acme.model.
		PackageData pack = project.newPackage(factory.getModelPackageName());
		ClassifierData order = new ClassifierData("Order"), item = new ClassifierData("Item");
		pack.addClassifier(order);
		pack.addClassifier(item);
		order.setStereotype(ClassStereotype.PERSISTENT);
		item.setStereotype(ClassStereotype.PERSISTENT);
		order.addVariable(VariableData.createVariable(new AttributeType("String"), "name"));
		// Multiplicity "*" makes items a collection, while "1" makes order a single reference.
		// Linking them with setInverse is what the JPA test sees as @OneToMany(mappedBy = "order")
		// and the Hibernate test sees as inverse="true".
		VariableData items = VariableData.createAssociation(item, "items", "*");
		VariableData back = VariableData.createAssociation(order, "order", "1");
		order.addVariable(items);
		item.addVariable(back);
		items.setInverse(back);
		return project;
	}

	private static String text(IFile file) throws Exception {
		// Checking existence first makes a missing file fail with its path in the message, instead
		// of failing on getContents.
		assertTrue(file.exists(), file + " was not written");
		try (InputStream in = file.getContents()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	public void savedPersistentClassIsJavaWithMapping() throws Exception {
		Project project = design("CodeGenJPA", "Java Persistence API");
		project.save();
		String java = text(project.getEclipseProject().getFile("src/com/acme/model/Order.java"));
		CompilationUnit unit = ASTUtil.parse(java);
		// The message holds both the parser problems and the full source, so a failure shows where
		// the generated Java breaks.
		assertEquals(0, unit.getProblems().length, Arrays.toString(unit.getProblems()) + "\n" + java);
		// Each fragment must occur exactly as written, including spacing and the explicit new
		// ArrayList<Item>() type argument.
		for (String part : new String[] { "package com.acme.model;", "@Entity", "private String name;", "public String getName()",
				"public void setName(String name)", "@OneToMany(mappedBy = \"order\")", "private List<Item> items = new ArrayList<Item>();",
				"public void addItem(Item item)", "item.setOrder(this);", "public void removeItem(Item item)", "@Id", "private Long id;" })
			assertTrue(java.contains(part), part + " missing in\n" + java);
		assertTrue(text(project.getEclipseProject().getFile("src/com/acme/model/Item.java")).contains("@ManyToOne"));
	}

	@Test
	public void gwtServiceGetsServletAndClientInterfaces() throws Exception {
		Project project = design("CodeGenGWT", "Java Persistence API");
		ClassifierData greeting = new ClassifierData("Greeting");
		// Greeting is put in the model package on purpose: running the GWT service stereotype
		// moves it to com.acme.server, and the assertion after the run checks that move.
		project.newPackage("com.acme.model").addClassifier(greeting);
		greeting.createOperation(1, project.getIntType(), "count");
		new SelectClassStereotype(greeting, ClassStereotype.GWT_SERVICE).run();
		assertEquals("com.acme.server", greeting.getPackageData().getNameStatic());
		project.save();
		IProject p = project.getEclipseProject();
		String servlet = text(p.getFile("src/com/acme/server/Greeting.java"));
		String async = text(p.getFile("src/com/acme/client/GreetingServiceAsync.java"));
		assertTrue(servlet.contains("public class Greeting extends RemoteServiceServlet implements GreetingService"), servlet);
		assertTrue(text(p.getFile("src/com/acme/client/GreetingService.java")).contains("int count();"));
		// The async interface turns the int return of count into an AsyncCallback<Integer>
		// parameter with a void return.
		assertTrue(async.contains("void count(AsyncCallback<Integer> callback);"), async);
		// Adding the two problem counts makes zero reachable only when both files parse without
		// problems.
		assertEquals(0, ASTUtil.parse(servlet).getProblems().length + ASTUtil.parse(async).getProblems().length);
	}

	@Test
	public void hibernateMappingFileAndNoCodeForSketches() throws Exception {
		// With the Hibernate platform, Order.java must carry no @Entity and its mapping must be in
		// Order.hbm.xml beside it.
		Project project = design("CodeGenHibernate", "Hibernate");
		ClassifierData table = new ClassifierData("ORDERS");
		table.setStereotype(ClassStereotype.TABLE);
		// A class with the TABLE stereotype must produce no Java file, which the last assertion
		// checks with ORDERS.java.
		project.newPackage("com.acme.model").addClassifier(table);
		project.save();
		String java = text(project.getEclipseProject().getFile("src/com/acme/model/Order.java"));
		assertFalse(java.contains("@Entity"), java);
		String mapping = text(project.getEclipseProject().getFile("src/com/acme/model/Order.hbm.xml"));
		assertTrue(mapping.contains("<property name=\"name\"/>"), mapping);
		// The expected key column order_id is the back end's name order followed by _id.
		assertTrue(mapping.contains("<bag name=\"items\" inverse=\"true\"><key column=\"order_id\"/><one-to-many class=\"com.acme.model.Item\"/>"),
				mapping);
		assertFalse(project.getEclipseProject().getFile("src/com/acme/model/ORDERS.java").exists());
	}

	@Test
	public void storedOptionsUpdateTheProject() throws Exception {
		Project project = design("CodeGenOptions", "Java Persistence API");
		// A new ProjectProperties replaces the one set by design(), so root-package has to be
		// given again here. conf-dir sends the properties files and META-INF/persistence.xml to
		// conf.
		project.setProjectProperties(new ProjectProperties(Map.of("root-package", "com.acme", "conf-dir", "conf",
				"create-hibernate-properties", "true", "create-log4j-properties", "true")));
		Properties options = CodeGeneratorPart.getDefaultOptions(ClassStereotype.PERSISTENT, project);
		options.setProperty("src-dir", "gen");
		// The test never calls save(), so storing the options is itself expected to rewrite the
		// code under gen and to add gen to the raw classpath.
		CodeGeneratorPart.storeOptions(ClassStereotype.PERSISTENT, project, options);
		IProject p = project.getEclipseProject();
		assertTrue(p.getFile("gen/com/acme/model/Order.java").exists());
		assertTrue(Arrays.stream(project.getJavaProject().getRawClasspath()).anyMatch(e -> e.getPath().equals(p.getFolder("gen").getFullPath())));
		assertTrue(text(p.getFile("conf/hibernate.properties")).contains("hibernate.connection.url="));
		assertTrue(p.getFile("conf/log4j.properties").exists());
		assertTrue(p.getFile("conf/META-INF/persistence.xml").exists());
		assertTrue(text(p.getFile("gen/com/acme/HibernateHelper.java")).contains("createEntityManagerFactory(\"CodeGenOptions\")"));
	}

	@Test
	public void packageRootTakesTheCodeOfItsClasses() throws Exception {
		Project project = design("CodeGenRoot", "Java Persistence API");
		((PackageData) project.findPackage("com.acme.model")).setRootName("test");
		// With root name test, the package's code must go under test/, and nothing may be written
		// under src/.
		project.save();
		assertTrue(project.getEclipseProject().getFile("test/com/acme/model/Order.java").exists());
		assertFalse(project.getEclipseProject().getFile("src/com/acme/model/Order.java").exists());
	}

	@Test
	public void userBodySurvivesSecondSave() throws Exception {
		Project project = design("CodeGenBodies", "Java Persistence API");
		project.save();
		IFile file = project.getEclipseProject().getFile("src/com/acme/model/Order.java");
		// Three edits are made: a changed getter body, an added import, and a hand-written label()
		// method in front of getName. If a replace target does not match the generated text
		// exactly, String.replace changes nothing and the later assertions fail.
		String edited = text(file).replace("return name;", "return name.trim(); // mine").replace("package com.acme.model;\n",
				"package com.acme.model;\n\nimport java.util.Locale;\n").replace("\tpublic String getName()",
						"\t/** Mine. */\n\tpublic String label() {\n\t\treturn name;\n\t}\n\n\tpublic String getName()");
		// The file is written through the workspace with force true and no local history, so the
		// next save reads the edited content.
		file.setContents(new ByteArrayInputStream(edited.getBytes(StandardCharsets.UTF_8)), true, false, null);
		ClassifierData order = (ClassifierData) project.findPackage("com.acme.model").findClassifier("Order");
		order.addVariable(VariableData.createVariable(new AttributeType("int"), "count"));
		// Adding count forces a real regeneration, and the hand edits must still be present next
		// to the new getCount() accessor.
		project.save();
		String java = text(file);
		assertTrue(java.contains("return name.trim(); // mine"), java);
		assertTrue(java.contains("import java.util.Locale;"), java);
		assertTrue(java.contains("public int getCount()"), java);
		assertTrue(java.contains("\t/** Mine. */\n\tpublic String label() {\n\t\treturn name;\n\t}"), java);
		assertEquals(0, ASTUtil.parse(java).getProblems().length, java);
	}

	@Test
	public void equalsAndHashCodeFollowTheAttributes() throws Exception {
		Project project = design("CodeGenEquals", "Java Persistence API");
		// This replaces the properties from design(), so the equals and hashCode flag is the only
		// code generation property left.
		project.setCodeGenerationProperties(new CodeGenerationProperties(Map.of("generate-equals-and-hashcode", "true")));
		project.save();
		ClassifierData order = (ClassifierData) project.findPackage("com.acme.model").findClassifier("Order");
		// After name is swapped for code, equals and hashCode must use only code, and no trace of
		// name may remain anywhere in the regenerated file.
		order.removeVariable(order.findVariable("name"));
		order.addVariable(VariableData.createVariable(new AttributeType("String"), "code"));
		project.save();
		String java = text(project.getEclipseProject().getFile("src/com/acme/model/Order.java"));
		assertTrue(java.contains("return true && Objects.equals(code, other.code);") && java.contains("Objects.hash(code)"), java);
		assertFalse(java.contains("name"), java);
	}

	@Test
	public void manyToManyIsMappedByOneSideInOneJoinTable() throws Exception {
		Project project = design("CodeGenManyToMany", "Java Persistence API");
		PackageData pack = (PackageData) project.findPackage("com.acme.model");
		ClassifierData order = (ClassifierData) pack.findClassifier("Order"), product = new ClassifierData("Product");
		pack.addClassifier(product);
		product.setStereotype(ClassStereotype.PERSISTENT);
		// Both ends have multiplicity "*", so the pair is many-to-many. The association name is
		// set on the orders end only, yet the expected join table annotation appears on the Order
		// side.
		VariableData products = VariableData.createAssociation(product, "products", "*"), orders = VariableData.createAssociation(order, "orders", "*");
		order.addVariable(products);
		product.addVariable(orders);
		products.setInverse(orders);
		orders.setAssociationName("order_product");
		project.save();
		IProject p = project.getEclipseProject();
		assertTrue(text(p.getFile("src/com/acme/model/Order.java")).contains("@ManyToMany\n\t@JoinTable(name = \"order_product\")\n\tprivate List<Product>"));
		assertTrue(text(p.getFile("src/com/acme/model/Product.java")).contains("@ManyToMany(mappedBy = \"products\")\n\tprivate List<Order>"));
		((PersistentFactory) project.getCodeFactory(ClassStereotype.PERSISTENT)).setOptions(Map.of("platform", "Hibernate"));
		project.save();
		assertTrue(text(p.getFile("src/com/acme/model/Order.hbm.xml")).contains("<bag name=\"products\" table=\"order_product\"><key column=\"Order_id\"/>"
				+ "<many-to-many class=\"com.acme.model.Product\" column=\"Product_id\"/>"));
		assertTrue(text(p.getFile("src/com/acme/model/Product.hbm.xml")).contains("<bag name=\"orders\" table=\"order_product\" inverse=\"true\">"));
	}

	@Test
	public void daoStereotypeLinksBothWaysAndGetsDataAccess() throws Exception {
		Project project = design("CodeGenDAO", "Java Persistence API");
		ClassifierData order = (ClassifierData) project.findPackage("com.acme.model").findClassifier("Order");
		ClassifierData dao = new ClassifierData("OrderDAO");
		((PackageData) project.findPackage("com.acme.model")).addClassifier(dao);
		// The DAO stereotype asks for its target class through SelectData. This stub checks that
		// Order is offered and chooses it, and the other two methods return null.
		NamedObjects.getInstance().register(SelectData.class, new SelectData() {
			public Object selectData(String title, String message, Data[] items) {
				assertTrue(Arrays.asList(items).contains(order));
				return order;
			}

			public com.galberio.core.Classifier selectClass(String title, Project p) {
				return null;
			}

			public Project selectProject(String title, String message, Project initial) {
				return null;
			}
		});
		new SelectClassStereotype(dao, ClassStereotype.DAO).run();
		assertSame(ClassStereotype.DAO, dao.getClassStereotype());
		// DAO_TARGET on the DAO has type Order, and its inverse is DAO_CLASS on Order. Going back
		// through that inverse must lead to the DAO.
		Variable target = dao.findVariable("DAO_TARGET");
		assertNotNull(target);
		assertSame(order, target.getType());
		assertSame(order.findVariable("DAO_CLASS"), target.getInverse());
		assertSame(dao, target.getInverse().getInverse().getClassifier());
		assertFalse(order.canCreateVariable("DAO_CLASS"));
		// As with the GWT service, running the stereotype moves the class into a package of its
		// own, here com.acme.dao.
		assertEquals("com.acme.dao", dao.getPackageData().getNameStatic());

		project.save();
		String java = text(project.getEclipseProject().getFile("src/com/acme/dao/OrderDAO.java"));
		assertTrue(java.contains("public Order find(Long id)") && java.contains("public List<Order> findAll()"), java);
		// The DAO_CLASS back link exists in the model, but it must not be written into Order.java.
		assertFalse(text(project.getEclipseProject().getFile("src/com/acme/model/Order.java")).contains("DAO_CLASS"));
		assertEquals(0, ASTUtil.parse(java).getProblems().length, java);
	}

	@Test
	public void queryAndDesignedObjectsAreTheBodies() throws Exception {
		Project project = design("CodeGenQuery", "Hibernate");
		ClassifierData order = (ClassifierData) project.findPackage("com.acme.model").findClassifier("Order");
		// The parameter name matches the :name placeholder, and the expected body binds it with
		// setParameter("name", name).
		OperationData find = order.createOperation(1, new AttributeType("List<Order>"), "findByName");
		find.setParameters(List.of(VariableData.createVariable(new AttributeType("String"), "name")));
		find.setQuery(new Query(find, "from Order o where o.name = :name"));
		// A designed object named order becomes the body of sample, which the test checks as Order
		// order = new Order();.
		order.createOperation(1, project.getVoidType(), "sample").designObjects().getDiagram().createObject(order, null, "order",
				new Point(10, 10));
		project.save();
		// The query is changed after the first save, and the second save must write the new query
		// text. So the query body is regenerated from the model, and any earlier text in the file
		// is replaced.
		find.getQuery().setQuery("from Order o where o.name like :name");
		project.save();
		String java = text(project.getEclipseProject().getFile("src/com/acme/model/Order.java"));
		assertTrue(java.contains("public List<Order> findByName(String name) {\n\t\treturn HibernateHelper.openSession()"
				+ ".createQuery(\"from Order o where o.name like :name\")\n\t\t\t.setParameter(\"name\", name).list();"), java);
		assertTrue(java.contains("import com.acme.HibernateHelper;") && java.contains("Order order = new Order();"), java);
		assertEquals(0, ASTUtil.parse(java).getProblems().length, java);
	}
}
