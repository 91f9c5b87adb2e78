package com.zentaria.dbutil.jdbc;

import java.sql.Connection;
import java.sql.SQLException;

public final class IndexDropper {

    /**
     * Drop an index if it exists.
     *
     * Will not fail if index does not exist.
     */
    public static void dropIndexIfExists(Connection connection, String index) throws SQLException {
        // IF EXISTS lets the database skip a missing index, so no separate existence query is
        // needed.
        Statements.executeUpdate(connection, String.format("DROP INDEX IF EXISTS %s;", index));
    }
}
