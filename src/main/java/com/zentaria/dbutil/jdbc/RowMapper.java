package com.zentaria.dbutil.jdbc;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Function interface for retrieving column data from a ResultSet row.
 */
@FunctionalInterface
public interface RowMapper<T> {

    /**
     * Function for mapping the current row of a ResultSet to an object.
     *
     * @param r The ResultSet to map the current row of.
     * @return An object mapping of the row.
     * @throws SQLException If a SQLException occurs.
     */
    T mapResultSet(ResultSet r) throws SQLException;
}
