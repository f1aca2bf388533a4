package com.galberio.importjdbc;

import com.galberio.core.DesignedPackage;
import com.galberio.jdbc.metadata.DatabaseSchema;
import com.galberio.jdbc.metadata.Table;

/**
 * Builds classes in a project from a schema parsed from existing JDBC tables and columns. 
 * See {@link ImportJDBCClasses} for how this is used.
 */
public interface TableBuilder {

    /**
     * The platform values accepted by setPlatform.
     */
    public final static String HIBERNATE = "hibernate";
	public final static String JPA = "jpa";

    /**
     * Set the package to be built.
     * @param pack
     */
    void setPackage(DesignedPackage pack);
    
    /**
     * Set the target platform of generated classes.<br>
     * Platform is {@link TableBuilder#HIBERNATE} or {@link TableBuilder#JPA}.
     * @param platform
     */
    void setPlatform(String platform); 
    
    /**
     * Build classes corresponding to the JDBC tables.
     */
    void build(DatabaseSchema schema);

    /**
     * Is the table a join table that becomes an association rather than a class?
     */
    boolean isAssociation(Table table);

    
}
