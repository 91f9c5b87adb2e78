package standin;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for Oracle, for the tests only: no server can be had here. Its model holds the
 * connected user's indexes and Oracle Text preferences, with unquoted names kept in upper case as
 * Oracle keeps them, and it answers the statements OracleSchema sends plus the few that set up a
 * test.
 */
public class OracleStandIn extends StandInConnection {

    private static final String LITERAL = "'((?:[^']|'')*)'";
    private static final Pattern CREATE_INDEX = Pattern.compile("CREATE INDEX (\\w+) ON (\\w+) \\(\\w+(, \\w+)*\\)", Pattern.CASE_INSENSITIVE);
    private static final Pattern DROP_INDEX = Pattern.compile("DROP INDEX (\\w+)", Pattern.CASE_INSENSITIVE);
    private static final Pattern CREATE_PREFERENCE = Pattern.compile("BEGIN ctx_ddl\\.create_preference\\(" + LITERAL + ", " + LITERAL + "\\); END;", Pattern.CASE_INSENSITIVE);
    private static final Pattern DROP_PREFERENCE = Pattern.compile("BEGIN ctx_ddl\\.drop_preference\\(" + LITERAL + "\\); END;", Pattern.CASE_INSENSITIVE);

    /** Index name to the table it is on. */
    private final Map<String, String> indexes = new HashMap<>();
    private final Set<String> preferences = new HashSet<>();

    @Override
    protected Column query(String sql, List<String> parameters) throws SQLException {
        // Only these exact texts are answered; Oracle would also accept them with other spacing or
        // case.
        switch (sql) {
            case "SELECT COUNT(1) INDEXEXISTS FROM USER_INDEXES WHERE INDEX_NAME = ?":
                return new Column("INDEXEXISTS", List.of(indexes.containsKey(parameters.get(0)) ? 1 : 0));
            case "SELECT COUNT(1) PREFERENCEEXISTS FROM CTXSYS.CTX_PREFERENCES WHERE PRE_OWNER IN (SELECT USER FROM DUAL) AND PRE_NAME = ?":
                return new Column("PREFERENCEEXISTS", List.of(preferences.contains(parameters.get(0)) ? 1 : 0));
            default:
                throw unknown(sql);
        }
    }

    @Override
    protected void update(String sql) throws SQLException {
        Matcher m;
        if ((m = CREATE_INDEX.matcher(sql)).matches()) {
            String index = upper(m.group(1));
            // The table is stored without a check, whereas Oracle fails when the table does not
            // exist.
            if (indexes.putIfAbsent(index, upper(m.group(2))) != null) {
                throw new SQLException("ORA-00955: name is already used by an existing object: " + index);
            }
        } else if ((m = DROP_INDEX.matcher(sql)).matches()) {
            if (indexes.remove(upper(m.group(1))) == null) {
                throw new SQLException("ORA-01418: specified index does not exist: " + m.group(1));
            }
        } else if ((m = CREATE_PREFERENCE.matcher(sql)).matches()) {
            // The second argument, the object type, is not checked here; Oracle rejects an unknown
            // type.
            if (!preferences.add(upper(unquote(m.group(1))))) {
                throw new SQLException("DRG-10701: preference already exists: " + m.group(1));
            }
        } else if ((m = DROP_PREFERENCE.matcher(sql)).matches()) {
            if (!preferences.remove(upper(unquote(m.group(1))))) {
                throw new SQLException("DRG-10700: preference does not exist: " + m.group(1));
            }
        } else {
            throw unknown(sql);
        }
    }

    private static String unquote(String literal) {
        return literal.replace("''", "'");
    }

    private static String upper(String name) {
        return name.toUpperCase(Locale.ENGLISH);
    }
}
