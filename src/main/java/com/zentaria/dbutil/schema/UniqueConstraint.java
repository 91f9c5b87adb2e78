/*
 * Defines a unique constraint on a table, built from the table's existing columns. Its generated
 * name is made from the table's short name and its columns' short names, in the order the columns
 * were added.
 */
package com.zentaria.dbutil.schema;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Definition of an unique constraint.
 *
 */
public class UniqueConstraint extends Constraint {

    private UniqueConstraint(Table table, String constraintName) {
        super(table, constraintName);
    }

    @Override
    protected String generateName() {
        // Column short names are joined in insertion order, so adding the same columns in a
        // different order gives a different name.
        final List<String> columnNames = getColumns().stream()
            .map(SQLColumn::getShortName)
            .collect(Collectors.toList());
        // For example, a table with short name "ord" and columns "cust" and "code" gives
        // "uq_ord_cust_code".
        return String.format("uq_%s_%s", getTable().getShortName(), String.join("_", columnNames));
    }

    public UniqueConstraint addColumn(String columnName) {
        // The column must already be defined on the table; an unknown name throws rather than
        // adding a null column.
        final SQLColumn column = getTable().getColumn(columnName);
        if (column == null) {
            throw new IllegalStateException("Internal error. Unknown column name for unique constraint: " + columnName);
        }
        addColumn(column);
        return this;
    }

    @Override
    public String toString() {
        return String.format("[Unique constraint = %s]", getConstraintName());
    }

    public static UniqueConstraint create(Table table) {
        return new UniqueConstraint(table, null);
    }

    public static UniqueConstraint create(Table table, String constraintName) {
        return new UniqueConstraint(table, constraintName);
    }

}
