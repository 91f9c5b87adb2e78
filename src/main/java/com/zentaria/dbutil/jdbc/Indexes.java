/*
 * MySQL-style index helpers: indexExists counts matching rows in INFORMATION_SCHEMA.STATISTICS for
 * the current database, and dropIndexIfExists runs that check before issuing ALTER TABLE ... DROP
 * INDEX.
 */
package com.zentaria.dbutil.jdbc;

import java.sql.Connection;
import java.sql.SQLException;

public final class Indexes {

    public static boolean indexExists(Connection connection, String table, String index) throws SQLException {

        String query = "SELECT COUNT(1) index_exists FROM INFORMATION_SCHEMA.STATISTICS WHERE table_schema=DATABASE() AND table_name = ? AND index_name = ?;";

        return Statements.queryOne(connection, query,
                preparedStatement -> {
                    preparedStatement.setString(1, table);
                    preparedStatement.setString(2, index);
                },
                resultSet -> resultSet.getBoolean("index_exists")
        );
    }

    public static void dropIndexIfExists(Connection connection, String table, String index) throws SQLException {

        if (!indexExists(connection, table, index)) return;

        dropIndex(connection, table, index);
    }

    /**
     * Unlike the existence query, which binds table and index as parameters, this formats both
     * names into the SQL text, so they must be valid identifiers exactly as written.
     */
    private static void dropIndex(Connection connection, String table, String index) throws SQLException {
        Statements.executeUpdate(connection, String.format("ALTER TABLE %s DROP INDEX %s;", table, index));
    }
}
