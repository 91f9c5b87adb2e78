/*
 * JDBC metadata lookups against the connection's current catalog and schema. getTables2 and
 * getViews return raw result sets filtered to TABLE or VIEW, which the caller must close, and
 * tableExists scans the table list.
 */
package com.zentaria.dbutil.jdbc;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Locale;

public class Tables {

    public static boolean tableExists(Connection connection, String table) throws SQLException {

        try (ResultSet tables = getTables2(connection, "%")) {

            while (tables.next()) {

                String tableName = tables.getString(3);

                // Reported names are lowercased but the argument is not, so the argument must be
                // lowercase: a table reported as USERS matches "users" but never "Users".
                if (table.equals(tableName.toLowerCase(Locale.ENGLISH))) {
                    return true;
                }
            }

            return false;
        }
    }

    public static ResultSet getTables2(Connection connection, String pattern) throws SQLException {
        final DatabaseMetaData metaData = connection.getMetaData();

        return metaData.getTables(connection.getCatalog(), connection.getSchema(), pattern, new String[] { "TABLE" });
    }

    public static ResultSet getViews(Connection connection, String pattern) throws SQLException {
        final DatabaseMetaData metaData = connection.getMetaData();

        return metaData.getTables(connection.getCatalog(), connection.getSchema(), pattern, new String[] { "VIEW" });
    }

    private Tables() {
    }
}
