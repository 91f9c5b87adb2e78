/*
 * Checks the current user's Oracle indexes and Oracle Text preferences and drops them only when
 * present. Each drop method first runs its existence query through Statements.queryOne, then a DDL
 * or PL/SQL statement through Statements.executeUpdate. dropIndexIfExists acts on a preference,
 * not on an index.
 */
package com.zentaria.dbutil.jdbc;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Locale;

/**
 * Utility methods for accessing schema state in Oracle.
 */
public final class OracleSchema {

    public static boolean indexExists(Connection connection, String index) throws SQLException {

        String query = "SELECT COUNT(1) INDEXEXISTS FROM USER_INDEXES WHERE INDEX_NAME = ?";

        return Statements.queryOne(connection, query,
                (statement) -> {
                    // Oracle stores unquoted identifiers in uppercase in its dictionary, so the
                    // name is uppercased to match. Locale.ENGLISH keeps the mapping stable under
                    // locales such as Turkish, where 'i' would otherwise become a dotted capital.
                    statement.setString(1, index.toUpperCase(Locale.ENGLISH));
                },
                (resultSet) -> resultSet.getBoolean("INDEXEXISTS")
        );
    }

    public static boolean preferenceExists(Connection connection, String name) throws SQLException {

        String query = "SELECT COUNT(1) PREFERENCEEXISTS FROM CTXSYS.CTX_PREFERENCES WHERE PRE_OWNER IN (SELECT USER FROM DUAL) AND PRE_NAME = ?";

        return Statements.queryOne(connection, query,
                (statement) -> {
                    statement.setString(1, name.toUpperCase(Locale.ENGLISH));
                },
                (resultSet) -> resultSet.getBoolean("PREFERENCEEXISTS")
        );
    }

    public static void dropIndex(Connection connection, String index) throws SQLException {

        if (!indexExists(connection, index)) return;

        dropIndexStatement(connection, index);
    }

    public static void dropIndexIfExists(Connection connection, String name) throws SQLException {

        // The name is uppercased both in this check and in dropPreference, so the lookup and the
        // drop refer to the same dictionary entry.
        if (!preferenceExists(connection, name)) return;

        dropPreference(connection, name);
    }

    private static void dropIndexStatement(Connection connection, String index) throws SQLException {
        Statements.executeUpdate(connection, String.format("DROP INDEX %s", index));
    }

    private static void dropPreference(Connection connection, String name) throws SQLException {
        // Quotes are doubled so the name stays inside the PL/SQL string literal
        Statements.executeUpdate(connection, String.format("BEGIN ctx_ddl.drop_preference('%s'); END;", name.toUpperCase(Locale.ENGLISH).replace("'", "''")));
    }
}
