package com.galberio.jdbc.metadata;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A serializable set of imported tables, in the order they were added.
 */
public class DatabaseSchema implements Serializable {
	private final List<Table> tables = new ArrayList<Table>();

	public void addTable(Table table) {
		tables.add(table);
	}

	public List<Table> getTables() {
		return tables;
	}

	/**
	 * The table with exactly this name (the driver's case), or null.
	 */
	public Table findTable(String name) {
		for (Table table : tables) {
			if (table.getName().equals(name))
				return table;
		}
		return null;
	}
}
