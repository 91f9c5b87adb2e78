/*
 * Shared base for table constraints, holding the owning table, the ordered list of constrained
 * columns and an optional explicit name. Subclasses add columns through addColumn and supply
 * generateName. When no name was given, getConstraintName calls generateName on every request, so
 * a generated name reflects the columns present at that moment.
 */
package com.zentaria.dbutil.schema;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

public abstract class Constraint {

    // -------------------------------------------------------------------------
    // Fields
    // -------------------------------------------------------------------------
    private final Table table;
    /**
     * Order matters, because DdlGenerator lists columns in this order and subclasses build names
     * from it; duplicates are not filtered.
     */
    private final List<SQLColumn> columns = new ArrayList<>();
    private final String constraintName;

    // -------------------------------------------------------------------------
    // Constructors
    // -------------------------------------------------------------------------
    protected Constraint(Table table, String constraintName) {
        Objects.requireNonNull(table, "table");
        this.table = table;
        this.constraintName = constraintName;
    }

    // -------------------------------------------------------------------------
    // Local methods
    // -------------------------------------------------------------------------
    public final String getConstraintName() {
        if (constraintName != null) {
            return constraintName;
        }
        return generateName();
    }

    protected abstract String generateName();

    public final Table getTable() {
        return table;
    }

    public final List<SQLColumn> getColumns() {
        // Returns the internal list itself, so any change a caller makes alters the constraint.
        return columns;
    }

    public final List<String> getColumnNames() {
        return columns.stream()
            .map(SQLColumn::getName)
            .collect(Collectors.toList());
    }

    public final String joinedColumnNames() {
        // Columns "a" and "b" give "a, b", the form used inside the parentheses of the generated
        // DDL.
        return String.join(", ", getColumnNames());
    }

    protected final void addColumn(SQLColumn column) {
        Objects.requireNonNull(column, "column");
        this.columns.add(column);
    }

}
