/*
 * Reads table, column, primary-key and foreign-key metadata through JDBC DatabaseMetaData and
 * builds a DatabaseSchema from it, or lists the schema names of a database. It runs either
 * in-process, as ImportJDBCWizard does through a subclass, or as a separate process: main parses
 * the arguments, runs one command and serializes the result to a file that LaunchImportJDBCTables
 * waits for. Each public operation opens a connection through the connection manager and keeps its
 * DatabaseMetaData in a field for the private import steps. It clears that field and closes the
 * connection in a finally block. importSchema must fill tables before columns, and columns before
 * primary and foreign keys, because each later step looks up what the earlier steps created.
 */
package com.galberio.importjdbc;

import com.galberio.dynamic_util.Validator;
import com.galberio.jdbc.JDBCDriverNotFoundException;
import com.galberio.jdbc.metadata.Column;
import com.galberio.jdbc.metadata.DatabaseSchema;
import com.galberio.jdbc.metadata.ForeignKey;
import com.galberio.jdbc.metadata.Table;
import com.galberio.jdbcimporter.JDBCConnectionManager;
import com.galberio.jdbcimporter.JDBCConnectionManagerImpl;
import com.galberio.jdbcimporter.JDBCConnectionProperties;
import com.galberio.types.SqlTypes;
import com.galberio.util.NamedObjects;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 * Imports tables, columns and primary/foreign keys from a JDBC database.
 */
public class ImportJDBCTables {
    /**
     * Command-line switches; getCommand picks the first of them found in the arguments, and
     * LaunchImportJDBCTables appends one of them after the connection arguments.
     */
    public static final String GET_SCHEMAS = "-getSchemas";
    public static final String IMPORT_SCHEMA = "-importSchema";
    private static final boolean IMPORT_CONSTRAINTS_FOR_ALL_TABLES = false;

    /**
     * Passing null as the catalog to DatabaseMetaData means, per JDBC, that the catalog is not
     * used to narrow the search.
     */
    private static final String ALL_CATALOGS = null;
    private static final String ALL_TABLES = null;
    private static final String ALL_COLUMNS = null;

    private static Logger log = Logger.getLogger(ImportJDBCTables.class);

    // ////////////////////////////////////////////////////////////////////////////
    // Entry point, launched in separate VM
    // ////////////////////////////////////////////////////////////////////////////
    /**
     * Command line entry point when running in a separate process. Writes either the schema names
     * or the imported database schema to the output file.
     * 
     * @param args connection properties, output file name and -getSchemas or -importSchema
     */
    public static void main(String[] args) {

        // Logging is configured from a properties resource beside this class, because this main
        // runs in its own VM without the host's logging setup.
        PropertyConfigurator.configure(ImportJDBCTables.class.getResource("importjdbc-log4j.properties"));
        try {
            List<String> argList = Arrays.asList(args); // to print arguments in log file
            log.info("arguments:" + argList);

            // Example: for the arguments a=b -importSchema /tmp/out.ser the output file is
            // /tmp/out.ser and the command is -importSchema.
            String fileName = getOutputFile(args);
            String command = getCommand(args);
            JDBCConnectionProperties conn = new JDBCConnectionProperties(argList);

            ImportJDBCTables importer = new ImportJDBCTables(conn);
            if (command.equals(GET_SCHEMAS)) {
                String[] schemas = importer.getSchemas();
                saveObject(schemas, new File(fileName));
            } else if (command.equals(IMPORT_SCHEMA)) {
                DatabaseSchema databaseSchema = importer.importSchema();
                saveObject(databaseSchema, new File(fileName));
            } else {
                throw new Exception("Illegal command: " + command);
            }
            log.info("Finished.");
            // The exit code is 0 on success and 2 for any Exception or Error.
            // LaunchImportJDBCTables deletes the output file before launching, waits for the
            // process to terminate and then judges success by whether the file exists.
            System.exit(0);
        } catch (Exception e) {
            log.error("ImportJDBCTables failed", e);
            System.exit(2);
        } catch (Error e) {
            log.error("ImportJDBCTables failed", e);
            System.exit(2);
        }
    }

