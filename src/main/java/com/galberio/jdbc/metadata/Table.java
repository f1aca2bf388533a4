package com.galberio.jdbc.metadata;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * One imported table and its columns; a new Column adds itself to its table.
 */
public class Table implements Serializable {
	private final String name;
	/** The schema the table is in, as the database names it; null where it has none. */
	private String schema;
	private final List<Column> columns = new ArrayList<Column>();

	public Table(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String getSchema() {
		return schema;
	}

	public void setSchema(String schema) {
		this.schema = schema;
	}

	public List<Column> getColumns() {
		return columns;
	}

	/**
	 * The column with exactly this name, or null.
	 */
	public Column findColumn(String name) {
		for (Column column : columns) {
			if (column.getName().equals(name))
				return column;
		}
		return null;
	}

	/**
	 * Is this a join table: apart from the ignored columns, are its columns foreign keys (two at
	 * least)?
	 */
	public boolean isRelationalTable(Set<String> ignoreColumns) {
		int foreignKeys = 0;
		for (Column column : columns) {
			if (ignoreColumns.contains(column.getName()))
				continue;
			if (column.getForeignKey() == null)
				return false;
			foreignKeys++;
		}
		return foreignKeys >= 2;
	}

	@Override
	public String toString() {
		return "Table " + name;
	}
}
