/*
 * Holds the primary key of a table. Each Table creates one in its constructor with no explicit
 * name, so the name is generated as "pk_" plus the table's short name, for example "pk_acc".
 * Columns are added afterwards by name through Table.addPrimaryKeyColumns.
 */
package com.zentaria.dbutil.schema;

public class PrimaryKeyConstraint extends Constraint {

    // -------------------------------------------------------------------------
    // Constructors
    // -------------------------------------------------------------------------
    private PrimaryKeyConstraint(Table table) {
        super(table, null);
    }

    // -------------------------------------------------------------------------
    // Local methods
    // -------------------------------------------------------------------------
    @Override
    protected String generateName() {
        return "pk_" + getTable().getShortName();
    }

    public PrimaryKeyConstraint addPrimaryKeyColumn(String columnName) {
        // The name is resolved through the owning table, so the column must have been added to the
        // table first; unknown names throw.
        SQLColumn column = getTable().getColumn(columnName);
        if (column == null) {
            throw new IllegalStateException("Internal error. Unknown column name in primary key constraint: "+columnName);
        }
        this.addColumn(column);
        return this;
    }

    @Override
    public String toString() {
        return String.format("[Primary key = %s]", getConstraintName());
    }

    // -------------------------------------------------------------------------
    // Static methods
    // -------------------------------------------------------------------------
    public static PrimaryKeyConstraint of(Table table) {
        return new PrimaryKeyConstraint(table);
    }

}
