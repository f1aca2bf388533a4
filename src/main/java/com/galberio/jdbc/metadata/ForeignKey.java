package com.galberio.jdbc.metadata;

import java.io.Serializable;

/**
 * A column's reference to another table. Read through JDBC, it has no source line, so
 * getLineNo is 0.
 */
public class ForeignKey implements Serializable {
	private final String table;
	private final String column;
	private final String referencedTable;

	public ForeignKey(String table, String column, String referencedTable) {
		this.table = table;
		this.column = column;
		this.referencedTable = referencedTable;
	}

	public String getTable() {
		return table;
	}

	public String getColumn() {
		return column;
	}

	public String getReferencedTable() {
		return referencedTable;
	}

	public int getLineNo() {
		return 0;
	}

	@Override
	public String toString() {
		return "ForeignKey " + table + "." + column + " -> " + referencedTable;
	}
}
