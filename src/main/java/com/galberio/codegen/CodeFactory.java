package com.galberio.codegen;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Modifier;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.osgi.service.prefs.BackingStoreException;

import com.galberio.codegen.gwt.GWTServiceFactory;
import com.galberio.codegen.hibernate.DAOFactory;
import com.galberio.codegen.hibernate.PersistentFactory;
import com.galberio.commons.ui.properties.AbstractConfigurableElement;
import com.galberio.config.CodeGenerationProperties;
import com.galberio.config.SourceDirOption;
import com.galberio.config.SourceDirUserOption;
import com.galberio.core.ClassStereotype;
import com.galberio.core.Classifier;
import com.galberio.core.ClassifierData;
import com.galberio.core.DesignedObjects;
import com.galberio.core.DesignedPackage;
import com.galberio.core.Operation;
import com.galberio.core.OperationData;
import com.galberio.core.Project;
import com.galberio.core.Tag;
import com.galberio.core.TypeRef;
import com.galberio.core.Variable;
import com.galberio.core.VariableData;
import com.galberio.core.VariableStereotype;
import com.galberio.designer.DesignerPlugin;
import com.galberio.parser.ParserException;
import com.galberio.parser.QueryParser;

/**
 * The code generator of one class stereotype; its options are edited on the project property pages.
 * {@link #generateCode(Project)} writes the Java source of every designed class of a project that is
 * not a sketch, {@link #generate(ClassifierData)} that of one class.
 */
public abstract class CodeFactory extends AbstractConfigurableElement {
	/** The option key of the output source folder. */
	public static final String SRC_DIR = "src-dir";
	private static final String DEFAULT_DIR = "(default)";
	/** Simple names of attribute types that need an import. */
	private static final Map<String, String> KNOWN_TYPES = new HashMap<String, String>();
	static {
		for (String q : new String[] { "java.util.Date", "java.math.BigDecimal", "java.math.BigInteger", "java.sql.Timestamp",
				"java.sql.Time", "java.sql.Blob", "java.sql.Clob", "java.time.LocalDate", "java.time.LocalDateTime", "java.util.List",
				"java.util.Set", "java.util.Collection", "java.util.Map" })
			KNOWN_TYPES.put(q.substring(q.lastIndexOf('.') + 1), q);
	}

	protected Project project;
	protected ClassStereotype stereotype;

	protected CodeFactory() {
		super(null);
		getOptions().setProperty(SRC_DIR, DEFAULT_DIR);
	}

	/**
	 * A new factory for classes of the stereotype (null for classes without one), not yet attached
	 * to a project.
	 */
	public static CodeFactory create(ClassStereotype stereotype) {
		CodeFactory factory = stereotype == ClassStereotype.PERSISTENT ? new PersistentFactory()
				: stereotype == ClassStereotype.DAO ? new DAOFactory()
						: stereotype == ClassStereotype.GWT_SERVICE ? new GWTServiceFactory() : new ClassFactory();
		factory.stereotype = stereotype;
		return factory;
	}

	/** Attaches the factory to the project whose code it writes. */
	public void setProject(Project project) {
		this.project = project;
	}

	/** Options not in the map keep their value (so defaults stay). */
	@Override
	public void setOptions(Map<?, ?> options) {
		Properties merged = new Properties();
		merged.putAll(getOptions());
		merged.putAll(options);
		super.setOptions(merged);
	}

	/**
	 * The kinds of user option, or null when there are none.
	 */
	public CodeGeneratorOptions getOptionTypes() {
		return new CodeGeneratorOptions(new SourceDirUserOption(SRC_DIR, "Source directory"));
	}

	/**
	 * Applies the stored options to the project: folders, configuration files, build path and code.
	 */
	public void updateProject() {
		try {
			sourceFolder();
			if (stereotype != null)
				for (Classifier c : project.getClassifiersWithStereotype(stereotype))
					generate((ClassifierData) c);
		} catch (CoreException e) {
			DesignerPlugin.error("Could not update the project for " + stereotype + " classes", e);
		}
	}

	/**
	 * The default tag for a new tag on the class, or null.
	 */
	public Tag newClassTag(ClassifierData cl) {
		return null;
	}

	/**
	 * The default tag for a new tag on the variable, or null.
	 */
	public Tag newVariableTag(VariableData var) {
		return null;
	}

