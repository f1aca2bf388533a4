/*
 * Generates persistent entity classes and the project files they need. Most outputs depend on
 * platformIsJPA, which reads the platform option of the project's persistent factory. JPA classes
 * get annotations from the tag and annotation hooks, while Hibernate classes get an hbm.xml
 * mapping written after each class. updateProject writes configuration files only when they are
 * absent, then regenerates the helper that builds the session or entity-manager factory. Column
 * names, generated ids and the owning end of many-to-many associations are derived the same way in
 * annotations and in mapping files.
 */
package com.galberio.codegen.hibernate;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;

import com.galberio.codegen.CodeFactory;
import com.galberio.codegen.CodeGeneratorOptions;
import com.galberio.commons.ui.properties.ChoiceUserOption;
import com.galberio.commons.ui.properties.StringUserOption;
import com.galberio.config.ProjectProperties;
import com.galberio.config.SourceDirUserOption;
import com.galberio.core.ClassStereotype;
import com.galberio.core.Classifier;
import com.galberio.core.ClassifierData;
import com.galberio.core.Project;
import com.galberio.core.Tag;
import com.galberio.core.Variable;
import com.galberio.core.VariableData;
import com.galberio.designer.DesignerPlugin;

/**
 * The code generator for Persistent classes, for Hibernate or JPA according to its "platform"
 * option. The platforms are "Hibernate" and "Java Persistence API". JPA classes get their
 * mapping as annotations, Hibernate classes a mapping file Name.hbm.xml beside the class.
 */
public class PersistentFactory extends CodeFactory {
	/**
	 * The order matters: index 1 is the JPA entry, which the constructor uses as the default and
	 * platformIsJPA compares against.
	 */
	public static final String[] ALL_PLATFORMS = { "Hibernate", "Java Persistence API" };
	/**
	 * A package prefix ending in a dot, joined directly with simple type names.
	 */
	static final String JPA = "jakarta.persistence.";
	/** The class that opens sessions (or entity managers), in the root package. */
	public static final String HELPER = "HibernateHelper";

	public PersistentFactory() {
		getOptions().setProperty("model-package", "model");
		getOptions().setProperty("dao-package", "dao");
		getOptions().setProperty("platform", ALL_PLATFORMS[1]);
	}

	/**
	 * Does the project's persistent factory generate for JPA?
	 */
	public static boolean platformIsJPA(Project project) {
		// Without a persistent factory this is false, so Hibernate output is the fallback.
		CodeFactory factory = project.getCodeFactory(ClassStereotype.PERSISTENT);
		return factory != null && ALL_PLATFORMS[1].equals(factory.getOptions().getProperty("platform"));
	}

	@Override
	public CodeGeneratorOptions getOptionTypes() {
		return new CodeGeneratorOptions(new SourceDirUserOption(SRC_DIR, "Source directory"),
				new StringUserOption("model-package", "Model package"), new StringUserOption("dao-package", "DAO package"),
				new ChoiceUserOption("platform", "Persistence platform", ALL_PLATFORMS));
	}

	/**
	 * Also writes the configuration files that the project properties ask for, and the helper class
	 * once a root package is set.
	 */
	@Override
	public void updateProject() {
		super.updateProject();
		ProjectProperties props = project.getProjectProperties();
		try {
			IContainer conf = folder(project, props.getOptions().getProperty("conf-dir"));
			// parseBoolean gives false for a missing value or anything other than "true", and the
			// file is then skipped.
			if (Boolean.parseBoolean(props.getOptions().getProperty("create-hibernate-properties")))
				createFile(conf.getFile(new Path("hibernate.properties")), hibernateProperties());
			if (Boolean.parseBoolean(props.getOptions().getProperty("create-log4j-properties")))
				createFile(conf.getFile(new Path("log4j.properties")), "log4j.rootLogger=INFO, stdout\n"
						+ "log4j.appender.stdout=org.apache.log4j.ConsoleAppender\n"
						+ "log4j.appender.stdout.layout=org.apache.log4j.PatternLayout\n"
						+ "log4j.appender.stdout.layout.ConversionPattern=%d %-5p %c{1} - %m%n\n");
			// The persistence unit is named after the Eclipse project, the same name the helper
			// passes to createEntityManagerFactory, so the two must stay in step.
			if (platformIsJPA(project))
				createFile(conf.getFile(new Path("META-INF/persistence.xml")),
						"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<persistence xmlns=\"https://jakarta.ee/xml/ns/persistence\" version=\"3.0\">\n"
								+ "\t<persistence-unit name=\"" + project.getEclipseProject().getName() + "\"/>\n</persistence>\n");
		} catch (CoreException e) {
			DesignerPlugin.error("Could not write the configuration files", e);
		}
		// The helper is generated only once a root package is set.
		if (props.getRootPackage() != null)
			buildHibernateHelper();
	}

