package com.galberio.import_classes;

import com.galberio.core.AttributeType;
import com.galberio.core.ClassStereotype;
import com.galberio.core.Classifier;
import com.galberio.core.ClassifierData;
import com.galberio.core.PackageData;
import com.galberio.core.Project;
import com.galberio.core.VariableData;
import com.galberio.core.VariableStereotype;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A project-independent model of imported packages, classes, ids, attributes and associations,
 * built into a project's packages and classes.
 */
public class ImportPackage {
	private final Map<String, ImportClass> classes = new LinkedHashMap<String, ImportClass>();

	/**
	 * The class of this qualified name, added when new.
	 */
	public ImportClass addClass(String qualifiedName) {
		ImportClass cl = classes.get(qualifiedName);
		if (cl == null) {
			cl = new ImportClass(qualifiedName);
			classes.put(qualifiedName, cl);
		}
		return cl;
	}

	/**
	 * Creates the missing packages and classes, reuses existing ones by name, and sets their
	 * variables: classes in two passes, so that associations find classes that come later.
	 */
	public void build(Project project) throws Exception {
		Map<String, ClassifierData> built = new HashMap<String, ClassifierData>();
		for (ImportClass cl : classes.values()) {
			int dot = cl.name.lastIndexOf('.');
			String packageName = dot >= 0 ? cl.name.substring(0, dot) : "";
			String name = cl.name.substring(dot + 1);
			PackageData pack = project.newPackage(packageName);
			ClassifierData data = (ClassifierData) pack.findClassifier(name);
			if (data == null) {
				data = new ClassifierData(name);
				pack.add(data);
			}
			data.setStereotype(ClassStereotype.PERSISTENT);
			built.put(cl.name, data);
		}
		Map<ImportVariable, VariableData> variables = new HashMap<ImportVariable, VariableData>();
		for (ImportClass cl : classes.values()) {
			ClassifierData data = built.get(cl.name);
			for (ImportVariable v : cl.variables) {
				// The type is a class of this import, a class already designed, or an attribute type
				Classifier found = built.containsKey(v.type) ? built.get(v.type) : project.findClassifier(v.type);
				ClassifierData to = found instanceof ClassifierData ? (ClassifierData) found : null;
				// An existing variable of the name is updated in place, as the JDBC import does.
				VariableData var = (VariableData) data.findVariable(v.name);
				if (var != null) {
					if (!v.defaultType)
						var.setType(to != null ? to : new AttributeType(v.type));
					var.setMultiplicity(v.multiplicity);
				} else {
					if (to != null)
						var = VariableData.createAssociation(to, v.name, v.multiplicity);
					else
						var = VariableData.createVariable(new AttributeType(v.type), v.name, v.multiplicity);
					data.addVariable(var);
				}
				if (v.id)
					var.setStereotype(VariableStereotype.ID);
				variables.put(v, var);
			}
		}
		for (Map.Entry<ImportVariable, VariableData> entry : variables.entrySet()) {
			ImportVariable v = entry.getKey();
			if (v.inverse != null && variables.containsKey(v.inverse) && !v.inverseEnd) {
				entry.getValue().setInverse(variables.get(v.inverse));
			}
			if (v.associationName != null)
				entry.getValue().setAssociationName(v.associationName);
		}
	}

	/** One imported class, by qualified name. */
	public static class ImportClass {
		private final String name;
		private final List<ImportVariable> variables = new ArrayList<ImportVariable>();

		ImportClass(String qualifiedName) {
			this.name = qualifiedName;
		}

		/**
		 * An attribute or, when type is the qualified name of an imported class, an association
		 * end; multiplicity as in the design ("1", "0..1", "*").
		 */
		public ImportVariable addVariable(String name, String type, String multiplicity, boolean id) {
			ImportVariable v = new ImportVariable(name, type, multiplicity, id);
			variables.add(v);
			return v;
		}
	}

	/** One imported attribute or association end. */
	public static class ImportVariable {
		private final String name;
		private final String type;
		private final String multiplicity;
		private final boolean id;
		private ImportVariable inverse;
		/** True on the end mapped inverse="true"; the other end owns the association. */
		private boolean inverseEnd;
		private String associationName;
		/** True when the type is only a default, which an existing variable does not take. */
		private boolean defaultType;

		ImportVariable(String name, String type, String multiplicity, boolean id) {
			this.name = name;
			this.type = type;
			this.multiplicity = multiplicity;
			this.id = id;
		}

		/** Joins the two ends of an association; this one is the inverse (not owning) end. */
		public void setInverseOf(ImportVariable owner) {
			inverse = owner;
			owner.inverse = this;
			inverseEnd = true;
		}

		public void setAssociationName(String associationName) {
			this.associationName = associationName;
		}

		public void setDefaultType(boolean defaultType) {
			this.defaultType = defaultType;
		}
	}
}
