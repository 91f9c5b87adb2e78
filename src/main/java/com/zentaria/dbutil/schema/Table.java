/*
 * Holds the schema model of one table: its columns, a primary key created with the table, and
 * lists of indexes, foreign keys, unique constraints and check constraints, all filled through
 * chaining methods that return the table. Columns are kept twice: a list fixes their DDL order,
 * and a name map lets constraints and indexes resolve column names. Columns must therefore be
 * added before anything that refers to them. DdlGenerator reads these lists to produce the CREATE
 * TABLE and CREATE INDEX statements.
 */
package com.zentaria.dbutil.schema;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Table {

    // -------------------------------------------------------------------------
    // Fields
    // -------------------------------------------------------------------------
    private final String name;
    private final String shortName;
    /**
     * Keyed by the full, case-sensitive column name; getColumn returns null for unknown names, and
     * the constraint and index classes turn that into an exception.
     */
    private final Map<String, SQLColumn> columnsByName = new HashMap<>();
    /**
     * The insertion order of this list is the column order in the generated CREATE TABLE.
     */
    private final List<SQLColumn> columns = new ArrayList<>();
    private final List<Index> indexes = new ArrayList<>();
    private final PrimaryKeyConstraint primaryKey;
    private final List<SQLForeignKeyConstraint> foreignKeys = new ArrayList<>();
    private final List<UniqueConstraint> uniqueConstraints = new ArrayList<>();
    private final List<CheckConstraint> checkConstraints = new ArrayList<>();

    // -------------------------------------------------------------------------
    // Constructors
    // -------------------------------------------------------------------------
    protected Table(String tableName, String shortTableName) {
        // Neither name is checked for null here; the short name feeds generated constraint and
        // index names.
        this.name = tableName;
        this.shortName = shortTableName;
        // The primary key is bound to this table for its whole life and starts with no columns;
        // createTableStatement throws for a table whose key is still empty.
        this.primaryKey =PrimaryKeyConstraint.of(this);
    }

    // -------------------------------------------------------------------------
    // Member methods
    // -------------------------------------------------------------------------
    public String getName() {
        return name;
    }

    public String getShortName() {
        return shortName;
    }

    public SQLColumn getColumn(String columnName) {
        return columnsByName.get(columnName);
    }

    public List<SQLColumn> getColumns() {
        // Returns the live list, so additions made through it bypass the name map.
        return columns;
    }

    public PrimaryKeyConstraint getPrimaryKey() {
        return primaryKey;
    }

    public List<Index> getIndexes() {
        return indexes;
    }

    public List<SQLForeignKeyConstraint> getForeignKeys() {
        return foreignKeys;
    }

    public List<UniqueConstraint> getUniqueConstraints() {
        return uniqueConstraints;
    }

    public List<CheckConstraint> getCheckConstraints() {
        return checkConstraints;
    }
    
    public Table addColumn(SQLColumn column) {
        // A second column with the same name replaces the first in the map, but both stay in the
        // list, so both appear in the DDL.
        this.columnsByName.put(column.getName(), column);
        this.columns.add(column);
        return this;
    }

    public Table addPrimaryKeyColumns(String... columnNames) {
        for (String columnName : columnNames) {
            // Each name is looked up at once and an unknown one throws, so names earlier in the
            // same call may already have been added when a later one fails.
            primaryKey.addPrimaryKeyColumn(columnName);
        }
        return this;
    }

    public Table createIndex(String indexSuffixName, String... columnNames) {
        // The index name comes from the suffix as "ix_<short name>_<suffix>"; short name "acc"
        // with suffix "owner" gives "ix_acc_owner".
        Index index = Index.withSuffix(indexSuffixName, this);
        for (String columnName : columnNames) {
            index.addColumn(columnName);
        }
        return addIndex(index);
    }
    
    public Table addForeignKey(String constrainedColumn, Table referencedTable, String referencedColumn, SQLForeignKeyConstraint.CascadeOnDelete cascadeOnDelete) {
        // Builds a single-column foreign key; cascadeOnDelete must not be null.
        return addForeignKey(
            SQLForeignKeyConstraint
                .of(this, referencedTable)
                .addConstrainedColumn(constrainedColumn)
                .addReferencedColumn(referencedColumn)
                .setCascadeOnDelete(cascadeOnDelete)
        );
    }

    public Table addForeignKey(SQLForeignKeyConstraint fkc) {
        // The constraint is stored as given, with no check that it was built for this table.
        foreignKeys.add(fkc);
        return this;
    }
    
    public Table createUniqueConstraint(String... columnNames) {
        UniqueConstraint constraint = UniqueConstraint.create(this);
        for (String columnName : columnNames) {
            constraint.addColumn(columnName);
        }
        return addUniqueConstraint(constraint);
    }

    public Table addUniqueConstraint(UniqueConstraint uniqueConstraint) {
        uniqueConstraints.add(uniqueConstraint);
        return this;
    }
    
    public Table addCheckConstraint(CheckConstraint checkConstraint) {
        checkConstraints.add(checkConstraint);
        return this;
    }

    public Table addIndex(Index index) {
        indexes.add(index);
        return this;
    }
    
    @Override
    public String toString() {
        return String.format("[Table=%s]", getName());
    }

    // -------------------------------------------------------------------------
    // Static methods
    // -------------------------------------------------------------------------
    public static Table create(String tableName) {
        // Uses the table name as its own short name.
        return create(tableName, tableName);
    }

    public static Table create(String tableName, String shortTableName) {
        return new Table(tableName, shortTableName);
    }

}