	/**
	 * Writes the Java source of every designed class of the project that is not a sketch, each by
	 * the factory of its stereotype, and sets the project's source level. Project.save() calls it.
	 */
	public static void generateCode(Project project) throws CoreException {
		String level = project.getCodeGenerationProperties().getOptions().getProperty("source-compatibility");
		if (level != null) {
			IJavaProject javaProject = project.getJavaProject();
			Map<String, String> options = javaProject.getOptions(false);
			JavaCore.setComplianceOptions(level, options);
			javaProject.setOptions(options);
		}
		for (DesignedPackage pack : project.getPackages())
			for (Classifier c : pack.getClassifiers()) {
				ClassStereotype st = c instanceof ClassifierData ? ((ClassifierData) c).getClassStereotype() : null;
				if (c instanceof ClassifierData && !c.isImported() && (st == null || !st.isSketch()))
					project.getCodeFactory(st).generate((ClassifierData) c);
			}
	}

	/**
	 * Writes the Java source of the class into its package under the package's root (source folder), or else the
	 * factory's source folder, with what the stereotype adds; the bodies of methods already in the file stay. Returns
	 * the file.
	 */
	public IFile generate(ClassifierData cl) throws CoreException {
		String root = cl.getPackageData().getRootName();
		JavaSource src = new JavaSource(root == null ? sourceFolder() : folder(project, root), cl.getPackageData().getNameStatic(),
				cl.getNameStatic());
		writeClass(cl, src);
		src.write();
		return src.file;
	}

	/** The source folder of the generated code, created and put on the build path if need be. */
	protected IContainer sourceFolder() throws CoreException {
		IContainer folder = folder(project, getOptions().getProperty(SRC_DIR));
		if (folder instanceof IFolder) {
			createFolders(folder);
			IJavaProject javaProject = project.getJavaProject();
			IClasspathEntry[] entries = javaProject.getRawClasspath();
			for (IClasspathEntry e : entries)
				if (e.getPath().equals(folder.getFullPath()))
					return folder;
			entries = Arrays.copyOf(entries, entries.length + 1);
			entries[entries.length - 1] = JavaCore.newSourceEntry(folder.getFullPath());
			javaProject.setRawClasspath(entries, null);
		}
		return folder;
	}

	/** The project's folder of the option value; "(default)" is the first source folder. */
	public static IContainer folder(Project project, String dir) {
		IProject eclipseProject = project.getEclipseProject();
		if (dir == null || dir.isEmpty() || DEFAULT_DIR.equals(dir)) {
			List<String> roots = SourceDirOption.getSourceDirectories(project.getJavaProject());
			dir = roots.isEmpty() ? "/" : roots.get(0);
		}
		return "/".equals(dir) ? eclipseProject : eclipseProject.getFolder(dir);
	}

	public static void createFolders(IContainer c) throws CoreException {
		if (c instanceof IFolder && !c.exists()) {
			createFolders(c.getParent());
			((IFolder) c).create(true, true, null);
		}
	}

	/** Writes the text into the file unless it holds that text already. */
	public static void writeFile(IFile file, String text) throws CoreException {
		createFolders(file.getParent());
		String charset = file.exists() ? file.getCharset() : file.getParent().getDefaultCharset();
		byte[] bytes = text.getBytes(Charset.forName(charset));
		if (file.exists()) {
			if (!text.equals(read(file)))
				file.setContents(new ByteArrayInputStream(bytes), true, true, null);
		} else
			file.create(new ByteArrayInputStream(bytes), true, null);
	}

	private static String read(IFile file) throws CoreException {
		try (InputStream in = file.getContents(true)) {
			return new String(in.readAllBytes(), file.getCharset());
		} catch (java.io.IOException e) {
			throw new CoreException(DesignerPlugin.createStatus(IStatus.ERROR, "Could not read " + file, e));
		}
	}

	/** The package under the project's root package, e.g. "model" gives "com.acme.model". */
	protected String qualify(String sub) {
		String root = project.getProjectProperties().getRootPackage();
		return root == null || root.isEmpty() ? sub : root + "." + sub;
	}

	protected boolean option(String key) {
		CodeGenerationProperties props = project.getCodeGenerationProperties();
		return props != null && Boolean.parseBoolean(props.getOptions().getProperty(key));
	}

	// ---- The parts of a class; subclasses add what their stereotype needs.

