/*
 * Empties the connection's current schema inside a Transaction. Views go first, then tables in the
 * order that GraphUtils.topologicalSort produces over their foreign-key graph, then sequences.
 * listSequences returns an empty list here and tableDependencies is protected, so subclasses can
 * supply sequences or change how dependencies are found.
 */
package com.zentaria.dbutil.jdbc;

import com.zentaria.dbutil.GraphUtils;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class SchemaCleaner extends Transaction {

    @Override
    public void doInTransaction(Connection connection) throws SQLException {

        {
            // Views are removed before the tables they may read from.
            for (String view : listViews(connection)) {
                Statements.executeUpdate(connection, "DROP VIEW " + view);
            }
        }

        {
            Map<String, Collection<String>> dependencies = tableDependencies(connection);

            List<String> sortedTables = new ArrayList<>();

            // The map has a key for every table, so tables without foreign keys are still emitted.
            // The drop order is exactly the order in which the sort calls sortedTables::add.
            GraphUtils.topologicalSort(dependencies.keySet(), dependencies::get, sortedTables::add);

            for (String table : sortedTables) {
                Statements.executeUpdate(connection, "DROP TABLE " + table);
            }
        }

        for (String sequence : listSequences(connection)) {
            Statements.executeUpdate(connection, "DROP SEQUENCE " + sequence);
        }
    }

    private List<String> listViews(Connection connection) throws SQLException {

        List<String> views = new ArrayList<>();

        try (ResultSet tables = Tables.getViews(connection, "%")) {
            while (tables.next()) {
                views.add(tables.getString(3));
            }
        }

        return views;
    }

    protected Map<String, Collection<String>> tableDependencies(Connection connection) throws SQLException {

        Map<String, Collection<String>> tableDependencies = new HashMap<>();

        try (ResultSet tables = Tables.getTables2(connection, "%")) {
            while (tables.next()) {

                String table = tables.getString(3);

                // putIfAbsent keeps any set that an earlier referencing table already created for
                // this one through computeIfAbsent.
                tableDependencies.putIfAbsent(table, new HashSet<>());

                try (ResultSet importedKeys = connection.getMetaData().getImportedKeys(connection.getCatalog(), connection.getSchema(), table)) {
                    while (importedKeys.next()) {
                        // Column 3 of getImportedKeys is the referenced table, so a table orders
                        // with a key to customers gives customers -> {orders}. A self-reference is
                        // skipped so it cannot form a one-node cycle.
                        String target = importedKeys.getString(3);

                        if (target.equals(table)) continue;

                        tableDependencies.computeIfAbsent(target, (s) -> new HashSet<>()).add(table);
                    }
                }
            }
        }

        return tableDependencies;
    }

    protected List<String> listSequences(Connection connection) throws SQLException {
        return Collections.emptyList();
    }
}
