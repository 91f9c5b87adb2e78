package com.zentaria.dbutil.jdbc;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;

/**
 * Util class for database Full Text Search support.
 */
public final class FullTextSupport {

    /**
     * Util method to check that the Full Text search index population is idle.
     *
     * @param connection The JDBC SQL connection.
     * @param fullTextIndexName The Full Text index name.
     * @throws SQLException If a SQL exception occurs.
     */
    public static boolean isFullTextIdle(Connection connection, String fullTextIndexName)
            throws SQLException {
        // The property is converted to int so it can be read with getInt.
        var populateStatus = Statements.<Integer>queryOne(connection,
                "SELECT CONVERT(int, OBJECTPROPERTYEX(OBJECT_ID(?), 'TableFullTextPopulateStatus'))",
                s -> s.setString(1, fullTextIndexName), r -> r.getInt(1));

        // Only status 0 counts as idle. Every other value returns false, including values not
        // listed below.
        switch (populateStatus) {
            case 0: // Idle
                return true;
            case 1: // Full population in progress
            case 2: // Paused
            case 3: // Throttled
            case 4: // Recovering
            case 5: // Shutdown
            case 6: // Incremental population in progress
            case 7: // Updating index
            default:
                return false;
        }
    }

    /**
     * Issues a Full text catalog existence query.
     *
     * @param connection SQL connection.
     * @param fullTextCatalogName Catalog name.
     * @return {@code true} iff the catalog exists.
     * @throws SQLException Thrown on SQL error.
     */
    public static boolean catalogExists(Connection connection, String fullTextCatalogName) throws SQLException {
        // COUNT always yields exactly one row. getBoolean reads 0 as false and any non-zero count
        // as true.
        var query = "SELECT COUNT(1) AS CatalogExists "
                + "FROM sys.fulltext_catalogs "
                + "WHERE [name] = ?;";

        return Statements.<Boolean>queryOne(connection, query,
                s -> s.setString(1, fullTextCatalogName), r -> r.getBoolean("CatalogExists"));
    }

    /**
     * Full text index existence check.
     *
     * @param connection SQL connection.
     * @param fullTextIndexName Full text index name.
     * @return {@code true} iff Full text index exists.
     * @throws SQLException Thrown on SQL error.
     */
    public static boolean hasFullTextIndex(Connection connection, String fullTextIndexName) throws SQLException {
        // The name given is a table name. The property is 1 when that table has an active
        // full-text index.
        var query = "SELECT CONVERT(int, OBJECTPROPERTY ( object_id(?), " +
                    "'TableHasActiveFulltextIndex')) AS IndexExists;";

        return Statements.<Boolean>queryOne(connection, query,
                s -> s.setString(1, fullTextIndexName), r -> r.getBoolean("IndexExists"));
    }

    /**
     * Full text catalog creation query.
     *
     * @param connection SQL connection.
     * @param fullTextCatalogName Catalog to create.
     * @throws SQLException Thrown on SQL error.
     */
    public static void createFullTextCatalog(Connection connection, String fullTextCatalogName)
            throws SQLException {
        // Identifiers cannot be bound as parameters in DDL, so the name is put directly into the
        // SQL text.
        var query = "CREATE FULLTEXT CATALOG %s WITH ACCENT_SENSITIVITY = ON";
        Statements.executeUpdate(connection, String.format(query, fullTextCatalogName));
    }

    /**
     * Drops the given full text catalog and all full text indexes created in it.
     *
     * @param connection SQL connection.
     * @param fullTextCatalogName Catalog.
     * @throws SQLException Thrown on SQL error.
     */
    public static void dropFullTextCatalog(Connection connection, String fullTextCatalogName) throws SQLException {
        // If the catalog does not exist, nothing happens.
        if (catalogExists(connection, fullTextCatalogName)) {
            // Indexes are dropped first, because a catalog that still holds full-text indexes
            // cannot be dropped.
            dropFullTextIndexes(connection, fullTextCatalogName);
            dropCatalog(connection, fullTextCatalogName);
        }
    }

    private static void dropFullTextIndexes(Connection connection, String fullTextCatalogName) throws SQLException {
        for (var fullTextIndex : getFullTextTableNames(connection, fullTextCatalogName)) {
            // Each table listed has a full-text index in this catalog, active or not, and each
            // is dropped, since the catalog cannot be dropped while it holds one.
            FullTextSupport.dropFullTextIndex(connection, fullTextIndex);
        }
    }

    private static Set<String> getFullTextTableNames(Connection connection, String fullTextCatalogName)
            throws SQLException {
        // This returns table names, because DROP FULLTEXT INDEX ON takes the table name.
        var query =
                "SELECT t.[name] "
                + "FROM sys.tables t "
                + "INNER JOIN sys.fulltext_indexes fti ON t.[object_id] = fti.[object_id] "
                + "INNER JOIN sys.fulltext_catalogs ftc "
                + "ON fti.fulltext_catalog_id = ftc.fulltext_catalog_id "
                + "WHERE ftc.[name] = ?;";

        var rows = Statements.<String>queryList(connection, query,
                s -> s.setString(1, fullTextCatalogName), r -> r.getString(1));
        // The set removes duplicate names, so each table is handled only once.
        return new HashSet<>(rows);
    }

    private static void dropCatalog(Connection connection, String fullTextCatalogName) throws SQLException {
        var query = "DROP FULLTEXT CATALOG %s";
        Statements.executeUpdate(connection, String.format(query, fullTextCatalogName));
    }

    private static void dropFullTextIndexIfExists(Connection connection, String fullTextIndexName) throws SQLException {
        if (hasFullTextIndex(connection, fullTextIndexName)) {
            dropFullTextIndex(connection, fullTextIndexName);
        }
    }

    private static void dropFullTextIndex(Connection connection, String fullTextIndexName) throws SQLException {
        var query = "DROP FULLTEXT INDEX ON %s";
        Statements.executeUpdate(connection, String.format(query, fullTextIndexName));
    }
}