	protected void writeClass(ClassifierData cl, JavaSource src) {
		writeTags(cl.getTags(), "", src);
		writeClassAnnotations(cl, src);
		src.line("public " + (cl.isInterface() ? "interface " : "class ") + cl.getNameStatic() + classHeader(cl, src) + " {");
		List<Variable> vars = fields(cl);
		for (Variable v : vars) {
			writeTags(v.getTags(), "\t", src);
			writeFieldAnnotations(v, src);
			String type = typeName(v.getType(), src);
			src.line(v.isSingle() ? "\tprivate " + type + " " + v.getNameStatic() + ";"
					: "\tprivate " + src.use("java.util.List") + "<" + type + "> " + v.getNameStatic() + " = new "
							+ src.use("java.util.ArrayList") + "<" + type + ">();");
		}
		src.line("");
		writeMembers(cl, src);
		for (Variable v : vars)
			writeAccessors(v, src);
		for (Operation op : cl.getAllMethods())
			writeOperation(cl, (OperationData) op, src);
		if (!cl.isInterface() && option("generate-equals-and-hashcode"))
			writeEquals(cl, vars, src);
		src.line("}");
	}

	/** " extends ... implements ..." or "". */
	protected String classHeader(ClassifierData cl, JavaSource src) {
		return cl.getSuperclass() == null ? "" : " extends " + typeName(cl.getSuperclass(), src);
	}

	protected void writeClassAnnotations(ClassifierData cl, JavaSource src) {
	}

	protected void writeFieldAnnotations(Variable v, JavaSource src) {
	}

	/** Extra fields and methods of the stereotype. */
	protected void writeMembers(ClassifierData cl, JavaSource src) {
	}

	/** The annotation line(s) of an operation, or null. */
	protected String operationAnnotations(OperationData op, JavaSource src) {
		return null;
	}

	/** The variables that become fields: all but the dependencies (such as the DAO link). */
	protected static List<Variable> fields(ClassifierData cl) {
		List<Variable> vars = new ArrayList<Variable>();
		for (Variable v : cl.getVariables())
			if (v.getRelationType() == null || !v.getRelationType().isMetaData())
				vars.add(v);
		return vars;
	}

	protected static Variable findId(ClassifierData cl) {
		for (Variable v : fields(cl))
			if (v.getStereotype() == VariableStereotype.ID)
				return v;
		return null;
	}

	/** Annotation tags go before the element, the others into its javadoc. */
	private static void writeTags(Tag[] tags, String indent, JavaSource src) {
		StringBuilder doc = new StringBuilder();
		for (Tag tag : tags)
			if (!isAnnotation(tag))
				doc.append(indent).append(" * ").append(tag.getNameStatic()).append('\n');
		if (doc.length() > 0)
			src.line(indent + "/**\n" + doc + indent + " */");
		for (Tag tag : tags)
			if (isAnnotation(tag))
				src.line(indent + tag.getNameStatic());
	}

	/** A Java annotation such as "@Table(...)", not a javadoc tag such as "@author x". */
	private static boolean isAnnotation(Tag tag) {
		String text = tag.getNameStatic();
		return text.length() > 1 && text.charAt(0) == '@' && Character.isUpperCase(text.charAt(1));
	}

	private void writeAccessors(Variable v, JavaSource src) {
		String name = v.getNameStatic(), cap = capitalize(name), type = typeName(v.getType(), src);
		if (v.isSingle()) {
			src.method(null, "public " + type + " " + v.getGetMethodName() + "()", "return " + name + ";");
			src.method(null, "public void set" + cap + "(" + type + " " + name + ")", "this." + name + " = " + name + ";");
			return;
		}
		String list = src.use("java.util.List") + "<" + type + ">";
		src.method(null, "public " + list + " " + v.getGetMethodName() + "()", "return " + name + ";");
		src.method(null, "public void set" + cap + "(" + list + " " + name + ")", "this." + name + " = " + name + ";");
		String single = grammarEnglish() ? singular(name) : name, one = single.equals(name) ? "element" : single;
		Variable inverse = v.getInverse();
		String back = "";
		if (inverse != null && (inverse.getRelationType() == null || !inverse.getRelationType().isMetaData()))
			back = "\n" + one + "." + (inverse.isSingle() ? "set" + capitalize(inverse.getNameStatic()) + "(this);"
					: inverse.getGetMethodName() + "().add(this);");
		src.method(null, "public void add" + capitalize(single) + "(" + type + " " + one + ")",
				name + ".add(" + one + ");" + back);
		src.method(null, "public void remove" + capitalize(single) + "(" + type + " " + one + ")",
				name + ".remove(" + one + ");");
	}

	private boolean grammarEnglish() {
		CodeGenerationProperties props = project.getCodeGenerationProperties();
		return props != null && "English".equals(props.getOptions().getProperty("grammar"));
	}

