/*
 * Describes one table column: its name, a short name used when constraint names are generated, its
 * abstract data type, and an optional size, default value, NOT NULL flag and auto-increment flag.
 * Name, short name and type are fixed at construction. The other settings change through fluent
 * methods that mutate this object and return it, so calls can be chained after a factory. The
 * factories cover common integer and key columns, and those without a separate short name reuse
 * the column name as the short name. DdlGenerator.columnDefinition reads all of these settings
 * when writing DDL.
 */
package com.zentaria.dbutil.schema;

import java.util.Objects;
import java.util.Optional;

public class SQLColumn {

    // -------------------------------------------------------------------------
    // Nested types
    // -------------------------------------------------------------------------
    private static enum NullableColumn {
        YES,
        NO
    }

    private static enum AutoIncrementColumn {
        YES,
        NO
    }

    // -------------------------------------------------------------------------
    // Fields
    // -------------------------------------------------------------------------
    private final String name;
    private final String shortName;
    private final SQLDataType type;
    /**
     * Stays empty until withSize is called; the size is kept for every type, and DdlGenerator
     * decides whether to print it.
     */
    private Optional<Integer> size = Optional.empty();
    private Optional<Object> defaultValue = Optional.empty();

    /**
     * Columns start nullable and not auto-incremented; notNull and autoIncrement only ever switch
     * these flags one way.
     */
    private NullableColumn nullable = NullableColumn.YES;
    private AutoIncrementColumn autoIncrement = AutoIncrementColumn.NO;

    // -------------------------------------------------------------------------
    // Constructors
    // -------------------------------------------------------------------------
    public SQLColumn(String columnName, SQLDataType columnType) {
        // The column name doubles as the short name.
        this(columnName, columnName, columnType);
    }

    public SQLColumn(String columnName, String shortColumnName, SQLDataType columnType) {
        Objects.requireNonNull(columnName, "columnName");
        Objects.requireNonNull(shortColumnName, "shortColumnName");
        Objects.requireNonNull(columnType, "columnType");
        this.name = columnName;
        this.shortName = shortColumnName;
        this.type = columnType;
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

    public SQLDataType getType() {
        return type;
    }

    public Optional<Integer> getSize() {
        return size;
    }

    public Optional<Object> getDefaultValue() {
        return defaultValue;
    }

    public boolean isNotNull() {
        return nullable == NullableColumn.NO;
    }

    public boolean isAutoIncrement() {
        return autoIncrement == AutoIncrementColumn.YES;
    }

    public SQLColumn withSize(int columnSize) {
        // Calling withSize again replaces the earlier size.
        this.size = Optional.of(columnSize);
        return this;
    }
    
    public SQLColumn withDefaultValue(Object columnDefaultValue) {
        // Optional.of rejects null, so a null default throws NullPointerException, and once a
        // default is set it cannot be cleared.
        this.defaultValue = Optional.of(columnDefaultValue);
        return this;
    }

    public SQLColumn notNull() {
        this.nullable = NullableColumn.NO;
        return this;
    }

    public SQLColumn autoIncrement() {
        // Only BIGINT, INTEGER, SMALLINT and TINYINT pass; any other type throws before the flag
        // changes.
        if (!SQLDataType.INTEGER_TYPES.contains(this.type)) {
            throw new IllegalStateException("Internal error. Only integer types can be automatically incremented.");
        }
        this.autoIncrement = AutoIncrementColumn.YES;
        return this;
    }

    @Override
    public String toString() {
        return String.format("[Column=%s]", getName());
    }
    
    // -------------------------------------------------------------------------
    // Static factory methods
    // -------------------------------------------------------------------------
    public static SQLColumn of(String columnName, SQLDataType columnType) {
        return of(columnName, columnName, columnType);
    }

    public static SQLColumn of(String columnName, String shortColumnName, SQLDataType columnType) {
        return new SQLColumn(columnName, shortColumnName, columnType);
    }

    public static SQLColumn smallInt(String columnName) {
        return new SQLColumn(columnName, SQLDataType.SMALLINT);
    }
    
    public static SQLColumn smallInt(String columnName, String shortColumnName) {
        return new SQLColumn(columnName, shortColumnName, SQLDataType.SMALLINT);
    }

    public static SQLColumn smallIntNotNull(String columnName) {
        // Same as smallInt followed by notNull; the integer and bigInt variants below follow the
        // same pattern.
        return smallInt(columnName).notNull();
    }
    
    public static SQLColumn smallIntNotNull(String columnName, String shortColumnName) {
        return smallInt(columnName, shortColumnName).notNull();
    }

    public static SQLColumn integer(String columnName) {
        return new SQLColumn(columnName, SQLDataType.INTEGER);
    }
    
    public static SQLColumn integer(String columnName, String shortColumnName) {
        return new SQLColumn(columnName, shortColumnName, SQLDataType.INTEGER);
    }

    public static SQLColumn integerNotNull(String columnName) {
        return integer(columnName).notNull();
    }
    
    public static SQLColumn integerNotNull(String columnName, String shortColumnName) {
        return integer(columnName, shortColumnName).notNull();
    }

    public static SQLColumn bigInt(String columnName) {
        return new SQLColumn(columnName, SQLDataType.BIGINT);
    }
    
    public static SQLColumn bigInt(String columnName, String shortColumnName) {
        return new SQLColumn(columnName, shortColumnName, SQLDataType.BIGINT);
    }

    public static SQLColumn bigIntNotNull(String columnName) {
        return bigInt(columnName).notNull();
    }
    
    public static SQLColumn bigIntNotNull(String columnName, String shortColumnName) {
        return bigInt(columnName, shortColumnName).notNull();
    }

    public static SQLColumn fixedKey(String columnName, boolean useUuidType) {
        return fixedKey(columnName, columnName, useUuidType);
    }

    public static SQLColumn fixedKey(String columnName, String shortColumnName, boolean useUuidType) {
        // With the UUID type no size is set; otherwise a CHAR of size 36 holds the hyphenated text
        // form of a UUID, which is 36 characters long.
        return useUuidType
            ? SQLColumn.of(columnName, shortColumnName, SQLDataType.UUID)
            : SQLColumn.of(columnName, shortColumnName, SQLDataType.CHAR).withSize(36);
    }

    public static SQLColumn fixedKeyNotNull(String columnName, boolean useUuidType) {
        return fixedKey(columnName, useUuidType).notNull();
    }

    public static SQLColumn fixedKeyNotNull(String columnName, String shortColumnName, boolean useUuidType) {
        return fixedKey(columnName, shortColumnName, useUuidType).notNull();
    }

    public static SQLColumn binaryKey(String columnName) {
        return binaryKey(columnName, columnName);
    }

    public static SQLColumn binaryKey(String columnName, String shortColumnName) {
        // Always BINARY with size 32; unlike fixedKey there is no choice of type.
        return SQLColumn.of(columnName, shortColumnName, SQLDataType.BINARY).withSize(32);
    }

    public static SQLColumn binaryKeyNotNull(String columnName) {
        // Delegates to the two-name overload, which reaches binaryKey and then notNull.
        return binaryKeyNotNull(columnName, columnName);
    }

    public static SQLColumn binaryKeyNotNull(String columnName, String shortColumnName) {
        return binaryKey(columnName, shortColumnName).notNull();
    }

}
