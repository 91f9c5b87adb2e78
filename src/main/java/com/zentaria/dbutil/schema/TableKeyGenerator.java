package com.zentaria.dbutil.schema;

import java.util.Objects;

/**
 * Provides generation of serial primary keys of an SQL database table.
 */
public class TableKeyGenerator {
    /**
     * Both column names derive from this table name, giving "key_generator_id" and
     * "key_generator_value"; renaming the table renames the columns too.
     */
    private static final String TABLE_NAME = "key_generator";
    private static final String ID_COLUMN = TABLE_NAME + "_id";
    private static final String VALUE_COLUMN = TABLE_NAME + "_value";

    private final String name;
    private final int initialValue;

    /**
     * Constructor of TableKeyGenerator class.
     *
     * @param tableKeyGeneratorName name of the key generator.
     * @param initialValue initial value of the key generator.
     */
    private TableKeyGenerator(String tableKeyGeneratorName, int initialValue) {
        // The name must not be null; the initial value is stored as given, with zero and negative
        // values accepted.
        this.name = Objects.requireNonNull(tableKeyGeneratorName, "tableKeyGeneratorName");
        this.initialValue = initialValue;
    }

    public String getName() {
        return name;
    }

    public int getInitialValue() {
        return initialValue;
    }

    /**
     * Creates a data record of a table key generator.
     *
     * @param tableKeyGeneratorName name of the key generator.
     * @param initialValue initial value of the key generator.
     * @return data record of table key generator
     */
    public static TableKeyGenerator create(String tableKeyGeneratorName, int initialValue) {
        return new TableKeyGenerator(tableKeyGeneratorName, initialValue);
    }

    /**
     * Creates a definition for a table storing serial primary keys values.
     *
     * @return An instance of TABLE object with a description of the table.
     */
    public static Table createTable() {
        // One row per generator: the generator name is the primary key (at most 128 characters),
        // and the value column is BIGINT although the initial value is an int.
        return Table.create(TABLE_NAME)
        	.addColumn(SQLColumn.of(ID_COLUMN, SQLDataType.VARCHAR).withSize(128).notNull())
            .addColumn(SQLColumn.of(VALUE_COLUMN, SQLDataType.BIGINT).notNull())
            .addPrimaryKeyColumns(ID_COLUMN);
    }

}