    /**
     * Returns the first argument that contains no '=' and does not start with '-', so key=value
     * arguments and switches are never taken as the file name. An empty argument reaching this
     * point raises an exception instead.
     */
    private static String getOutputFile(String[] args) throws Exception {
        for (String arg : args) {
            if (arg.indexOf('=') >= 0) continue;
            if (arg.startsWith("-")) continue;
            if (arg.length() == 0) throw new Exception("Illegal empty argument");
            return arg;
        }
        throw new Exception("Missing file argument");
    }

    /**
     * Scans for an exact match; if both switches are present, the one that comes first wins.
     */
    private static String getCommand(String[] args) throws Exception {
        for (String arg : args) {
            if (arg.equals(GET_SCHEMAS) || arg.equals(IMPORT_SCHEMA)) return arg;
        }
        throw new Exception("Need argument: " + GET_SCHEMAS + " or " + IMPORT_SCHEMA);
    }

    // ////////////////////////////////////////////////////////////////////////////
    // Serialization
    // ////////////////////////////////////////////////////////////////////////////

    private static void saveObject(Serializable object, File outputFile) throws IOException {
        log.info("saveObject(" + outputFile.getAbsolutePath() + ")");
        // Writes the object with Java serialization; closing flushes the buffered stream, so the
        // file is complete only after close returns.
        ObjectOutputStream out = new ObjectOutputStream( //
                new BufferedOutputStream(new FileOutputStream(outputFile)));
        out.writeObject(object);
        out.close();
    }

    // ////////////////////////////////////////////////////////////////////////////
    // Fields
    // ////////////////////////////////////////////////////////////////////////////

    private JDBCConnectionProperties connectionData;
    /**
     * Schema name pattern passed to getTables and getColumns. It starts as the connection's schema
     * and setSchema replaces it, so any change must be made before importSchema is called.
     */
    private String schemaPattern = null;
    /**
     * Valid only while getSchemas or importSchema runs: each sets it from the open connection and
     * nulls it in finally, so the private import methods work only when called from importSchema.
     */
    private transient DatabaseMetaData metadata;

    // ////////////////////////////////////////////////////////////////////////////
    // Constructor
    // ////////////////////////////////////////////////////////////////////////////

    /**
     * Constructs a new object, specifying the JDBC connection data.
     * 
     * @param conn connection data
     */
    public ImportJDBCTables(JDBCConnectionProperties conn) {
        Validator.checkNotNull(conn, "connection");
        connectionData = conn;
        schemaPattern = conn.getSchema();
    }

    // ////////////////////////////////////////////////////////////////////////////
    // Methods
    // ////////////////////////////////////////////////////////////////////////////

    /**
     * Sets the database schema name pattern. The default value is the schema of the connection
     * data.
     */
    public void setSchema(String schema) {
        log.info("setSchema(" + schema + ")");
        schemaPattern = schema;
    }

    /**
     * Lists schema names from the TABLE_SCHEM column of DatabaseMetaData.getSchemas, in the order
     * the driver returns them; an empty array means the driver reported none. The connection is
     * closed through the same manager that opened it, also when reading fails.
     */
    public String[] getSchemas() throws SQLException, JDBCDriverNotFoundException {
        log.info("getSchemas");
        JDBCConnectionManager connectionManager = connectionManager();
        Connection c = connectionManager.createConnection(connectionData);
        try {
            ArrayList<String> schemaNames = new ArrayList<String>();
            metadata = c.getMetaData();
            ResultSet rs = metadata.getSchemas();
            while (rs.next()) {
                String schemaName = rs.getString("TABLE_SCHEM");
                log.debug("Schema name=" + schemaName);
                schemaNames.add(schemaName);
            }
            rs.close();
            return schemaNames.toArray(new String[schemaNames.size()]);
        } finally {
            metadata = null;
            connectionManager.closeConnection(c);
        }
    }