	/**
	 * Unlike writeFile, this leaves existing files untouched, so edits to configuration files
	 * survive later updates.
	 */
	private static void createFile(IFile file, String text) throws CoreException {
		if (!file.exists())
			writeFile(file, text);
	}

	/** Connection settings from the project's database properties, if any. */
	private String hibernateProperties() {
		StringBuilder s = new StringBuilder();
		// Each pair maps a JDBC option name to a Hibernate property suffix, e.g. "user" becomes
		// hibernate.connection.username.
		String[][] keys = { { "driver", "driver_class" }, { "url", "url" }, { "user", "username" }, { "password", "password" } };
		for (String[] k : keys) {
			// With no JDBC data, or a missing option, the property is still written, with an empty
			// value.
			String value = project.getJDBCData() == null ? null : project.getJDBCData().getOptions().getProperty(k[0]);
			s.append("hibernate.connection.").append(k[1]).append('=').append(value == null ? "" : value).append('\n');
		}
		return s.append("hibernate.hbm2ddl.auto=update\nhibernate.show_sql=true\n").toString();
	}

	/**
	 * Generates the helper class that holds the session or entity-manager factory in the root package.
	 */
	public void buildHibernateHelper() {
		try {
			// Removes a trailing dot from the qualified empty name, so the helper's package is the
			// root package itself.
			JavaSource src = new JavaSource(qualify("").replaceAll("\\.$", ""), HELPER);
			src.imports.clear(); // all generated: those of the other platform go
			boolean jpa = platformIsJPA(project);
			String factory = src.use(jpa ? JPA + "EntityManagerFactory" : "org.hibernate.SessionFactory");
			src.line("/**\n * Opens " + (jpa ? "entity managers" : "sessions") + " on the project's database.\n */");
			// The factory is created lazily on the first call, and the static methods are
			// synchronized so concurrent first calls build only one factory.
			src.line("public class " + HELPER + " {\n\tprivate static " + factory + " factory;\n");
			if (jpa)
				src.method(null, "public static synchronized " + src.use(JPA + "EntityManager") + " createEntityManager()",
						"if (factory == null)\n\tfactory = " + src.use(JPA + "Persistence") + ".createEntityManagerFactory(\""
								+ project.getEclipseProject().getName() + "\");\nreturn factory.createEntityManager();");
			else {
				StringBuilder body = new StringBuilder("if (factory == null) {\n\t" + src.use("org.hibernate.cfg.Configuration")
						+ " configuration = new Configuration();");
				// Each persistent classifier is registered with addClass, which reads the
				// Name.hbm.xml that generate writes beside each class.
				for (Classifier c : project.getClassifiersWithStereotype(ClassStereotype.PERSISTENT))
					body.append("\n\tconfiguration.addClass(").append(src.use(((ClassifierData) c).getQualifiedName())).append(".class);");
				src.method(null, "public static synchronized " + src.use("org.hibernate.Session") + " openSession()",
						body + "\n\tfactory = configuration.buildSessionFactory();\n}\nreturn factory.openSession();");
			}
			src.line("}");
			src.write();
		} catch (CoreException e) {
			DesignerPlugin.error("Could not build " + HELPER, e);
		}
	}

