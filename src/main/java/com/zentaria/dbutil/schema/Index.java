package com.zentaria.dbutil.schema;

import com.zentaria.dbutil.Checks;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * Index on columns of one table, named either explicitly or from the table short name and a
 * suffix.
 */
public class Index {

    // -------------------------------------------------------------------------
    // Fields
    // -------------------------------------------------------------------------
    private final String name;
    private final String suffix;
    private final Table table;
    private final List<SQLColumn> columns = new ArrayList<>();

    // -------------------------------------------------------------------------
    // Constructors
    // -------------------------------------------------------------------------
    private Index(String indexName, String indexSuffixName, Table table) {
        Objects.requireNonNull(table, "table");
        this.name = indexName;
        this.suffix = indexSuffixName;
        this.table = table;
    }

    // -------------------------------------------------------------------------
    // Local methods
    // -------------------------------------------------------------------------
    public String getName() {
        // An explicit name wins. Otherwise table short name "ord" and suffix "date" give
        // "ix_ord_date", built on each call.
        return (name != null ? name : generateName());
    }

    public String getTableName() {
        return table.getName();
    }

    public List<String> getColumnNames() {
        return columns.stream()
            .map(SQLColumn::getName)
            .collect(Collectors.toList());
    }
    
    /**
     * The column must already be in the table. Duplicates are not checked, and the order of calls
     * is the index column order.
     */
    public Index addColumn(String columnName) {
        SQLColumn column = table.getColumn(columnName);
        if (column == null) {
            throw new IllegalStateException("Internal error. Unknown column name in index: "+columnName);
        }
        this.columns.add(column);
        return this;
    }

    @Override
    public String toString() {
        return String.format("[Index=%s]", getName());
    }

    /**
     * Reached only when no name was given, and withSuffix rejects a null suffix, so this throw
     * does not occur through the factories.
     */
    private String generateName() {
        if (suffix == null) {
            throw new IllegalStateException("Internal error. Failed to automatically generate an index name. The index suffix name is null.");
        }
        return String.format("ix_%s_%s", table.getShortName(), suffix);
    }

    // -------------------------------------------------------------------------
    // Static methods
    // -------------------------------------------------------------------------
    /**
     * Creates an index with an explicitly specified name.
     * @param indexName The name.
     * @param table The table to index.
     * @return The index that then may be configured with columns.
     */
    public static Index named(String indexName, Table table) {
        Objects.requireNonNull(indexName, "indexName");
        Checks.checkNotEmpty(indexName);
        return new Index(indexName, null, table);
    }

    /**
     * Creates an index with an implicit name. The real name of the index will
     * be created from pasting the given suffix into a naming convention.
     * @param indexSuffixName The suffix used to generate a name.
     * @param table The table to index.
     * @return The index that then may be configured with columns.
     */
    public static Index withSuffix(String indexSuffixName, Table table) {
        Objects.requireNonNull(indexSuffixName, "indexSuffixName");
        Checks.checkNotEmpty(indexSuffixName);
        return new Index(null, indexSuffixName, table);
    }

}