    /**
     * Imports all tables, columns, primary keys and foreign keys from the database.
     * 
     * @return schema
     */
    public DatabaseSchema importSchema() throws SQLException, JDBCDriverNotFoundException {
        log.debug("importDatabaseSchema");
        JDBCConnectionManager connectionManager = connectionManager();
        log.debug("createConnection");
        Connection c = connectionManager.createConnection(connectionData);
        try {
            log.debug("getMetaData");
            metadata = c.getMetaData();
            // Progress goes 1, 3, 5, 7 and 99 through the steps. These hooks do nothing here and
            // are overridden by ImportJDBCTablesWithProgress.
            setWorked(1);
            // Tables come first because importColumns attaches a column only to a table that
            // findTable finds.
            DatabaseSchema schema = importTables();
            setWorked(3);
            importColumns(schema);
            setWorked(5);
            // Keys come after columns. importPrimaryKeys and importForeignKeys throw a
            // RuntimeException when a reported column cannot be found, which aborts the import.
            importPrimaryKeys(schema);
            setWorked(7);
            setTaskName("Importing foreign keys");
            log.debug("importForeignKeys");
            importForeignKeys(schema);
            setWorked(99);
            // The dump is built only when debug logging is on, since it walks every table and
            // column.
            if (log.isDebugEnabled()) {
                // print schema
                StringBuffer buf = new StringBuffer();
                buf.append("Imported tables:\n");
                for (Table table : schema.getTables()) {
                    buf.append(table).append("\n");
                    for (Column column : table.getColumns()) {
                        buf.append("\t").append(column);
                        if (column.getForeignKey() != null) {
                            buf.append(" ").append(column.getForeignKey());
                        }
                        buf.append("\n");
                    }
                }
                log.debug(buf);
            }
            return schema;
        } finally {
            // Clearing metadata here keeps the field from pointing at the closed connection's
            // metadata after the method returns or throws.
            metadata = null;
            log.debug("closeConnection");
            connectionManager.closeConnection(c);
        }
    }

    /**
     * Sub class sets task name here.
     */
    protected void setTaskName(String taskName) {}

    /** Sub class sets progress here. */
    protected void setWorked(int worked) {}

    /**
     * Uses {@link NamedObjects} to instantiate the connection manager. If none is registered, the
     * default implementation is used.
     */
    private JDBCConnectionManager connectionManager() {
        // Called once per getSchemas or importSchema call, and that same manager both opens and
        // closes the connection.
        return NamedObjects.getInstance().create( //
                JDBCConnectionManager.class, JDBCConnectionManagerImpl.class);
    }

    private DatabaseSchema importTables() throws SQLException {
        log.debug("importTables");
        DatabaseSchema data = new DatabaseSchema();
        // Only objects of type TABLE are read, so views and other table types are left out.
        String[] types = { "TABLE" };
        // Table names keep the case the driver returns, while column names are lowercased by
        // fixCase. Later lookups by table name therefore rely on the driver reporting the same
        // case in getColumns, getPrimaryKeys and getImportedKeys.
        ResultSet rs = metadata.getTables(ALL_CATALOGS, schemaPattern, ALL_TABLES, types);
        while (rs.next()) {
            String tableName = rs.getString("TABLE_NAME");

            Table table = new Table(tableName);
            // The table's own schema is kept because the key imports query by exact schema and
            // table name.
            table.setSchema(rs.getString("TABLE_SCHEM"));
            data.addTable(table);
        }
        rs.close();

        return data;
    }

    private void importColumns(DatabaseSchema schema) throws SQLException {
        log.debug("importColumns");
        // import columns
        ResultSet rs = metadata.getColumns(ALL_CATALOGS, schemaPattern, ALL_TABLES, ALL_COLUMNS);
        while (rs.next()) {
            String tableName = rs.getString("TABLE_NAME");
            // Column names are lowercased here and in both key imports, so the findColumn lookups
            // there match the names stored here.
            String columnName = fixCase(rs.getString("COLUMN_NAME"));
            int dataType = rs.getInt("DATA_TYPE");
            String typeName = rs.getString("TYPE_NAME");
            // getInt returns 0 when the value is SQL NULL, so a missing size or decimal count
            // becomes 0.
            int columnSize = rs.getInt("COLUMN_SIZE"); // size for char/varchar
            int decimalDigits = rs.getInt("DECIMAL_DIGITS");
            // Only columnNoNulls marks a column not nullable; columnNullableUnknown is treated
            // like nullable.
            boolean notNullable = rs.getInt("NULLABLE") == DatabaseMetaData.columnNoNulls;

            // A failure while building one column is logged and that column is skipped, so a
            // single bad column does not stop the import.
            try {
                Table table = schema.findTable(tableName);
                // Columns of tables that importTables did not read, such as the columns of views
                // in the same schema, are ignored.
                if (table != null) {
                    String type = SqlTypes.sqlType(dataType);
                    Column column = new Column(table, type, columnName);
                    column.setTypeName(typeName);
                    column.setSize(columnSize);
                    column.setDecimals(decimalDigits);
                    column.setNotNullable(notNullable);
                }
            } catch (Exception e) {
                log.warn("Could not import column '" + columnName + "'", e);
                // could not import column, skip to next
            }
        }
        rs.close();
    }