	/** The singular of an English plural noun ("categories" gives "category"). */
	static String singular(String s) {
		if (s.endsWith("ies"))
			return s.substring(0, s.length() - 3) + "y";
		if (s.endsWith("sses") || s.endsWith("xes") || s.endsWith("ches") || s.endsWith("shes"))
			return s.substring(0, s.length() - 2);
		return s.endsWith("s") && !s.endsWith("ss") ? s.substring(0, s.length() - 1) : s;
	}

	private void writeOperation(ClassifierData cl, OperationData op, JavaSource src) {
		String ret = returnType(op, src);
		String access = Modifier.toString(op.getAccess() & ~Modifier.ABSTRACT);
		StringBuilder sig = new StringBuilder(cl.isInterface() || access.isEmpty() ? "" : access + " ");
		sig.append(op.isConstructor() ? cl.getNameStatic() : ret + " " + op.getNameStatic()).append(parameters(op, src)).append(')');
		writeTags(op.getTags(), "\t", src);
		String body = DesignedObjects.getBody(op, src::use);
		if (body != null)
			body = (body + "\n" + (op.isConstructor() ? "" : defaultReturn(ret))).trim();
		else if (op.getQuery() != null)
			body = queryBody(cl, op, ret, src);
		// A designed body follows its design, so it replaces the one in the file.
		if (body != null)
			src.oldBodies.remove(ASTUtil.methodKey(sig.toString()));
		if (cl.isInterface())
			src.line("\t" + sig + ";\n");
		else
			src.method(operationAnnotations(op, src), sig.toString(), body != null ? body : op.isConstructor() ? "" : defaultReturn(ret));
	}

	/**
	 * Runs the operation's query with its parameters through the DAO's entity manager or session, or else one
	 * that the helper class opens: the list, the single result, or the update when it returns nothing.
	 */
	private String queryBody(ClassifierData cl, OperationData op, String ret, JavaSource src) {
		boolean jpa = PersistentFactory.platformIsJPA(project);
		StringBuilder run = new StringBuilder(cl.findVariable("DAO_TARGET") != null ? jpa ? "entityManager" : "session"
				: src.use(qualify(PersistentFactory.HELPER)) + (jpa ? ".createEntityManager()" : ".openSession()"));
		run.append(".createQuery(\"").append(op.getQuery().getQuery().replaceAll("\\s+", " ").replace("\"", "\\\"")).append("\")");
		try {
			for (String p : new QueryParser(op.getQuery().getQuery()).getParameters())
				run.append("\n\t.setParameter(\"").append(p).append("\", ").append(p).append(')');
		} catch (ParserException e) {
			// Query keeps parsed texts only.
		}
		if (ret.equals("void"))
			return run + ".executeUpdate();";
		if (ret.matches("(List|Collection|Iterable)\\b.*"))
			return "return " + run + (jpa ? ".getResultList();" : ".list();");
		return "return (" + ret + ") " + run + (jpa ? ".getSingleResult();" : ".uniqueResult();");
	}

	/** "(" and the parameters of the operation, without ")". */
	protected String parameters(OperationData op, JavaSource src) {
		StringBuilder sig = new StringBuilder("(");
		for (Variable p : op.getParameters())
			sig.append(sig.length() > 1 ? ", " : "").append(typeName(p.getType(), src)).append(' ').append(p.getNameStatic());
		return sig.toString();
	}

	protected String returnType(OperationData op, JavaSource src) {
		return op.getReturnType() == null ? "void" : typeName(op.getReturnType(), src);
	}

	protected static String defaultReturn(String type) {
		if (type.equals("void"))
			return "";
		if (type.equals("boolean"))
			return "return false;";
		return "return " + (Character.isLowerCase(type.charAt(0)) ? "0" : "null") + ";";
	}

	private void writeEquals(ClassifierData cl, List<Variable> vars, JavaSource src) {
		Variable id = findId(cl);
		List<String> names = new ArrayList<String>();
		for (Variable v : vars)
			if (id == null ? v.isSingle() && v.getType().isAttributeType() : v == id)
				names.add(v.getNameStatic());
		String objects = src.use("java.util.Objects"), name = cl.getNameStatic();
		StringBuilder eq = new StringBuilder("if (this == o)\n\treturn true;\nif (!(o instanceof " + name + "))\n\treturn false;\n"
				+ name + " other = (" + name + ") o;\nreturn true");
		for (String n : names)
			eq.append(" && ").append(objects).append(".equals(").append(n).append(", other.").append(n).append(')');
		String equals = "public boolean equals(Object o)", hashCode = "public int hashCode()";
		// They follow the current attributes, so the bodies in the file do not stay.
		src.oldBodies.remove(ASTUtil.methodKey(equals));
		src.oldBodies.remove(ASTUtil.methodKey(hashCode));
		src.method("@Override", equals, eq + ";");
		src.method("@Override", hashCode, "return " + objects + ".hash(" + String.join(", ", names) + ");");
	}

