/*
 * Lists the abstract column types the schema model uses; BaseTypeMapping subclasses translate them
 * into database type names.
 */
package com.zentaria.dbutil.schema;

import java.util.EnumSet;

public enum SQLDataType {
    BIGINT,
    BINARY,
    BIT,
    BLOB,
    BOOLEAN,
    CHAR,
    CLOB,
    DATE,
    DECIMAL,
    DOUBLE,
    FLOAT,
    INTEGER,
    LONGNVARCHAR,
    LONGVARBINARY,
    LONGVARCHAR,
    NCHAR,
    NCLOB,
    NULL,
    NUMERIC,
    NVARCHAR,
    REAL,
    SMALLINT,
    SQLXML,
    TIMESTAMP,
    TINYINT,
    VARBINARY,
    VARCHAR,
    JSON,
    UUID;
    
    /**
     * SQLColumn.autoIncrement reads this set to decide which columns may auto-increment.
     */
    public static final EnumSet<SQLDataType> INTEGER_TYPES = EnumSet.of(BIGINT, INTEGER, SMALLINT, TINYINT);

}
