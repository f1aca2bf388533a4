package com.galberio.importjdbc;

import com.galberio.jdbc.metadata.DatabaseSchema;
import com.galberio.jdbc.metadata.Table;

import java.util.List;
import java.util.Map;

/**
 * A {@link TableBuilder} that prepares the import and imports tables one at a time.
 */
public interface TableBuilderPro extends TableBuilder {

    /**
     * Prepare the import of the schema.
     */
    List<Map<String, ?>> prepare(DatabaseSchema schema);
    
    
	/**
	 * Import a single table.
	 */
	boolean importTable(Table table);
		
	/**
	 * Get the result text from a result object.
	 */
	String getResult(Object result);	
	
	/**
	 * Get warnings and errors from a result object.
	 */
	String getErrors(Object result);
}
