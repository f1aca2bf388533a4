/*
 * Tests the JDBC table import against an HSQLDB server that runs once for the whole class, on a
 * free loopback port with an in-memory database. startDatabase creates four tables and a user, and
 * registers a SelectText that returns every item, so any table choice accepts all tables.
 * importTables fills the wizard's pages through their SWT controls in page order and then executes
 * the wizard. The tests check the classes and associations the import builds, the Groovy script
 * the wizard writes, the schema import in a separate VM, and driver loading.
 */
package com.galberio.designer.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.hsqldb.server.Server;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.galberio.classes.AssocSymbol;
import com.galberio.classes.ClassDiagram;
import com.galberio.commons.ui.wizard.AbstractWizardPage;
import com.galberio.core.ClassStereotype;
import com.galberio.core.ClassifierData;
import com.galberio.core.PackageData;
import com.galberio.core.Project;
import com.galberio.core.Variable;
import com.galberio.core.VariableStereotype;
import com.galberio.dynamic_util.Converter;
import com.galberio.importjdbc.AbstractImportJDBCWizard;
import com.galberio.importjdbc.ImportJDBCClasses;
import com.galberio.importjdbc.ImportJDBCTables;
import com.galberio.importjdbc.LaunchImportJDBCTables;
import com.galberio.importjdbc.ReplaceGroovyBlock;
import com.galberio.jdbc.JDBCDriverNotFoundException;
import com.galberio.jdbc.metadata.DatabaseSchema;
import com.galberio.jdbcimporter.JDBCConnectionManagerImpl;
import com.galberio.jdbcimporter.JDBCConnectionProperties;
import com.galberio.ui.SelectText;
import com.galberio.util.NamedObjects;

/**
 * The JDBC import against an HSQLDB server on the loopback interface: a customer, its orders, and
 * products joined to orders by a join table.
 */
public class JdbcImportTest {
	private static Server server;
	private static String url;

