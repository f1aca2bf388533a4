/*
 * Holds one column's metadata: name and type are fixed when it is created, and the rest is set
 * afterwards. The constructor puts the column into the given table's list, so it is part of that
 * table's columns from then on.
 */
package com.galberio.jdbc.metadata;

import java.io.Serializable;

/**
 * One imported column. A column read through JDBC has no source line, so getLineNo is 0.
 */
public class Column implements Serializable {
	private final String type;
	private final String name;
	private String typeName;
	private int size;
	private int decimals;
	private boolean notNullable;
	private boolean primaryKey;
	private ForeignKey foreignKey;

	/**
	 * Creates the column and adds it to the table.
	 */
	public Column(Table table, String type, String name) {
		this.type = type;
		this.name = name;
		// The column is in the table before its size, key or foreign-key settings are made, so
		// findColumn on that table finds it at once.
		table.getColumns().add(this);
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public void setDecimals(int decimals) {
		this.decimals = decimals;
	}

	public void setNotNullable(boolean notNullable) {
		this.notNullable = notNullable;
	}

	public boolean isPrimaryKey() {
		return primaryKey;
	}

	public void setPrimaryKey(boolean primaryKey) {
		this.primaryKey = primaryKey;
	}

	public ForeignKey getForeignKey() {
		return foreignKey;
	}

	public void setForeignKey(ForeignKey foreignKey) {
		this.foreignKey = foreignKey;
	}

	public int getLineNo() {
		return 0;
	}

	@Override
	public String toString() {
		// For example, name "id", type "INTEGER", typeName "int4", size 10, decimals 0, not
		// nullable and primary key give "Column id INTEGER (int4 10,0) not null primary key". An
		// unset typeName prints as "null".
		return "Column " + name + " " + type + " (" + typeName + " " + size + "," + decimals + ")"
				+ (notNullable ? " not null" : "") + (primaryKey ? " primary key" : "");
	}
}
