/*
 * Generates a GWT RPC service from a model class: the class itself is emitted as a servlet, and
 * two client interfaces are written beside it. The client interface name comes from the
 * "client-package" option and the class name. classHeader makes the servlet implement that
 * interface, and generate writes it. generate lets the base class write the servlet first, then
 * builds the synchronous and asynchronous interfaces in one pass over the class's methods,
 * skipping constructors.
 */
package com.galberio.codegen.gwt;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;

import com.galberio.codegen.CodeFactory;
import com.galberio.codegen.CodeGeneratorOptions;
import com.galberio.commons.ui.properties.StringUserOption;
import com.galberio.config.SourceDirUserOption;
import com.galberio.core.ClassifierData;
import com.galberio.core.Operation;
import com.galberio.core.OperationData;

/**
 * The code generator for classes with stereotype GWTService: the class becomes the servlet in the
 * server package, and the client package gets the interfaces NameService and NameServiceAsync that
 * GWT needs.
 */
public class GWTServiceFactory extends CodeFactory {
	private static final String GWT = "com.google.gwt.user.client.rpc.";

	public GWTServiceFactory() {
		getOptions().setProperty("server-package", "server");
		getOptions().setProperty("client-package", "client");
	}

	@Override
	public CodeGeneratorOptions getOptionTypes() {
		return new CodeGeneratorOptions(new SourceDirUserOption(SRC_DIR, "Source directory"),
				new StringUserOption("server-package", "Server package"), new StringUserOption("client-package", "Client package"));
	}

	/**
	 * The package that GWT service classes are moved into.
	 */
	public String getServerPackageName() {
		return qualify(getOptions().getProperty("server-package"));
	}

	private String clientInterface(ClassifierData cl) {
		// For class Foo with the default option, this is the qualified "client" package plus
		// ".FooService"; generate recovers the package by cutting at the last dot.
		return qualify(getOptions().getProperty("client-package")) + "." + cl.getNameStatic() + "Service";
	}

	@Override
	protected String classHeader(ClassifierData cl, JavaSource src) {
		return " extends " + src.use("com.google.gwt.user.server.rpc.RemoteServiceServlet") + " implements "
				+ src.use(clientInterface(cl));
	}

	@Override
	public IFile generate(ClassifierData cl) throws CoreException {
		IFile file = super.generate(cl);
		String qualified = clientInterface(cl), pack = qualified.substring(0, qualified.lastIndexOf('.'));
		String name = cl.getNameStatic() + "Service";
		JavaSource sync = new JavaSource(pack, name), async = new JavaSource(pack, name + "Async");
		// The relative path is the lower-cased class name, e.g. "foo" for class Foo.
		sync.line("@" + sync.use(GWT + "RemoteServiceRelativePath") + "(\"" + cl.getNameStatic().toLowerCase() + "\")");
		sync.line("public interface " + name + " extends " + sync.use(GWT + "RemoteService") + " {");
		async.line("public interface " + name + "Async {");
		for (Operation o : cl.getAllMethods()) {
			OperationData op = (OperationData) o;
			if (op.isConstructor())
				continue;
			// The parameter text lacks its closing bracket, since ");" is appended after it. In
			// the async line, a length above 1 means parameters are present, so a comma goes
			// before the callback.
			String ret = returnType(op, sync), params = parameters(op, async);
			sync.line("\t" + ret + " " + op.getNameStatic() + parameters(op, sync) + ");\n");
			// The callback type must be an object type. int, char and void become Integer,
			// Character and Void, and other lower-case names are capitalized, so boolean becomes
			// Boolean. Anything else is resolved again against async so its import lands in that
			// file.
			String boxed = ret.equals("int") ? "Integer" : ret.equals("char") ? "Character" : ret.equals("void") ? "Void"
					: Character.isLowerCase(ret.charAt(0)) ? capitalize(ret) : returnType(op, async);
			async.line("\tvoid " + op.getNameStatic() + params + (params.length() > 1 ? ", " : "") + async.use(GWT + "AsyncCallback") + "<"
					+ boxed + "> callback);\n");
		}
		sync.line("}");
		async.line("}");
		sync.write();
		async.write();
		return file;
	}
}
