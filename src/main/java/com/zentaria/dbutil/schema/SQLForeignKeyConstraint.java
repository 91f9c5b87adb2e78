/*
 * Models a foreign key from columns of the owning table to columns of a referenced table.
 * Constrained columns live in the base class and referenced columns here, each resolved by name
 * against its own table. DdlGenerator.foreignKeyDefinition lists both in the order they were
 * added, so the nth constrained column pairs with the nth referenced one; neither the counts nor
 * the types are compared. The constraint never has an explicit name, so its name is always
 * generated from the table and the constrained columns.
 */
package com.zentaria.dbutil.schema;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

public class SQLForeignKeyConstraint extends Constraint {

    // -------------------------------------------------------------------------
    // Nested types
    // -------------------------------------------------------------------------
    public enum CascadeOnDelete {
        YES,
        NO
    }

    // -------------------------------------------------------------------------
    // Fields
    // -------------------------------------------------------------------------
    private final Table referencedTable;
    private final List<SQLColumn> referencedColumns = new ArrayList<>();
    /**
     * Defaults to NO, so the DDL has no ON DELETE clause unless setCascadeOnDelete is given YES.
     */
    private CascadeOnDelete cascadeOnDelete = CascadeOnDelete.NO;

    // -------------------------------------------------------------------------
    // Constructors
    // -------------------------------------------------------------------------
    private SQLForeignKeyConstraint(Table table, Table foreignKeyTable) {
        super(table, null);
        Objects.requireNonNull(foreignKeyTable, "foreignKeyTable");
        this.referencedTable = foreignKeyTable;
    }

    @Override
    protected String generateName() {
        List<String> columnShortNames = getColumns()
            .stream()
            .map(SQLColumn::getShortName)
            .collect(Collectors.toList());

        // Table short name "ord" with constrained column short name "cust_id" gives
        // "fk_ord_cust_id"; the referenced table plays no part in the name.
        return String.format("fk_%s_%s", getTable().getShortName(),
            String.join("_", columnShortNames)
        );
    }

    // -------------------------------------------------------------------------
    // Local methods
    // -------------------------------------------------------------------------
    public String getReferencedTableName() {
        return referencedTable.getName();
    }

    public List<String> getReferencedColumnNames() {
        return referencedColumns.stream()
            .map(SQLColumn::getName)
            .collect(Collectors.toList());
    }

    public final String referencedColumnList() {
        return String.join(", ", getReferencedColumnNames());
    }

    public SQLForeignKeyConstraint addConstrainedColumn(String columnName) {
        SQLColumn column = getTable().getColumn(columnName);
        if (column == null) {
            throw new IllegalStateException("Internal error. Unknown column name for constrained column in foreign key constraint: " + columnName);
        }
        super.addColumn(column);
        return this;
    }

    public SQLForeignKeyConstraint addReferencedColumn(String foreignColumnName) {
        // Looks up the referenced table, not the owning one, so that table's columns must already
        // be added.
        SQLColumn column = referencedTable.getColumn(foreignColumnName);
        if (column == null) {
            throw new IllegalStateException("Internal error. Unknown column name for foreign column in foreign key constraint: " + foreignColumnName);
        }
        this.referencedColumns.add(column);
        return this;
    }

    public boolean isCascadeOnDelete() {
        return cascadeOnDelete == CascadeOnDelete.YES;
    }

    public SQLForeignKeyConstraint setCascadeOnDelete(CascadeOnDelete doCascadeOnDelete) {
        // Null is rejected, so callers must pass YES or NO explicitly.
        Objects.requireNonNull(doCascadeOnDelete, "cascadeOnDelete");
        this.cascadeOnDelete = doCascadeOnDelete;
        return this;
    }

    @Override
    public String toString() {
        return String.format("[Foreign key = %s]", getConstraintName());
    }

    // -------------------------------------------------------------------------
    // Static methods
    // -------------------------------------------------------------------------
    public static SQLForeignKeyConstraint of(Table table, Table foreignKeyTable) {
        return new SQLForeignKeyConstraint(table, foreignKeyTable);
    }

}
