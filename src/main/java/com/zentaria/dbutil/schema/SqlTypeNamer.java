package com.zentaria.dbutil.schema;

/**
 * Provides mapping of SQL data types to database specific SQL type names.
 *
 */
public interface SqlTypeNamer {

    /**
     * Converts an SQL data type name of type SQLDataType to SQL data type name which corresponds
     * the underlying database of the implementation object.
     *
     * @param sqlDataTypeName SQL data type name of type SQLDataType.
     * @return SQL data type name which corresponds to the database.
     */
    String toSqlTypeName(SQLDataType sqlDataTypeName);
}
