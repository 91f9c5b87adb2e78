package com.zentaria.dbutil.jdbc;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Static util class for converting ResultSets to common Iterators.
 */
public final class ResultSetIterators {

    /**
     * Static util method for iterator wrapping a ResultSet.
     *
     * @param resultSet The result set to wrap as an iterator.
     * @param mapper The row mapper mapping a row in the resultset to an object.
     * @return An iterator that iterates over the ResultSet mapping ResultSet rows to objects.
     * @throws SQLException If a SQL exception occurs
     */
    public static <T> Iterator<T> iterate(ResultSet resultSet, RowMapper<T> mapper) throws SQLException {
        // A closed result set gives an empty iterator instead of failing.
        if (resultSet.isClosed()) {
            return Collections.emptyIterator();
        }
        // The cursor is moved onto the first row up front. This lets hasNext answer from a flag
        // without touching the ResultSet, and an empty result gives an empty iterator.
        if (!resultSet.next()) {
            return Collections.emptyIterator();
        }

        return new Iterator<>() {
            boolean hasMore = true;

            @Override
            public boolean hasNext() {
                return hasMore;
            }

            @Override
            public T next() {
                if (!hasMore) {
                    throw new NoSuchElementException("Internal error. No more results.");
                }

                T object;
                try {
                    // The current row must be mapped before the cursor advances, because next()
                    // moves off that row.
                    object = mapper.mapResultSet(resultSet);
                } catch (SQLException e) {
                    // Iterator methods cannot throw checked exceptions, so an SQLException is
                    // wrapped.
                    throw new IllegalStateException("Internal error. Failed to map result set.", e);
                }

                try {
                    hasMore = resultSet.next();
                } catch (SQLException e) {
                    throw new IllegalStateException("Internal error. Failed to move to next row of result set.", e);
                }

                return object;
            }
        };
    }

    private ResultSetIterators() {}
}
