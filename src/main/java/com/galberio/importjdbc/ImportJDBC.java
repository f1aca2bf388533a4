package com.galberio.importjdbc;

/**
 * The built-in table builder, used when the project has no ImportJDBC.groovy script.
 */
public class ImportJDBC extends TableClassBuilder {
}