	@BeforeAll
	public static void startDatabase() throws Exception {
		int port;
		// Binding port 0 lets the operating system pick a free port. The socket is closed at once
		// so the server can bind that same port.
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = socket.getLocalPort();
		}
		server = new Server();
		server.setAddress("127.0.0.1");
		server.setPort(port);
		server.setDatabaseName(0, "shop");
		// The mem: path keeps the data in memory, so it is gone when the server stops. Database 0
		// is published under the name shop, which ends the url.
		server.setDatabasePath(0, "mem:shop");
		server.setSilent(true);
		// Stopping the server must not call System.exit, which would end the test VM.
		server.setNoSystemExit(true);
		server.start();
		url = "jdbc:hsqldb:hsql://127.0.0.1:" + port + "/shop";
		// connection builds its properties from url, so url has to be set before this line.
		try (Connection c = new JDBCConnectionManagerImpl().createConnection(connection("PUBLIC"));
				Statement s = c.createStatement()) {
			s.execute("CREATE TABLE customer (id INTEGER PRIMARY KEY, name VARCHAR(40) NOT NULL, version INTEGER)");
			// orders references customer. order_product has two foreign keys and a version column,
			// and the first test expects it to become a many-to-many association between ORDERS
			// and PRODUCT rather than a class.
			s.execute("CREATE TABLE orders (id INTEGER PRIMARY KEY, customer_id INTEGER REFERENCES customer(id))");
			s.execute("CREATE TABLE product (id INTEGER PRIMARY KEY, price DECIMAL(10,2))");
			s.execute("CREATE TABLE order_product (order_id INTEGER REFERENCES orders(id),"
					+ " product_id INTEGER REFERENCES product(id), version INTEGER)");
			// A second user whose password holds a blank and an equals sign. The separate-VM test
			// uses it to check that such a value survives argument passing.
			s.execute("CREATE USER TESTER PASSWORD 'a b=c' ADMIN");
		}
		// The table selection answers with every table.
		NamedObjects.getInstance().register(SelectText.class, new SelectText() {
			// Returning the items unchanged selects every table offered.
			public <T> List<T> selectMany(String title, String message, List<T> items, Converter<T> toText) {
				return items;
			}
		});
	}

	@AfterAll
	public static void stopDatabase() {
		NamedObjects.getInstance().register(SelectText.class, null);
		server.stop();
	}

	@AfterEach
	public void closeDialogs() {
		// A failed assertion inside importTables leaves its dialog open. Closing every shell whose
		// data is a WizardDialog keeps such a dialog from carrying over into the next test.
		for (Shell shell : PlatformUI.getWorkbench().getDisplay().getShells()) {
			if (shell.getData() instanceof WizardDialog)
				((WizardDialog) shell.getData()).close();
		}
	}

	private static JDBCConnectionProperties connection(String schema) {
		// Each entry is a key=value string. The password is empty, and the schema is the one
		// passed in.
		return new JDBCConnectionProperties(Arrays.asList("driver=org.hsqldb.jdbcDriver", "url=" + url, "user=SA",
				"password=", "schema=" + schema));
	}

	/** Runs the wizard's pages as the user does: JDBC settings typed in, schema PUBLIC chosen, Finish. */
	private static void importTables(PackageData pack) throws Exception {
		// An anonymous subclass reaches createWizard through its own open method, so the test
		// builds the wizard for the package without going through the menu.
		AbstractImportJDBCWizard wizard = new ImportJDBCClasses() {
			AbstractImportJDBCWizard open() {
				return createWizard(pack);
			}
		}.open();
		WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
		// create builds the shell and page controls without opening the dialog, so the fields can
		// be filled without a user event loop.
		dialog.create();
		IWizardPage[] pages = wizard.getPages();
		assertEquals("JDBC Connection", pages[0].getTitle());
		List<Control> fields = new ArrayList<Control>();
		// The first collected control is the driver combo. The next four texts get url, SA and two
		// empty strings, in the order the page lays them out.
		controls((Composite) pages[0].getControl(), fields);
		((Combo) fields.get(0)).setText("org.hsqldb.jdbcDriver");
		String[] values = { url, "SA", "", "" };
		for (int i = 0; i < values.length; i++)
			((Text) fields.get(i + 1)).setText(values[i]);
		// complete stores the typed settings in the project's JDBC data, which the next assertion
		// reads back.
		assertTrue(((AbstractWizardPage) pages[0]).complete());
		assertEquals(url, pack.getProject().getJDBCData().getOptions().getProperty("url"));

		AbstractWizardPage schemaPage = (AbstractWizardPage) pages[1];
		// The schema page must not be skipped. prepare has to succeed before the list below can be
		// searched for PUBLIC.
		assertFalse(schemaPage.skip());
		assertTrue(schemaPage.prepare());
		fields.clear();
		controls((Composite) schemaPage.getControl(), fields);
		org.eclipse.swt.widgets.List list = (org.eclipse.swt.widgets.List) fields.get(0);
		list.setSelection(list.indexOf("PUBLIC"));
		// setSelection fires no event, so a Selection event is sent by hand for the page to take
		// the chosen schema.
		list.notifyListeners(SWT.Selection, new Event());
		assertTrue(schemaPage.complete());
		assertEquals("PUBLIC", pack.getProject().getJDBCData().getSchema());

		assertTrue(((AbstractWizardPage) pages[2]).prepare());
		// execute runs the import directly, in place of the dialog's Finish button.
		wizard.execute();
	}

	/** The combos, texts and lists under a composite, in order. */
	private static void controls(Composite parent, List<Control> found) {
		for (Control c : parent.getChildren()) {
			// && binds tighter than ||, so the WRAP test applies only to Text: wrapping texts are
			// skipped and only single-line input fields are collected. Combo is tested before
			// Composite because a Combo is itself a Composite and would otherwise be searched
			// instead of collected.
			if (c instanceof Combo || c instanceof org.eclipse.swt.widgets.List || c instanceof Text && (c.getStyle() & SWT.WRAP) == 0)
				found.add(c);
			else if (c instanceof Composite)
				controls((Composite) c, found);
		}
	}

	@Test
	public void importThroughTheWizardGivesClassesIdsAndAssociations() throws Exception {
		Project project = TestProjects.createDesignProject("JdbcImport");
		PackageData pack = project.newPackage("shop");
		importTables(pack);

		ClassifierData customer = (ClassifierData) pack.findClassifier("CUSTOMER");
		ClassifierData orders = (ClassifierData) pack.findClassifier("ORDERS");
		ClassifierData product = (ClassifierData) pack.findClassifier("PRODUCT");
		assertNotNull(customer);
		// ORDER_PRODUCT, holding only two foreign keys and a version column, becomes an
		// association, not a class.
		assertNull(pack.findClassifier("ORDER_PRODUCT"), "a join table is no class");
		assertSame(ClassStereotype.TABLE, customer.getClassStereotype());
		assertSame(VariableStereotype.ID, customer.findVariable("id").getStereotype());
		assertNull(customer.findVariable("name").getStereotype());
		assertNull(customer.findVariable("version"), "importColumns.properties ignores it");
		// The foreign key column keeps its name as the association's name and points to CUSTOMER
		// with a single value.
		Variable toCustomer = orders.findVariable("customer_id");
		assertSame(customer, toCustomer.getType());
		assertTrue(toCustomer.isSingle());
		// The join table turns into product_id on ORDERS, many-valued, whose inverse is order_id
		// on PRODUCT.
		Variable toProducts = orders.findVariable("product_id");
		assertSame(product, toProducts.getType());
		assertFalse(toProducts.isSingle());
		assertSame(product.findVariable("order_id"), toProducts.getInverse());
		assertSame(orders, product.findVariable("order_id").getType());

		// The script the wizard wrote has the template's blocks; an edited block changes the next import.
		IFile script = project.getFile("ImportJDBC.groovy");
		String text = new String(script.getContents().readAllBytes(), script.getCharset());
		List<ReplaceGroovyBlock> blocks = ReplaceGroovyBlock.parse(text);
		// The template's blocks in file order are ignoreTables, addedClass and addedAssociation,
		// so index 1 is addedClass.
		assertEquals("[ignoreTables, addedClass, addedAssociation]", blocks.stream().map(ReplaceGroovyBlock::getName).toList().toString());
		ReplaceGroovyBlock addedClass = blocks.get(1);
		addedClass.setText("    protected void addedClass(ClassifierData cl) {\n"
				+ "        cl.setStereotype(com.galberio.core.ClassStereotype.PERSISTENT)\n    }");
		// generate returns the whole script, with this block's content replaced by the text set
		// above.
		text = addedClass.generate(text);
		// A block marker with more text after the block name on its line, left unedited, must
		// regenerate to identical text.
		String sameLine = "// BLOCK(tables) to skip\ndef tables = ['a']\n";
		assertEquals(sameLine, new ReplaceGroovyBlock(sameLine).generate(sameLine));
		// The replaced block ends where it did, followed by a blank line and the template's next
		// comment.
		assertTrue(text.contains("ClassStereotype.PERSISTENT)\n    }\n\n    // Called for each association"));
		// Writing the edited script back makes the next import run it, so addedClass now marks
		// CUSTOMER as persistent.
		script.setContents(new ByteArrayInputStream(text.getBytes(script.getCharset())), true, false, null);
		importTables(pack);
		assertSame(ClassStereotype.PERSISTENT, ((ClassifierData) pack.findClassifier("CUSTOMER")).getClassStereotype());
	}

	@Test
	public void aSecondImportKeepsTheManyToManyLineOfADiagram() throws Exception {
		Project project = TestProjects.createDesignProject("JdbcReimport");
		PackageData pack = project.newPackage("shop");
		// The diagram draws ORDERS and PRODUCT with their associations. After a second import,
		// exactly one association symbol must remain.
		importTables(pack);
		ClassDiagram diagram = new ClassDiagram("Shop");
		pack.addDiagram(diagram);
		diagram.drawClassAndAssociations(pack.findClassifier("ORDERS"));
		diagram.drawClassAndAssociations(pack.findClassifier("PRODUCT"));
		importTables(pack);
		assertEquals(1, diagram.getSymbols().stream().filter(s -> s instanceof AssocSymbol).count());
	}

	@Test
	public void separateVmImportWritesASchemaThatReadsBack() throws Exception {
		// A value keeps its '=' and blanks through the arguments of the separate VM.
		JDBCConnectionProperties conn = connection("PUBLIC");
		// With ifexists=true, HSQLDB refuses to create a new database, so the launched import can
		// only reach the running shop database.
		conn.getOptions().setProperty("url", url + ";ifexists=true");
		conn.getOptions().setProperty("user", "TESTER");
		conn.getOptions().setProperty("password", "a b=c");
		// The import-schema flag and an output path are appended to the arguments. The options
		// parsed back from them must equal the originals, including the password with its blank
		// and equals sign.
		List<String> args = new ArrayList<String>(conn.getArgumentList());
		args.addAll(Arrays.asList(ImportJDBCTables.IMPORT_SCHEMA, "/tmp/out"));
		assertEquals(conn.getOptions(), new JDBCConnectionProperties(args).getOptions());

		Project project = TestProjects.createDesignProject("JdbcLaunch");
		IJavaProject javaProject = project.getJavaProject();
		// The HSQLDB bundle's file is added to the Java project's raw classpath, so the separately
		// launched import can load the driver.
		List<IClasspathEntry> classpath = new ArrayList<IClasspathEntry>(Arrays.asList(javaProject.getRawClasspath()));
		File driver = FileLocator.getBundleFile(Platform.getBundle("org.hsqldb.hsqldb"));
		classpath.add(JavaCore.newLibraryEntry(new Path(driver.getAbsolutePath()), null, null));
		javaProject.setRawClasspath(classpath.toArray(new IClasspathEntry[0]), null);
		project.setJDBCData(conn);
		File out = project.getEclipseProject().getLocation().append("schema.ser").toFile();
		// importSchema is expected to write a serialized DatabaseSchema to out and return true;
		// the schema is read back with Java serialization.
		assertTrue(new LaunchImportJDBCTables().importSchema(project, out));
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(out))) {
			DatabaseSchema schema = (DatabaseSchema) in.readObject();
			// The schema holds all four tables, the join table included, along with the foreign
			// key from ORDERS to CUSTOMER and the primary key of CUSTOMER.
			assertEquals(4, schema.getTables().size());
			assertEquals("CUSTOMER", schema.findTable("ORDERS").findColumn("customer_id").getForeignKey().getReferencedTable());
			assertTrue(schema.findTable("CUSTOMER").findColumn("id").isPrimaryKey());
		}
		// With a wrong password for TESTER the launched import fails, and the caller sees a
		// RuntimeException.
		conn.getOptions().setProperty("password", "a b");
		assertThrows(RuntimeException.class, () -> new LaunchImportJDBCTables().importSchema(project, out));
	}

	@Test
	public void theListedDriversLoadAndAnUnknownOneIsReported() throws Exception {
		// Each listed driver class has to load. The url with the unknown subprotocol then gives an
		// SQLException whose message contains "does not accept", which the test takes as the sign
		// of a loaded driver.
		for (String driver : new String[] { "org.postgresql.Driver", "com.mysql.jdbc.Driver", "org.hsqldb.jdbcDriver",
				"org.apache.derby.jdbc.ClientDriver" }) {
			JDBCConnectionProperties conn = connection("PUBLIC");
			conn.getOptions().setProperty("driver", driver);
			conn.getOptions().setProperty("url", "jdbc:nobody:x");
			SQLException e = assertThrows(SQLException.class, () -> new ImportJDBCTables(conn).getSchemas(), driver);
			assertTrue(e.getMessage().contains("does not accept"), e.getMessage());
		}
		JDBCConnectionProperties conn = connection("PUBLIC");
		// An unknown driver class gives JDBCDriverNotFoundException, whose message names the
		// class.
		conn.getOptions().setProperty("driver", "org.example.NoDriver");
		JDBCDriverNotFoundException e = assertThrows(JDBCDriverNotFoundException.class,
				() -> new ImportJDBCTables(conn).getSchemas());
		assertTrue(e.getMessage().contains("org.example.NoDriver"));
	}
}
