/*
 * Renders the schema model as SQL DDL text. createTableStatement assembles one CREATE TABLE string
 * from the table's columns, its mandatory primary key, and then its foreign key, unique and check
 * constraints, handing each piece to the definition methods here. Type names come from the
 * SqlTypeNamer passed in. Subclasses supply the database-specific parts: the auto-increment
 * keyword and sequence statements, and optionally value formatting and which types take a size.
 * Indexes are not part of the table statement; createIndexStatement produces them separately.
 */
package com.zentaria.dbutil.schema;

import java.util.List;
import java.util.StringJoiner;

public abstract class DdlGenerator {

    // -------------------------------------------------------------------------
    // Methods
    // -------------------------------------------------------------------------
    public final String createTableStatement(SqlTypeNamer dbms, Table table) {
        List<SQLColumn> columns = table.getColumns();
        StringBuilder bld = new StringBuilder();
        // Table and column names are written as stored, with no quoting added here.
        bld.append("CREATE TABLE ").append(table.getName()).append("(");

        // Add column definitions
        for (SQLColumn column : columns) {
            // Every column definition ends in ", ", which is why the primary key clause can follow
            // directly without a separator.
            bld.append(columnDefinition(dbms, column)).append(", ");
        }
        // Add primary key constraint
        PrimaryKeyConstraint primaryKey = table.getPrimaryKey();
        // A table without primary key columns is rejected, so the primary key clause always closes
        // the column list and every later clause starts with ", ".
        if (!primaryKey.getColumnNames().isEmpty()) { // Quick sanity test
            bld.append("CONSTRAINT ").append(primaryKey.getConstraintName()).append(" PRIMARY KEY (")
                .append(primaryKey.joinedColumnNames())
                .append(")");
        } else {
            throw new IllegalStateException("Internal error. No primary key columns defined in table " + table.getName());
        }
        // Add foreign key constraints
        for (SQLForeignKeyConstraint fkey : table.getForeignKeys()) {
            // Constraints appear in the order they were added to the table, foreign keys first,
            // then unique, then check; a table "t" with one column "id" and primary key "pk_t"
            // gives "CREATE TABLE t(id <type>, CONSTRAINT pk_t PRIMARY KEY (id))".
            bld.append(", ")
                .append(foreignKeyDefinition(fkey));
        }
        // Add unique constraints
        for (UniqueConstraint uniqueConstraint : table.getUniqueConstraints()) {
            bld.append(", ")
                .append(uniqueDefinition(uniqueConstraint));
        }
        // Add custom check constraints
        for (CheckConstraint checkConstraint : table.getCheckConstraints()) {
            bld.append(", ")
                .append(checkDefinition(checkConstraint));
        }
        bld.append(")");
        return bld.toString();
    }

    public final String createViewStatement(View view) {
        return String.format("CREATE VIEW %s AS %s", view.getName(), view.getSelectStatement());
    }

    public final String columnDefinition(SqlTypeNamer dbms, SQLColumn column) {
        StringBuilder bld = new StringBuilder();
        bld.append(column.getName()).append(" ").append(dbms.toSqlTypeName(column.getType()));
        // The size is printed only when the subclass accepts it for this type; a NOT NULL CHAR
        // column with size 36 comes out as "name <type>(36) NOT NULL".
        if (supportsSize(column.getType())) {
            column.getSize().ifPresent(columnSize -> bld.append("(").append(columnSize).append(")"));
        }
        // The default goes through formatValue, whose base form is plain toString, so a String
        // default is printed without quotes unless a subclass overrides formatValue.
        column.getDefaultValue().ifPresent(columnDefaultValue -> bld.append(" DEFAULT ").append(formatValue(column.getType(), columnDefaultValue)));
        if (column.isAutoIncrement()) {
            bld.append(" ").append(autoIncrementKeyword());
        }
        if (column.isNotNull()) {
            bld.append(" NOT NULL");
        }
        return bld.toString();
    }
    
    public String formatValue(SQLDataType columnType, Object columnDefaultValue) {
        return columnDefaultValue.toString();
    }
    
    public abstract String autoIncrementKeyword();
    
    /**
     * The base version accepts a size for every type; subclasses override it to drop the size for
     * types their database does not size.
     */
    protected boolean supportsSize(SQLDataType columnType) {
        return true;
    }

    public abstract String buildColumnStatement(SqlTypeNamer dbms, String columnName, SQLColumn type, SQLForeignKeyConstraint fkey);

    public final String foreignKeyDefinition(SQLForeignKeyConstraint fkey) {
        StringBuilder bld = new StringBuilder();
        bld.append("CONSTRAINT ").append(fkey.getConstraintName())
            .append(" FOREIGN KEY (")
            .append(fkey.joinedColumnNames())
            .append(") REFERENCES ")
            .append(fkey.getReferencedTableName())
            .append(" (")
            .append(fkey.referencedColumnList())
            .append(")");
        // ON DELETE CASCADE is the only delete rule ever emitted; without it the database's
        // default delete behaviour applies.
        if (fkey.isCascadeOnDelete()) {
            bld.append(" ON DELETE CASCADE");
        }

        return bld.toString();
    }

    public final String uniqueDefinition(UniqueConstraint uniqueConstraint) {
        StringBuilder bld = new StringBuilder();
        bld.append("CONSTRAINT ").append(uniqueConstraint.getConstraintName())
            .append(" UNIQUE (")
            .append(uniqueConstraint.joinedColumnNames())
            .append(")");
        return bld.toString();
    }

    public final String checkDefinition(CheckConstraint checkConstraint) {
        StringBuilder bld = new StringBuilder();
        bld.append("CONSTRAINT ").append(checkConstraint.getConstraintName())
            .append(" CHECK (")
            .append(checkConstraint.getStatement())
            .append(")");
        return bld.toString();
    }

    public final String createIndexStatement(Index index) {
        // The joiner's text is inserted through %s, giving for example "CREATE INDEX ix_t_name ON
        // t(a, b)".
        StringJoiner cols = new StringJoiner(", ");
        index.getColumnNames().forEach(cols::add);
        return String.format("CREATE INDEX %s ON %s(%s)",
            index.getName(), index.getTableName(), cols
        );
    }

    public abstract String createSequenceStatement(Sequence sequence);

}
