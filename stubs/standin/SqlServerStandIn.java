package standin;

import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Stand-in for SQL Server, for the tests only: no server can be had here. Its model holds
 * tables, full-text catalogs and full-text indexes (a table's index, its catalog, whether it is
 * disabled and whether a population runs), and it answers the statements FullTextSupport sends plus the few that set up
 * a test. Names are case-insensitive, as under SQL Server's default collation.
 */
public class SqlServerStandIn extends StandInConnection {

    private static final class FullTextIndex {
        final String catalog;
        boolean populating;
        boolean disabled;

        FullTextIndex(String catalog) {
            this.catalog = catalog;
        }
    }

    private static final String NAME = "\\[?(\\w+)\\]?";
    private static final Pattern CREATE_TABLE = Pattern.compile("CREATE TABLE " + NAME + " \\(.*\\)", Pattern.CASE_INSENSITIVE);
    private static final Pattern CREATE_CATALOG = Pattern.compile("CREATE FULLTEXT CATALOG " + NAME + "( WITH ACCENT_SENSITIVITY = (ON|OFF))?", Pattern.CASE_INSENSITIVE);
    private static final Pattern DROP_CATALOG = Pattern.compile("DROP FULLTEXT CATALOG " + NAME, Pattern.CASE_INSENSITIVE);
    /**
     * The KEY INDEX name and the column list are not checked here; SQL Server requires an existing
     * unique, single-column, non-nullable key index on the table and existing columns.
     */
    private static final Pattern CREATE_INDEX = Pattern.compile("CREATE FULLTEXT INDEX ON " + NAME + " \\(\\w+(, \\w+)*\\) KEY INDEX \\w+ ON " + NAME, Pattern.CASE_INSENSITIVE);
    private static final Pattern DROP_INDEX = Pattern.compile("DROP FULLTEXT INDEX ON " + NAME, Pattern.CASE_INSENSITIVE);
    private static final Pattern ENABLE = Pattern.compile("ALTER FULLTEXT INDEX ON " + NAME + " (ENABLE|DISABLE)", Pattern.CASE_INSENSITIVE);
    private static final Pattern POPULATION = Pattern.compile("ALTER FULLTEXT INDEX ON " + NAME + " (START FULL|STOP) POPULATION", Pattern.CASE_INSENSITIVE);

    private final Set<String> tables = new HashSet<>();
    private final Set<String> catalogs = new HashSet<>();
    private final Map<String, FullTextIndex> indexesByTable = new HashMap<>();

    @Override
    protected Column query(String sql, List<String> parameters) throws SQLException {
        switch (sql) {
            case "SELECT CONVERT(int, OBJECTPROPERTYEX(OBJECT_ID(?), 'TableFullTextPopulateStatus'))":
                // A population here runs until STOP is sent, whereas SQL Server finishes it by
                // itself and reports 0 once idle.
                return tableProperty(null, parameters.get(0), index -> index.populating ? 1 : 0);
            case "SELECT CONVERT(int, OBJECTPROPERTY ( object_id(?), 'TableHasActiveFulltextIndex')) AS IndexExists;":
                return tableProperty("IndexExists", parameters.get(0), index -> index.disabled ? 0 : 1);
            case "SELECT COUNT(1) AS CatalogExists FROM sys.fulltext_catalogs WHERE [name] = ?;":
                return new Column("CatalogExists", List.of(catalogs.contains(key(parameters.get(0))) ? 1 : 0));
            case "SELECT t.[name] FROM sys.tables t INNER JOIN sys.fulltext_indexes fti ON t.[object_id] = fti.[object_id] "
                    + "INNER JOIN sys.fulltext_catalogs ftc ON fti.fulltext_catalog_id = ftc.fulltext_catalog_id WHERE ftc.[name] = ?;":
                String catalog = key(parameters.get(0));
                // Names come back in lower case from the model, whereas SQL Server returns them as
                // they were created.
                return new Column("name", indexesByTable.entrySet().stream()
                        .filter(entry -> entry.getValue().catalog.equals(catalog))
                        .map(Map.Entry::getKey)
                        .collect(Collectors.toList()));
            default:
                throw unknown(sql);
        }
    }

    /** A property of a table's full-text index: 0 without an index, NULL for a missing table. */
    private Column tableProperty(String label, String table, java.util.function.ToIntFunction<FullTextIndex> property) {
        // The whole argument is taken as one table name here, so a schema-qualified name such as
        // dbo.t gives NULL, while OBJECT_ID resolves it.
        String name = key(table);
        FullTextIndex index = indexesByTable.get(name);
        Integer value = !tables.contains(name) ? null : index == null ? 0 : property.applyAsInt(index);
        return new Column(label, Collections.singletonList(value));
    }

    @Override
    protected void update(String sql) throws SQLException {
        Matcher m;
        if ((m = CREATE_TABLE.matcher(sql)).matches()) {
            require(tables.add(key(m.group(1))), "There is already an object named " + m.group(1));
        } else if ((m = CREATE_CATALOG.matcher(sql)).matches()) {
            require(catalogs.add(key(m.group(1))), "Full-text catalog already exists: " + m.group(1));
        } else if ((m = DROP_CATALOG.matcher(sql)).matches()) {
            String catalog = key(m.group(1));
            require(catalogs.contains(catalog), "Full-text catalog does not exist: " + catalog);
            require(indexesByTable.values().stream().noneMatch(index -> index.catalog.equals(catalog)),
                    "Full-text catalog still holds full-text indexes: " + catalog);
            catalogs.remove(catalog);
        } else if ((m = CREATE_INDEX.matcher(sql)).matches()) {
            String table = key(m.group(1));
            String catalog = key(m.group(3));
            require(tables.contains(table), "Table does not exist: " + table);
            require(catalogs.contains(catalog), "Full-text catalog does not exist: " + catalog);
            require(!indexesByTable.containsKey(table), "Table already has a full-text index: " + table);
            indexesByTable.put(table, new FullTextIndex(catalog));
        } else if ((m = DROP_INDEX.matcher(sql)).matches()) {
            require(indexesByTable.remove(key(m.group(1))) != null, "Table has no full-text index: " + m.group(1));
        } else if ((m = ENABLE.matcher(sql)).matches()) {
            FullTextIndex index = indexesByTable.get(key(m.group(1)));
            require(index != null, "Table has no full-text index: " + m.group(1));
            index.disabled = m.group(2).equalsIgnoreCase("DISABLE");
        } else if ((m = POPULATION.matcher(sql)).matches()) {
            FullTextIndex index = indexesByTable.get(key(m.group(1)));
            require(index != null, "Table has no full-text index: " + m.group(1));
            index.populating = m.group(2).equalsIgnoreCase("START FULL");
        } else {
            throw unknown(sql);
        }
    }

    private static String key(String name) {
        return name.toLowerCase(Locale.ENGLISH);
    }

    private static void require(boolean condition, String error) throws SQLException {
        if (!condition) {
            throw new SQLException(error);
        }
    }
}
