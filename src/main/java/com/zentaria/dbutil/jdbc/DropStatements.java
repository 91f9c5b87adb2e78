package com.zentaria.dbutil.jdbc;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Util class for dropping tables and triggers.
 */
public final class DropStatements {

    /**
     * Drops the specified table.
     *
     * @param connection The database connection.
     * @param table The table to drop.
     * @throws SQLException If drop fails.
     */
    public static void dropTable(Connection connection, String table) throws SQLException {
        // IF EXISTS makes dropping a missing table a no-op, so this can be repeated. The name goes
        // into the SQL text because identifiers cannot be bound.
        var query = "DROP TABLE IF EXISTS %s;";
        Statements.executeUpdate(connection, String.format(query, table));
    }

    /**
     * Drops the specified trigger.
     *
     * @param connection The database connection.
     * @param trigger The trigger to drop.
     * @throws SQLException If drop fails.
     */
    public static void dropTrigger(Connection connection, String trigger) throws SQLException {
        // IF EXISTS makes dropping a missing trigger a no-op. The name goes into the SQL text
        // because identifiers cannot be bound.
        var query = "DROP TRIGGER IF EXISTS %s;";
        Statements.executeUpdate(connection, String.format(query, trigger));
    }
}
