/*
 * Generates data-access classes and links them to the persistent classes they serve.
 * createDependencyToPersistentClass adds a variable at each end. writeMembers later reads the
 * DAO_TARGET variable back, takes its type as the persistent class, and writes a constructor,
 * find, findAll, save and delete. These use an EntityManager when the project's persistent factory
 * targets JPA, and a Hibernate Session otherwise.
 */
package com.galberio.codegen.hibernate;

import com.galberio.codegen.CodeFactory;
import com.galberio.core.ClassifierData;
import com.galberio.core.Variable;
import com.galberio.core.Variable.RelationType;
import com.galberio.core.VariableData;

/**
 * The code generator for DAO classes: the data-access methods for the persistent class that the
 * DAO's variable "DAO_TARGET" names. It also links DAO classes to their persistent classes.
 */
public class DAOFactory extends CodeFactory {

	/**
	 * Links the DAO class (end "DAO_TARGET") and the persistent class (end "DAO_CLASS") in both
	 * directions.
	 */
	public static void createDependencyToPersistentClass(ClassifierData daoClass, ClassifierData persistentClass) {
		// DAO_TARGET goes into the DAO class and DAO_CLASS into the persistent class. writeMembers
		// casts DAO_TARGET's type to the persistent class, and only target is given its inverse
		// here.
		VariableData target = VariableData.createVariable(persistentClass, "DAO_TARGET", "1");
		VariableData back = VariableData.createVariable(daoClass, "DAO_CLASS", "1");
		daoClass.addVariable(target);
		persistentClass.addVariable(back);
		target.setRelationType(RelationType.Dependency);
		back.setRelationType(RelationType.InverseDependency);
		target.setInverse(back);
	}

	@Override
	protected void writeMembers(ClassifierData cl, JavaSource src) {
		// A DAO class without a DAO_TARGET variable gets no generated members at all.
		Variable target = cl.findVariable("DAO_TARGET");
		if (target == null)
			return;
		ClassifierData persistent = (ClassifierData) target.getType();
		String type = typeName(persistent, src), name = cl.getNameStatic();
		Variable id = findId(persistent);
		// Without an ID attribute, the id type falls back to Long, the type of the id that
		// PersistentFactory generates for such classes.
		String idType = id == null ? "Long" : typeName(id.getType(), src);
		String list = src.use("java.util.List") + "<" + type + ">";
		// For a persistent class Order, this yields createQuery("from Order", Order.class), shared
		// by both branches.
		String query = "createQuery(\"from " + persistent.getNameStatic() + "\", " + type + ".class)";
		// The choice follows the persistent factory's platform option, so the DAO uses the same
		// API as the entities it serves.
		if (PersistentFactory.platformIsJPA(project)) {
			String em = src.use(PersistentFactory.JPA + "EntityManager");
			src.line("\tprivate final " + em + " entityManager;\n");
			src.method(null, "public " + name + "(" + em + " entityManager)", "this.entityManager = entityManager;");
			src.method(null, "public " + type + " find(" + idType + " id)", "return entityManager.find(" + type + ".class, id);");
			src.method(null, "public " + list + " findAll()", "return entityManager." + query + ".getResultList();");
			src.method(null, "public void save(" + type + " object)", "entityManager.persist(object);");
			src.method(null, "public void delete(" + type + " object)", "entityManager.remove(object);");
		} else {
			String session = src.use("org.hibernate.Session");
			src.line("\tprivate final " + session + " session;\n");
			src.method(null, "public " + name + "(" + session + " session)", "this.session = session;");
			src.method(null, "public " + type + " find(" + idType + " id)", "return session.get(" + type + ".class, id);");
			src.method(null, "public " + list + " findAll()", "return session." + query + ".list();");
			src.method(null, "public void save(" + type + " object)", "session.saveOrUpdate(object);");
			src.method(null, "public void delete(" + type + " object)", "session.delete(object);");
		}
	}
}