	public String getModelPackageName() {
		return qualify(getOptions().getProperty("model-package"));
	}

	public String getDaoPackageName() {
		return qualify(getOptions().getProperty("dao-package"));
	}

	@Override
	public Tag newClassTag(ClassifierData cl) {
		// For class Order this gives @Table(name = "Order"); Hibernate classes get no tag.
		return platformIsJPA(project) ? new Tag("@Table(name = \"" + cl.getNameStatic() + "\")") : null;
	}

	@Override
	public Tag newVariableTag(VariableData var) {
		if (!platformIsJPA(project))
			return null;
		// Attributes map to a column of their own name and associations to a "name_id" join
		// column, the same column name mappingFile uses for many-to-one ends.
		return new Tag(var.isAttributeType() ? "@Column(name = \"" + var.getNameStatic() + "\")"
				: "@JoinColumn(name = \"" + var.getNameStatic() + "_id\")");
	}

	@Override
	public IFile generate(ClassifierData cl) throws CoreException {
		IFile file = super.generate(cl);
		// The mapping file is overwritten on every generation, unlike the configuration files.
		if (!platformIsJPA(project))
			writeFile(file.getParent().getFile(new Path(cl.getNameStatic() + ".hbm.xml")), mappingFile(cl));
		return file;
	}

	@Override
	protected String classHeader(ClassifierData cl, JavaSource src) {
		// Adds Serializable to whatever header the base class builds.
		return super.classHeader(cl, src) + " implements " + src.use("java.io.Serializable");
	}

	@Override
	protected void writeClassAnnotations(ClassifierData cl, JavaSource src) {
		if (platformIsJPA(project)) {
			// Tags such as @Table(...) need the whole package.
			src.imports.add("import " + JPA + "*;");
			src.line("@Entity");
		}
	}

	@Override
	protected void writeFieldAnnotations(Variable v, JavaSource src) {
		if (!platformIsJPA(project))
			return;
		Variable inverse = v.getInverse();
		if (v.getStereotype() == com.galberio.core.VariableStereotype.ID)
			src.line("\t@Id\n\t@GeneratedValue");
		else if (!v.getType().isAttributeType()) {
			// With no inverse, the other side is taken as the opposite kind, so a single end
			// becomes @ManyToOne and a to-many end becomes @OneToMany.
			boolean otherSingle = inverse == null ? !v.isSingle() : inverse.isSingle();
			String kind = v.isSingle() ? (otherSingle ? "@OneToOne" : "@ManyToOne") : (otherSingle ? "@OneToMany" : "@ManyToMany");
			// The to-many end of a two-way one-to-many association is mapped by the other end, and so is the end
			// of a many-to-many association that does not own it.
			boolean mapped = inverse != null && !v.isSingle() && (otherSingle || owningEnd(v) != v);
			// A join table name is given only on the owning many-to-many end, and only when either
			// end names the association.
			String table = kind.equals("@ManyToMany") && !mapped ? associationName(v) : null;
			// For Author.books against Book.authors, books owns, so authors gets
			// @ManyToMany(mappedBy = "books"), while books gets plain @ManyToMany plus @JoinTable
			// if the association is named.
			src.line("\t" + kind + (mapped ? "(mappedBy = \"" + inverse.getNameStatic() + "\")" : "")
					+ (table != null ? "\n\t@JoinTable(name = \"" + table + "\")" : ""));
		}
	}

	/** A class without an ID attribute gets a generated id. */
	@Override
	protected void writeMembers(ClassifierData cl, JavaSource src) {
		// Classes with an ID attribute keep it; others get a Long id, which DAOFactory and
		// mappingFile's "id" default both assume.
		if (findId(cl) != null)
			return;
		src.line((platformIsJPA(project) ? "\t@Id\n\t@GeneratedValue\n" : "") + "\tprivate Long id;\n");
		src.method(null, "public Long getId()", "return id;");
		src.method(null, "public void setId(Long id)", "this.id = id;");
	}

