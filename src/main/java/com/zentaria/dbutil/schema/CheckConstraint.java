/*
 * Represents a CHECK clause of a table: a raw SQL condition plus the table columns it mentions,
 * which feed the generated name. Instances come only from the static factories, which build the
 * condition text, resolve each column name against the table and throw on unknown ones. The result
 * is not attached to the table; it must be passed to Table.addCheckConstraint for
 * DdlGenerator.createTableStatement to emit it through checkDefinition.
 */
package com.zentaria.dbutil.schema;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

public class CheckConstraint extends Constraint {

    // -------------------------------------------------------------------------
    // Fields
    // -------------------------------------------------------------------------
    private final String statement;

    // -------------------------------------------------------------------------
    // Constructors
    // -------------------------------------------------------------------------
    private CheckConstraint(Table table, String checkStatement) {
        // A null name makes Constraint.getConstraintName fall back to generateName.
        this(table, null, checkStatement);
    }

    private CheckConstraint(Table table, String constraintName, String checkStatement) {
        super(table, constraintName);
        Objects.requireNonNull(checkStatement, "checkStatement");
        this.statement = checkStatement;
    }
    
    // -------------------------------------------------------------------------
    // Local methods
    // -------------------------------------------------------------------------
    public String getStatement() {
        return statement;
    }

    @Override
    public String generateName() {
        // Uses the short column names in the order they were added, which keeps generated names
        // compact.
        List<String> columnShortNames = getColumns()
            .stream()
            .map(SQLColumn::getShortName)
            .collect(Collectors.toList());

        // For a table with short name "acc" and columns "lo" and "hi" this yields "ch_acc_lo_hi".
        return String.format("ch_%s_%s", getTable().getShortName(),
            String.join("_", columnShortNames)
        );
    }

    /**
     * The column must already be on the table, since lookup goes through Table.getColumn;
     * returning this lets the factories chain several calls.
     */
    private CheckConstraint addConstrainedColumn(String columnName) {
        SQLColumn column = getTable().getColumn(columnName);
        if (column == null) {
            throw new IllegalStateException("Internal error. Unknown column name for constrained column in custom check constraint: " + columnName);
        }
        super.addColumn(column);
        return this;
    }

    @Override
    public String toString() {
        return String.format("[Check constraint = %s]", getConstraintName());
    }

    // -------------------------------------------------------------------------
    // Static methods
    // -------------------------------------------------------------------------
    public static CheckConstraint withColumns(Table table, String statement, String... columnNames) {
        CheckConstraint constraint = new CheckConstraint(table, statement);
        for (String columnName : columnNames) {
            constraint.addConstrainedColumn(columnName);
        }
        return constraint;
    }
    
    /**
     * Unlike withColumns, the name is required and is used as given, so generateName is never
     * consulted.
     */
    public static CheckConstraint withName(Table table, String constraintName, String statement, String... columnNames) {
        Objects.requireNonNull(constraintName, "constraintName");
        CheckConstraint constraint = new CheckConstraint(table, constraintName, statement);
        for (String columnName : columnNames) {
            constraint.addConstrainedColumn(columnName);
        }
        return constraint;
    }

    public static CheckConstraint equalTo(Table table, String columnName, String value) {
        // The value is pasted into the statement as given, without quoting, so a string literal
        // must carry its own SQL quotes; column "kind" with value "3" gives "kind = 3".
        return withColumns(table, String.format("%s = %s", columnName, value))
            .addConstrainedColumn(columnName);
    }

    public static CheckConstraint equalToNumber(Table table, String columnName, int value) {
        return equalTo(table, columnName, String.valueOf(value));
    }

    /**
     * The statement names the column by its quoted database name from the mapper, but the
     * constrained column is still looked up by its local name, so both must refer to the same
     * column.
     */
    public static CheckConstraint greaterThanZero(IdentifierMapper mapper, Table table, String columnName) {
        String quoted = mapper.quote(mapper.toDatabaseName(columnName));
        return withColumns(table, String.format("%s > 0", quoted))
            .addConstrainedColumn(columnName);
    }
    
    public static CheckConstraint lessThan(Table table, String columnName, String value) {
        return compareColumns(table, columnName, value, "<");
    }
    
    public static CheckConstraint lessOrEqual(Table table, String columnName, String value) {
        return compareColumns(table, columnName, value, "<=");
    }
    
    public static CheckConstraint notEqual(Table table, String columnName, String value) {
        return compareColumns(table, columnName, value, "<>");
    }
    
    private static CheckConstraint compareColumns(Table table, String columnName, String value, String operator) {
        // Here value is a second column name, not a literal: both names are looked up in the table
        // and equal names are rejected, so lessThan(t, "start_at", "end_at") gives "start_at <
        // end_at" with both columns constrained.
        if (columnName.equals(value)) {
            throw new IllegalStateException("Internal error. Column names must not be the same: "+columnName);
        }
        return withColumns(table, String.format("%s %s %s", columnName, operator, value))
            .addConstrainedColumn(columnName)
            .addConstrainedColumn(value);
    }

}
