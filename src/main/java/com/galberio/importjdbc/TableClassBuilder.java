/*
 * Turns a DatabaseSchema into the classes of a DesignedPackage. Each table that is not a join
 * table becomes a class with the TABLE stereotype, and its columns become variables. Each join
 * table with two resolvable foreign keys becomes a pair of many-valued association ends on the two
 * classes it links. build runs this in order: entities first, then their column variables, then
 * join-table ends, and only then are variable lists set and the package's class list replaced.
 * Classes and variables already in the package under matching names are reused and updated, and
 * columns marked ignore in importColumns.properties are skipped.
 */
package com.galberio.importjdbc;

import com.galberio.core.AttributeType;
import com.galberio.core.ClassStereotype;
import com.galberio.core.Classifier;
import com.galberio.core.ClassifierData;
import com.galberio.core.DesignedPackage;
import com.galberio.core.TypeRef;
import com.galberio.core.Variable;
import com.galberio.core.VariableData;
import com.galberio.core.VariableStereotype;
import com.galberio.dynamic_util.FileUtil;
import com.galberio.jdbc.metadata.Column;
import com.galberio.jdbc.metadata.DatabaseSchema;
import com.galberio.jdbc.metadata.ForeignKey;
import com.galberio.jdbc.metadata.Table;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;

public class TableClassBuilder implements TableBuilder {
    private static Logger log = Logger.getLogger(TableClassBuilder.class);

    private static Properties importColumns;
    {
        // An instance initializer, so the static properties are loaded on each construction,
        // before the constructor body reads them.
        importColumns = FileUtil.loadProperties(Column.class, "importColumns.properties");
    }
    private HashSet<String> ignoreColumns;
    private DesignedPackage pack;

    public TableClassBuilder() {
        ignoreColumns = new HashSet<String>();
        // Only keys whose value is exactly "ignore" are kept; other values in the file have no
        // effect here.
        for (Object key : importColumns.keySet()) {
            String columnName = (String) key;
            String value = importColumns.getProperty(columnName);

            if ("ignore".equals(value)) {
                ignoreColumns.add(columnName);
            }
        }
    }

    public TableClassBuilder(DesignedPackage pack) {
        this();
        setPackage(pack);
        setPlatform("hibernate");
    }

    @Override
    public void setPackage(DesignedPackage pack) {
        this.pack = pack;
    }

    @Override
    public void setPlatform(String platform) {
    }

    /**
     * Determines if the table represents an association.
     * 
     * @param table
     *            a table
     * @return true if the table represents an association
     */
    @Override
    public boolean isAssociation(Table table) {
        // Ignored columns are passed on so the Table can leave them out when deciding; a table
        // judged an association gets no class in build.
        return table.isRelationalTable(ignoreColumns);
    }

    /**
     * Build a package of classes from a DatabaseSchema.
     * 
     * @param schema
     *            a schema
     */
    @Override
    public void build(DatabaseSchema schema) {
        ArrayList<Classifier> importedClasses = new ArrayList<Classifier>();
        HashMap<String, ClassifierData> classNames = new HashMap<String, ClassifierData>();

        for (Table table : schema.getTables()) {
            if (!isAssociation(table)) {
                ClassifierData cl = buildEntity(table);
                assert (cl != null) : table + " cl";

                importedClasses.add(cl);
                // Later passes reach classes only through this map keyed by table name, so if a
                // table name repeats only the last class is reachable.
                classNames.put(table.getName(), cl);
                // Called once per entity, before any variables are set on it.
                addedClass(cl);
            }
        }
        // The variables of every entity are collected and the join tables add their association ends
        // to them before any class's variables are set, so existing ends are still found and reused.
        // addedAssociation is called once the ends are in their classes.
        HashMap<ClassifierData, List<Variable>> variables = new HashMap<ClassifierData, List<Variable>>();
        for (Table table : schema.getTables()) {
            if (!isAssociation(table))
                variables.put(classNames.get(table.getName()), buildVariables(classNames, table));
        }
        List<VariableData> associations = new ArrayList<VariableData>();
        for (Table table : schema.getTables()) {
            if (isAssociation(table))
                buildRelation(table, classNames, variables, associations);
        }
        // Each class's variable list is replaced as a whole by the one built here.
        for (Classifier cl : importedClasses)
            ((ClassifierData) cl).setVariables(variables.get(cl));
        for (VariableData assoc : associations)
            addedAssociation(assoc);
        // Replaces the package's classes with the imported ones, after addedAssociation has run
        // for every collected end.
        pack.setClasses(importedClasses);
    }

    protected ClassifierData buildEntity(Table table) {
        String name = table.getName();

        // A classifier already in the package under the table's name is reused and only its
        // stereotype is changed, so its other state is kept.
        ClassifierData cl = (ClassifierData) pack.findClassifier(name);
        if (cl == null) {
            cl = new ClassifierData(name);
            if (log.isDebugEnabled())
                log.debug("create class: " + cl);
        } else {
            if (log.isDebugEnabled())
                log.debug("found class: " + cl);
        }
        cl.setStereotype(ClassStereotype.TABLE);
        return cl;
    }

