package com.zentaria.dbutil.jdbc;

import com.zentaria.dbutil.Checks;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Spliterator;
import java.util.Spliterators;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

/**
 * Static util method class for common JDBC database statements: updates and queries.
 */
public final class Statements {

    /**
     * Interface for functional binding of PreparedStatement values before execution.
     */
    @FunctionalInterface
    public interface StatementBinder {
        /**
         * Function for binding an SQL statement.
         *
         * @param s The SQL statement to bind values to.
         * @throws SQLException If a SQLException is thrown.
         */
        void accept(PreparedStatement s) throws SQLException;
    }

    /**
     * Static util method for executing an update SQL statement.
     *
     * @param c The SQL connection.
     * @param s The SQL statement to update with.
     * @param binder The value binder for the SQL statement. Called before the statement is executed.
     * @throws SQLException If a SQL exception is thrown.
     */
    public static void executeUpdate(Connection c, String s, StatementBinder binder) throws SQLException {
        // The binder runs after the statement is prepared and before it executes. The statement is
        // closed even if the binder throws.
        try (var statement = c.prepareStatement(s)) {
            binder.accept(statement);
            statement.executeUpdate();
        }
    }

    /**
     * Static util method for executing an SQL update statement.
     *
     * @param c The SQL connection.
     * @param s The SQL statement to update with.
     * @throws SQLException If a SQL exception is thrown.
     */
    public static void executeUpdate(Connection c, String s) throws SQLException {
        // A plain Statement with nothing bound, so s is sent exactly as given.
        try (var statement = c.createStatement()) {
            statement.executeUpdate(s);
        }
    }

    /**
     * Static util method for executing an SQL query statement and return first value mapped from
     * the first row of the resultset.
     *
     * @param c The SQL connection.
     * @param s The SQL statement to query with.
     * @param binder The value binder for the SQL statement. Called before the statement is executed.
     * @param mapper The RowMapper used for mapping the first row to an object.
     * @return An object mapped from the first row of the resultset.
     * @throws SQLException If a SQL exception is thrown.
     */
    public static <T> T queryOne(Connection c, String s, StatementBinder binder, RowMapper<T> mapper) throws SQLException {
        try (var statement = c.prepareStatement(s)) {
            binder.accept(statement);
            try (var resultSet = statement.executeQuery()){
                // Only the first row is mapped. Any further rows are ignored.
                if (resultSet.next()) {
                    return mapper.mapResultSet(resultSet);
                }
                // An empty result gives null rather than an exception, so callers must allow for
                // null.
                return null;
            }
        }
    }

    /**
     * Statuc util method for executing an SQL query statement and return first value mapped from
     * the first row of the resultset.
     *
     * @param c The SQL connection.
     * @param s The SQL statement to query with.
     * @param mapper The RowMapper used for mapping the first row to an object.
     * @return An object mapped from the first row of the resultset.
     * @throws SQLException If a SQL exception is thrown.
     */
    public static <T> T queryOne(Connection c, String s, RowMapper<T> mapper) throws SQLException {
        try (var statement = c.createStatement()) {
            try (var result = statement.executeQuery(s)) {
                if (result.next()) {
                    return mapper.mapResultSet(result);
                }
                return null;
            }
        }
    }

    /**
     * Static util method for executing an SQL query statement and return all rows in the resultset
     * mapped as a list.
     *
     * @param c The SQL connection.
     * @param s The SQL statement to query with.
     * @param binder The value binder for the SQL statement. Called before the statement is executed.
     * @param mapper The RowMapper used for mapping the rows to objects.
     * @return A list with all the mapped objects from all the rows.
     * @throws SQLException If a SQL exception is thrown.
     */
    public static <T> List<T> queryList(Connection c, String s, StatementBinder binder, RowMapper<T> mapper)
            throws SQLException {
        try (var statement = c.prepareStatement(s)) {
            binder.accept(statement);
            // Rows are added in result-set order. An empty result gives an empty list, never null.
            var objectList = new ArrayList<T>();
            try (var resultSet = statement.executeQuery()) {
                while (resultSet.next()) {
                    objectList.add(mapper.mapResultSet(resultSet));
                }
            }
            // The result set is already closed here, so the mapper must copy values out of the row
            // rather than keep the ResultSet.
            return objectList;
        }
    }

    /**
     * Static util method for executing an SQL query statement and return all rows in the resultset
     * mapped as a list.
     *
     * @param c The SQL connection.
     * @param s The SQL statement to query with.
     * @param mapper The RowMapper used for mapping the rows to objects.
     * @return A list with all the mapped objects from all the rows.
     * @throws SQLException If a SQL exception is thrown.
     */
    public static <T> List<T> queryList(Connection c, String s, RowMapper<T> mapper) throws SQLException {
        try (var statement = c.createStatement()) {
            var objectList = new ArrayList<T>();
            try (var result = statement.executeQuery(s)) {
                while (result.next()) {
                    objectList.add(mapper.mapResultSet(result));
                }
            }
            return objectList;
        }
    }

    /**
     * Static util method for executing a SQL query statement and return a Stream of mapped objects.
     *
     * @param c The SQL connection.
     * @param s The SQL statement to query with.
     * @param mapper The RowMapper used for mapping the rows to objects.
     * @param fetchSize The SQL fetch size for the resultset.
     * @return A Stream of mapped objects.
     * @throws SQLException If a SQL exception is thrown.
     */
    public static <T> Stream<T> queryStream(Connection c, String s, RowMapper<T> mapper, int fetchSize)
            throws SQLException {
        // fetchSize must be non-negative. Zero leaves the fetch size to the driver.
        Checks.checkNonNegativeInt(fetchSize);
        // This is not a try-with-resources because the returned stream takes ownership of the
        // statement. It is closed only when the stream is closed or when setup fails below.
        var statement = c.createStatement();
        try {
            statement.setFetchSize(fetchSize);
            var resultSet = statement.executeQuery(s);
            try {
                // Rows are read lazily as the stream is consumed. Running it to the end does not
                // release anything, so the caller must close the stream to free the result set and
                // statement.
                return StreamSupport.stream(Spliterators.spliteratorUnknownSize(
                        ResultSetIterators.iterate(resultSet, mapper),
                        Spliterator.ORDERED | Spliterator.NONNULL | Spliterator.CONCURRENT),
                        false).onClose(() -> {
                            // Close handlers run in the order they are registered, so the result
                            // set is closed before its statement.
                            try {
                                resultSet.close();
                            } catch (SQLException e) {
                                throw new IllegalStateException("Internal error. Failed to close the result set.",
                                        e);
                            }
                        }).onClose(() -> {
                            // onClose takes a Runnable, which cannot throw a checked exception, so
                            // an SQLException is rethrown unchecked.
                            try {
                                statement.close();
                            } catch (SQLException e) {
                                throw new IllegalStateException("Internal error. Failed to close the statement.", e);
                            }
                        });
            } catch (RuntimeException | SQLException e) {
                // No stream owns the result set yet, so it is closed here. A close failure is
                // attached as suppressed and the original error is rethrown.
                try {
                    resultSet.close();
                } catch (RuntimeException | SQLException e2) {
                    e.addSuppressed(e2);
                }
                throw e;
            }
        } catch (RuntimeException | SQLException e) {
            // This also runs when the inner block rethrows, so the statement is closed after its
            // result set.
            try {
                statement.close();
            } catch (RuntimeException | SQLException e2) {
                e.addSuppressed(e2);
            }
            throw e;
        }
    }

}
