package com.zentaria.dbutil.jdbc;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * JDBC Transaction that will be run in transaction context.
 */
public abstract class Transaction {

    /**
     * Run this transaction in transaction context.
     *
     * @param connection The SQL connection to use in transaction.
     * @throws SQLException On SQL errors.
     */
    public final void runInTransaction(Connection connection) throws SQLException {
        // The caller's auto-commit mode is saved so the finally block can restore it whatever the
        // outcome.
        boolean origAutoCommit = connection.getAutoCommit();
        try {
            connection.setAutoCommit(false);

            doInTransaction(connection);
            connection.commit();
        } catch (SQLException | RuntimeException e) {
            try {
                // Any exception from the body triggers a rollback. If the rollback fails, that
                // failure is chained to an original SQLException, or added as suppressed to a
                // RuntimeException; the original is then rethrown.
                connection.rollback();
            } catch (SQLException e2) {
                if (e instanceof SQLException) {
                    ((SQLException) e).setNextException(e2);
                } else {
                    e.addSuppressed(e2);
                }
            }
            throw e;
        } finally {
            connection.setAutoCommit(origAutoCommit);
        }
    }

    protected abstract void doInTransaction(Connection connection) throws SQLException;
}