    private void importPrimaryKeys(DatabaseSchema schema) throws SQLException {
        // JDBC getPrimaryKeys takes an exact schema and table name, not a pattern, so it is called
        // once per imported table, in the table's own schema.
        for (final Table table : schema.getTables()) {
            importPrimaryKeys(schema, table.getSchema(), table.getName());
        }
    }

    /**
     * Marks each column listed by getPrimaryKeys as a primary key; for a composite key every
     * member column is marked. tablePattern is passed as the exact table name, one table per call.
     */
    private void importPrimaryKeys(DatabaseSchema schema, String schemaName, String tablePattern) throws SQLException {

        if (log.isDebugEnabled()) {
            log.debug("importPrimaryKeys(" + tablePattern + ")");
        }

        // set primary key
        ResultSet rs = metadata.getPrimaryKeys(ALL_CATALOGS, schemaName, tablePattern);
        while (rs.next()) {
            String tableName = rs.getString("TABLE_NAME");
            String columnName = fixCase(rs.getString("COLUMN_NAME"));
            String pkName = rs.getString("PK_NAME");
            if (log.isDebugEnabled()) {
                log.debug("importPrimaryKeys: tableName=" //
                        + tableName + ", columnName=" + columnName + ", pkName=" + pkName);
            }
            Table table = schema.findTable(tableName);
            // A key row for a table or column that was not imported throws a RuntimeException. It
            // propagates out of importSchema, and main turns it into exit code 2.
            if (table == null) throw new RuntimeException("No table '" + tableName + "'");
            Column column = table.findColumn(columnName);
            if (column == null) throw new RuntimeException("PK column '" + columnName
                    + "' not found for table '" + table.getName() + "'");
            column.setPrimaryKey(true);
        }
        rs.close();
    }

    private void importForeignKeys(DatabaseSchema schema) throws SQLException {
        // getImportedKeys also takes an exact schema and table name, so it is called once per table.
        for (final Table table : schema.getTables()) {
            importForeignKeys(schema, table.getSchema(), table.getName());
        }
    }

    /**
     * Each row of getImportedKeys names a column of this table that refers to another table. That
     * column gets a ForeignKey holding this table's name, the column name and the referenced
     * table's name. For a key over several columns, each member column gets its own ForeignKey.
     */
    private void importForeignKeys(DatabaseSchema schema, String schemaName, String tablePattern) throws SQLException {

        if (log.isDebugEnabled()) {
            log.debug("importForeignKeys(" + tablePattern + ")");
        }

        // set foreign key
        ResultSet rs = metadata.getImportedKeys(ALL_CATALOGS, schemaName, tablePattern);
        while (rs.next()) {
            String pkTableName = rs.getString("PKTABLE_NAME");
            fixCase(rs.getString("PKCOLUMN_NAME"));
            String fkTableName = rs.getString("FKTABLE_NAME");
            String fkColumnName = fixCase(rs.getString("FKCOLUMN_NAME"));
            Table table = schema.findTable(fkTableName);
            if (table == null) throw new RuntimeException("No table '" + fkTableName + "'");
            Column column = table.findColumn(fkColumnName);
            if (column == null) throw new RuntimeException("FK column '" + fkColumnName
                    + "' not found in table '" + fkTableName + "'");
            ForeignKey fk = new ForeignKey(table.getName(), fkColumnName, pkTableName);
            column.setForeignKey(fk);
        }
        rs.close();
    }

    /**
     * Converts a column name to lower case.
     */
    private String fixCase(String s) {
        // Applied to every column name read from metadata, so stored and looked-up column names
        // share lower case; the default locale applies.
        return s.toLowerCase();
    }

}