	/** Of the two ends of a many-to-many association, the one that owns its mapping: the first by class and end name. */
	private static Variable owningEnd(Variable v) {
		Variable inverse = v.getInverse();
		String end = ((ClassifierData) inverse.getType()).getNameStatic() + "." + v.getNameStatic();
		// Both ends pick the same winner. For Author.books and Book.authors, "Author.books" sorts
		// before "Book.authors", so books owns whichever end is asked.
		return end.compareTo(((ClassifierData) v.getType()).getNameStatic() + "." + inverse.getNameStatic()) <= 0 ? v : inverse;
	}

	/** The association name given on either end of the association, or null. */
	private static String associationName(Variable v) {
		String name = ((VariableData) v).getAssociationName();
		// The name on v wins; if both are null the result is null, and callers then omit
		// @JoinTable or build a default table name.
		return name != null ? name : ((VariableData) v.getInverse()).getAssociationName();
	}

	/** The Hibernate mapping of the class. */
	private String mappingFile(ClassifierData cl) {
		StringBuilder s = new StringBuilder("<?xml version=\"1.0\"?>\n<!DOCTYPE hibernate-mapping PUBLIC \"-//Hibernate/Hibernate Mapping DTD 3.0//EN\"\n"
				+ "\t\"http://www.hibernate.org/dtd/hibernate-mapping-3.0.dtd\">\n<hibernate-mapping>\n\t<class name=\"" + cl.getQualifiedName()
				+ "\" table=\"" + cl.getNameStatic() + "\">\n");
		Variable id = findId(cl);
		// Without an ID attribute the id is named "id", matching the field writeMembers generates;
		// either way the native generator is used.
		s.append("\t\t<id name=\"").append(id == null ? "id" : id.getNameStatic()).append("\"><generator class=\"native\"/></id>\n");
		for (Variable v : fields(cl)) {
			String name = v.getNameStatic();
			// The id attribute was already mapped by the id element above.
			if (v == id)
				continue;
			if (v.getType().isAttributeType())
				s.append("\t\t<property name=\"").append(name).append("\"/>\n");
			else {
				String type = ((ClassifierData) v.getType()).getQualifiedName();
				Variable inverse = v.getInverse();
				// A single end becomes many-to-one on a "name_id" column, e.g. customer maps to
				// customer_id, matching the JPA @JoinColumn.
				if (v.isSingle())
					s.append("\t\t<many-to-one name=\"").append(name).append("\" class=\"").append(type).append("\" column=\"")
							.append(name).append("_id\"/>\n");
				else if (inverse == null || inverse.isSingle())
					s.append("\t\t<bag name=\"").append(name).append("\" inverse=\"").append(inverse != null).append("\"><key column=\"")
							.append(inverse != null ? inverse.getNameStatic() : cl.getNameStatic()).append("_id\"/><one-to-many class=\"")
							.append(type).append("\"/></bag>\n");
				else {
					Variable owner = owningEnd(v);
					String table = associationName(v), other = ((ClassifierData) v.getType()).getNameStatic();
					// The default table puts the owning class first, so Author.books and
					// Book.authors both yield Author_Book. The non-owning end is marked inverse,
					// and each side keys on its own class name plus "_id".
					if (table == null)
						table = owner == v ? cl.getNameStatic() + "_" + other : other + "_" + cl.getNameStatic();
					s.append("\t\t<bag name=\"").append(name).append("\" table=\"").append(table).append(owner == v ? "" : "\" inverse=\"true")
							.append("\"><key column=\"").append(cl.getNameStatic()).append("_id\"/><many-to-many class=\"").append(type)
							.append("\" column=\"").append(other).append("_id\"/></bag>\n");
				}
			}
		}
		return s.append("\t</class>\n</hibernate-mapping>\n").toString();
	}
}
