package com.zentaria.dbutil.schema;

import java.util.Objects;

/**
 * Definition of a view.
 *
 */
public class View {

    private final String name;

    private final String selectStatement;

    /**
     * Null for either argument throws NullPointerException naming the argument; the select text is
     * stored unchecked.
     */
    private View(String name, String selectStatement) {
        Objects.requireNonNull(name, "viewName");
        Objects.requireNonNull(selectStatement, "selectStatement");
        
        this.name = name;
        this.selectStatement = selectStatement;
    }

    public String getName() {
        return name;
    }

    public String getSelectStatement() {
        return selectStatement;
    }

    @Override
    public String toString() {
        // Only the view name is shown, never the select statement.
        return String.format("[View=%s]", getName());
    }

    /**
     * Creates a definition for a view.
     *
     * @param viewName name of the view.
     * @param selectStatement SQL statement used for view creation.
     * @return An instance of View object with a description of the view.
     */
    public static View create(String viewName, String selectStatement) {
        return new View(viewName, selectStatement);
    }
}
