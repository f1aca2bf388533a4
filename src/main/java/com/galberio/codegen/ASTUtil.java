package com.galberio.codegen;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTParser;
import org.eclipse.jdt.core.dom.AbstractTypeDeclaration;
import org.eclipse.jdt.core.dom.BodyDeclaration;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.ImportDeclaration;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.SingleVariableDeclaration;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;

/**
 * Helpers on the Java model of a project.
 */
public class ASTUtil {

	/**
	 * The project-relative paths of the project's source folders ("/" for the project itself), in a
	 * modifiable list.
	 */
	public static List<String> getPackageFragmentRoots(IJavaProject javaProject) throws JavaModelException {
		List<String> roots = new ArrayList<String>();
		for (IPackageFragmentRoot root : javaProject.getPackageFragmentRoots()) {
			if (root.getKind() == IPackageFragmentRoot.K_SOURCE && root.getResource() != null) {
				String path = root.getResource().getProjectRelativePath().toString();
				roots.add(path.isEmpty() ? "/" : path);
			}
		}
		return roots;
	}

	/**
	 * Parses Java source text at the latest Java level into a compilation unit (no bindings).
	 */
	public static CompilationUnit parse(String source) {
		ASTParser parser = ASTParser.newParser(AST.getJLSLatest());
		parser.setKind(ASTParser.K_COMPILATION_UNIT);
		Map<String, String> options = JavaCore.getOptions();
		JavaCore.setComplianceOptions(JavaCore.latestSupportedJavaVersion(), options);
		parser.setCompilerOptions(options);
		parser.setSource(source.toCharArray());
		return (CompilationUnit) parser.createAST(null);
	}

	/**
	 * Puts the source text of every method body of the unit's types under its key (see
	 * {@link #methodKey}), and adds the unit's import declarations to imports.
	 */
	public static void readBodies(String source, Map<String, String> bodies, List<String> imports) {
		CompilationUnit unit = parse(source);
		for (Object o : unit.imports())
			imports.add(((ImportDeclaration) o).toString().trim());
		for (Object t : unit.types()) {
			for (Object d : ((AbstractTypeDeclaration) t).bodyDeclarations()) {
				if (d instanceof MethodDeclaration && ((MethodDeclaration) d).getBody() != null) {
					MethodDeclaration m = (MethodDeclaration) d;
					int start = m.getBody().getStartPosition();
					bodies.put(key(m), source.substring(start, start + m.getBody().getLength()));
				}
			}
		}
	}

	/**
	 * The source text of every member of the unit's types, with its comments and annotations, under its key: a
	 * method's as {@link #methodKey} makes it, a field's or a type's name, else the member itself.
	 */
	public static Map<String, String> readMembers(String source) {
		CompilationUnit unit = parse(source);
		Map<String, String> members = new LinkedHashMap<String, String>();
		for (Object t : unit.types()) {
			for (Object d : ((AbstractTypeDeclaration) t).bodyDeclarations()) {
				BodyDeclaration b = (BodyDeclaration) d;
				String key = b instanceof MethodDeclaration ? key((MethodDeclaration) b)
						: b instanceof FieldDeclaration ? ((VariableDeclarationFragment) ((FieldDeclaration) b).fragments().get(0)).getName().toString()
								: b instanceof AbstractTypeDeclaration ? ((AbstractTypeDeclaration) b).getName().toString() : b.toString();
				int start = unit.getExtendedStartPosition(b);
				members.put(key, source.substring(start, start + unit.getExtendedLength(b)));
			}
		}
		return members;
	}

	private static String key(MethodDeclaration m) {
		StringBuilder key = new StringBuilder(m.getName().getIdentifier()).append('(');
		for (Object p : m.parameters()) {
			SingleVariableDeclaration v = (SingleVariableDeclaration) p;
			key.append(v.getType()).append(v.isVarargs() ? "..." : "").append(',');
		}
		return key.toString().replace(" ", "");
	}

	/**
	 * The key of a method given by its source signature ("public A name(B b, C<D> c)"): the name and
	 * the parameter types, as readBodies makes it.
	 */
	public static String methodKey(String signature) {
		int open = signature.indexOf('(');
		String head = signature.substring(0, open).trim();
		StringBuilder key = new StringBuilder(head.substring(head.lastIndexOf(' ') + 1)).append('(');
		String params = signature.substring(open + 1, signature.lastIndexOf(')')).trim();
		int depth = 0, from = 0;
		for (int i = 0; i <= params.length() && !params.isEmpty(); i++) {
			char c = i < params.length() ? params.charAt(i) : ',';
			if (c == '<')
				depth++;
			else if (c == '>')
				depth--;
			else if (c == ',' && depth == 0) {
				String p = params.substring(from, i).trim();
				key.append(p.substring(0, p.lastIndexOf(' ')).replace(" ", "")).append(',');
				from = i + 1;
			}
		}
		return key.toString();
	}
}