	/** The Java name of a type, imported where it needs it. */
	protected String typeName(TypeRef type, JavaSource src) {
		if (type instanceof ClassifierData) {
			return src.use(((ClassifierData) type).getQualifiedName());
		}
		// Each name of a type text such as "List<Order>".
		Matcher m = Pattern.compile("[\\w.]+").matcher(type.getName());
		StringBuilder s = new StringBuilder();
		while (m.find()) {
			Classifier c = QueryParser.findClass(project, m.group());
			m.appendReplacement(s, src.use(c instanceof ClassifierData ? ((ClassifierData) c).getQualifiedName()
					: KNOWN_TYPES.getOrDefault(m.group(), m.group())));
		}
		return m.appendTail(s).toString();
	}

	protected static String capitalize(String s) {
		return s.isEmpty() ? s : Character.toUpperCase(s.charAt(0)) + s.substring(1);
	}

	/**
	 * The text of one Java file being generated: its imports and body. The bodies and imports of the
	 * file that is there already stay, and so do its members that were not generated (the keys of the
	 * generated ones are recorded in the project's settings).
	 */
	protected class JavaSource {
		public final String pack;
		public final IFile file;
		public final TreeSet<String> imports = new TreeSet<String>();
		private final Map<String, String> oldBodies = new HashMap<String, String>();
		private final Map<String, String> oldMembers = new LinkedHashMap<String, String>();
		private final IEclipsePreferences generated;
		private final String recordKey;
		private final StringBuilder text = new StringBuilder();

		public JavaSource(String pack, String name) throws CoreException {
			this(sourceFolder(), pack, name);
		}

		public JavaSource(IContainer folder, String pack, String name) throws CoreException {
			this.pack = pack;
			file = folder.getFile(new org.eclipse.core.runtime.Path(pack.replace('.', '/') + "/" + name + ".java"));
			generated = new ProjectScope(file.getProject()).getNode(DesignerPlugin.getPluginId() + ".generated");
			recordKey = file.getProjectRelativePath().toString().replace('/', '.');
			if (file.exists()) {
				List<String> old = new ArrayList<String>();
				String source = read(file);
				ASTUtil.readBodies(source, oldBodies, old);
				imports.addAll(old);
				oldMembers.putAll(ASTUtil.readMembers(source));
				oldMembers.keySet().removeAll(Arrays.asList(generated.get(recordKey, "").split("\n")));
			}
		}

		/** Imports the qualified name where needed and returns the name to use. */
		public String use(String qualified) {
			int dot = qualified.lastIndexOf('.');
			if (dot < 0)
				return qualified;
			String p = qualified.substring(0, dot);
			if (!p.equals(pack) && !p.equals("java.lang"))
				imports.add("import " + qualified + ";");
			return qualified.substring(dot + 1);
		}

		public void line(String s) {
			text.append(s).append('\n');
		}

		/**
		 * A method: the annotations (or null), the signature and the default body (statements on
		 * lines), unless the file has a body for that method already.
		 */
		public void method(String annotations, String signature, String body) {
			if (annotations != null)
				line("\t" + annotations);
			String old = oldBodies.get(ASTUtil.methodKey(signature));
			if (old == null)
				old = "{\n" + (body.isEmpty() ? "" : "\t\t" + body.replace("\n", "\n\t\t") + "\n") + "\t}";
			line("\t" + signature + " " + old + "\n");
		}

		public void write() throws CoreException {
			StringBuilder all = new StringBuilder(pack.isEmpty() ? "" : "package " + pack + ";\n\n");
			for (String imp : imports)
				all.append(imp).append('\n');
			// The members of the file that are not generated go before the closing brace of the type.
			Set<String> keys = ASTUtil.readMembers(text.toString()).keySet();
			for (Map.Entry<String, String> member : oldMembers.entrySet())
				if (!keys.contains(member.getKey()))
					text.insert(text.lastIndexOf("}"), "\t" + member.getValue() + "\n\n");
			// No blank line before the closing brace of the type.
			all.append(imports.isEmpty() ? "" : "\n").append(text.toString().replace("\n\n}\n", "\n}\n"));
			writeFile(file, all.toString());
			generated.put(recordKey, String.join("\n", keys));
			try {
				generated.flush();
			} catch (BackingStoreException e) {
				throw new CoreException(DesignerPlugin.createStatus(IStatus.ERROR, "Could not record the members generated in " + file, e));
			}
		}
	}
}