    private void buildRelation(Table table, Map<String, ClassifierData> classNames,
            Map<ClassifierData, List<Variable>> variables, List<VariableData> associations) {
        ClassifierData from = null;
        String fromTo = null;
        ClassifierData to = null;
        String toFrom = null;
        String assocName = null;

        // The first foreign-key column found sets from, toFrom and assocName; every later one
        // overwrites to and fromTo, so with three keys the third wins over the second. If the
        // first key's table is unknown, from stays null and the next key is taken as from instead.
        for (Column column : table.getColumns()) {
            ForeignKey foreignKey = column.getForeignKey();
            if (foreignKey != null) {
                if (from == null) {
                    from = classNames.get(foreignKey.getReferencedTable());
                    if (from == null)
                        log.warn(foreignKey.getLineNo() + ": No table '" + foreignKey.getReferencedTable()
                                + "' found for " + foreignKey);
                    toFrom = foreignKey.getColumn();
                    assocName = foreignKey.getTable();
                } else {
                    to = classNames.get(foreignKey.getReferencedTable());
                    if (to == null)
                        log.warn(foreignKey.getLineNo() + ": No table '" + foreignKey.getReferencedTable()
                                + "' found for " + foreignKey);
                    fromTo = foreignKey.getColumn();
                }
            }
        }
        // A join table with fewer than two keys, or whose referenced tables are not both imported
        // entities, gets no association; only the warnings above record it.
        if (from != null && fromTo != null && to != null && toFrom != null && assocName != null) {
            if (log.isDebugEnabled())
                log.debug("bidirectional association '" + assocName + "' between " + from.getName() + "." + fromTo
                        + " and " + to.getName() + "." + toFrom);

            // The variable on from is named after the second key column and typed to; its inverse
            // on to is named after the first. Both ends are "*". Only assoc is collected for
            // addedAssociation.
            VariableData assoc = buildEnd(from, fromTo, to, variables);
            VariableData toVar = buildEnd(to, toFrom, from, variables);
            assoc.setInverse(toVar);
            // Both ends carry the table name reported by the first foreign key.
            assoc.setAssociationName(assocName);
            toVar.setAssociationName(assocName);
            associations.add(assoc);
        }
    }

    /** The association end of that name on cl, the existing one reused, typed type and added to cl's list. */
    private VariableData buildEnd(ClassifierData cl, String name, ClassifierData type,
            Map<ClassifierData, List<Variable>> variables) {
        // A reused variable keeps its other settings while its type and multiplicity are
        // overwritten.
        VariableData end = (VariableData) cl.findVariable(name);
        if (end == null) {
            end = VariableData.createAssociation(type, name, "*");
        } else {
            end.setType(type);
            end.setMultiplicity("*");
        }
        // cl always has a list here, because from and to come from classNames and every class in
        // it got a list in build's second pass.
        variables.get(cl).add(end);
        return end;
    }

    /**
     * The variables of the table's columns. They replace the class's variable list in build, so
     * reused variables that match no kept column or association end are dropped from it.
     */
    private List<Variable> buildVariables(HashMap<String, ClassifierData> classNames, Table table) {
        ClassifierData cl = classNames.get(table.getName());
        assert (cl != null) : "No class for name: " + table.getName();

        // Built fresh for each table, in column order, with ignored columns left out.
        ArrayList<Variable> clVariables = new ArrayList<Variable>();
        for (Column column : table.getColumns()) {
            buildVariable(column, cl, classNames, clVariables);
        }
        return clVariables;
    }

    private void buildVariable(Column column, ClassifierData cl, Map<String, ClassifierData> classNames,
            List<Variable> clVariables) {
        String name = column.getName();
        String type = column.getType();
        boolean primaryKey = column.isPrimaryKey();
        ForeignKey foreignKey = column.getForeignKey();

        // Ignored columns get no variable, so a reused variable of that name leaves the class when
        // its list is replaced.
        if (ignoreColumns.contains(name)) {
            if (log.isDebugEnabled())
                log.debug("buildVariable: line " + column.getLineNo() + ": Ignore column '" + name + "'");
            return;
        }
        if (log.isDebugEnabled()) {
            log.debug("buildVariable: line " + column.getLineNo() + ": name='" + name + "', type='" + type + "'"
                    + (primaryKey ? ", this is a primary key" : ""));
        }
        TypeRef typeRef = null;
        String multiplicity = null;
        // A foreign key to an imported entity becomes a reference typed to that class, optional as
        // "0..1".
        if (foreignKey != null) {
            typeRef = classNames.get(foreignKey.getReferencedTable());
            // With no such class the column falls back to its SQL type but keeps the "0..1" set
            // below, since typeRef is no longer null at the next check.
            if (typeRef == null) {
                log.warn(column.getLineNo() + ": No table '" + foreignKey.getReferencedTable() + "'" + " for "
                        + foreignKey);
                typeRef = new AttributeType(type);
            }
            multiplicity = "0..1";
        }
        // Plain columns get their SQL type wrapped in AttributeType and the mandatory multiplicity
        // "1".
        if (typeRef == null) {
            typeRef = new AttributeType(type);
            multiplicity = "1";
        }
        // A variable of the same name already on the class is reused, with its type and
        // multiplicity overwritten.
        VariableData var = (VariableData) cl.findVariable(name);
        if (var == null) {
            var = VariableData.createVariable(typeRef, name, multiplicity);
        } else {
            var.setType(typeRef);
            var.setMultiplicity(multiplicity);
        }
        clVariables.add(var);
        // The ID stereotype is only ever set here, never cleared, so a reused variable whose
        // column is not a key keeps whatever stereotype it had.
        if (primaryKey)
            var.setStereotype(VariableStereotype.ID);
    }

    /**
     * Hook for subclasses, empty here; build calls it once per entity class right after creating
     * or finding it.
     */
    protected void addedClass(ClassifierData cl) {
    }

    /**
     * Hook for subclasses, empty here; build calls it once per join-table association, with the
     * end on the first key's class, after all variable lists are set.
     */
    protected void addedAssociation(VariableData assoc) {
    }
}
