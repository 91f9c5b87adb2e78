/*
 * Maps each abstract SQLDataType to the type name one database uses. The map is filled through
 * register and read through toSqlTypeName, which DdlGenerator calls when writing column
 * definitions. Each type may be registered only once, and asking for a type that was never
 * registered throws instead of producing an empty name.
 */
package com.zentaria.dbutil.schema;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public abstract class BaseTypeMapping implements SqlTypeNamer {

    // -------------------------------------------------------------------------
    // Fields
    // -------------------------------------------------------------------------
    private final Map<SQLDataType, String> mappings = new HashMap<>();

    // -------------------------------------------------------------------------
    // Methods
    // -------------------------------------------------------------------------
    protected final void register(SQLDataType sqlDataType, String databaseType) {
        Objects.requireNonNull(sqlDataType, "sqlDataType");
        Objects.requireNonNull(databaseType, "databaseType");
        // The put runs before the duplicate check, so when the exception is thrown the map already
        // holds the new name.
        String previous = mappings.put(sqlDataType, databaseType);
        if (previous != null) {
            throw new IllegalStateException(
                String.format(
                    "Internal error. SQL data type %s is already mapped to database type %s.",
                    sqlDataType, previous
                )
            );
        }
    }

    @Override
    public final String toSqlTypeName(SQLDataType sqlDataType) {
        // register never stores null keys or values, so a null type, like any unregistered one,
        // ends here with an exception.
        if (!mappings.containsKey(sqlDataType)) {
            throw new IllegalStateException("Internal error. No database mapping exists for SQL data type " + sqlDataType);
        }
        return mappings.get(sqlDataType);
    }

}
