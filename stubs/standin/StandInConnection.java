package standin;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for a database server, for the tests only: a java.sql.Connection built with
 * java.lang.reflect.Proxy that implements just the members the library reaches through
 * Statements (prepareStatement, createStatement, setString, executeQuery, executeUpdate, next,
 * getInt, getBoolean, getString, close). A subclass answers each statement from an in-memory
 * model; anything else fails with SQLException.
 */
public abstract class StandInConnection {

    /** A result of one column: its label (null when the query names none) and a value per row. */
    protected record Column(String label, List<?> values) {
    }

    /** Answers a query with its bound parameters, in order. */
    protected abstract Column query(String sql, List<String> parameters) throws SQLException;

    /** Carries out a statement that changes the model. */
    protected abstract void update(String sql) throws SQLException;

    public Connection connection() {
        // Every other Connection method, close included, fails here; equals, hashCode and toString
        // also reach this handler and fail too.
        return proxy(Connection.class, (proxy, method, args) -> {
            switch (method.getName()) {
                case "prepareStatement":
                    return statement((String) args[0]);
                case "createStatement":
                    if (args == null) {
                        return statement(null);
                    }
                    break;
                default:
                    break;
            }
            throw unsupported(method);
        });
    }

    private PreparedStatement statement(String preparedSql) {
        List<String> parameters = new ArrayList<>();
        return proxy(PreparedStatement.class, (proxy, method, args) -> {
            switch (method.getName()) {
                case "setString":
                    int index = (Integer) args[0];
                    while (parameters.size() < index) {
                        parameters.add(null);
                    }
                    parameters.set(index - 1, (String) args[1]);
                    return null;
                case "executeQuery":
                    // A statement from prepareStatement also runs a SQL string passed to
                    // executeQuery, which JDBC forbids for a PreparedStatement; executeUpdate
                    // works only with a SQL string.
                    return resultSet(query(args == null ? preparedSql : (String) args[0], parameters));
                case "executeUpdate":
                    if (args != null) {
                        update((String) args[0]);
                        return 0;
                    }
                    break;
                case "close":
                    return null;
                default:
                    break;
            }
            throw unsupported(method);
        });
    }

    private ResultSet resultSet(Column column) {
        int[] row = { -1 };
        return proxy(ResultSet.class, (proxy, method, args) -> {
            switch (method.getName()) {
                case "next":
                    return ++row[0] < column.values().size();
                case "close":
                    return null;
                case "getInt":
                case "getBoolean":
                case "getString":
                    Object value = value(column, row[0], args[0]);
                    if (method.getName().equals("getString")) {
                        return value == null ? null : value.toString();
                    }
                    // A non-numeric value makes getInt and getBoolean throw ClassCastException
                    // rather than SQLException.
                    int number = value == null ? 0 : ((Number) value).intValue();
                    return method.getName().equals("getInt") ? (Object) number : (Object) (number != 0);
                default:
                    throw unsupported(method);
            }
        });
    }

    private static Object value(Column column, int row, Object columnRef) throws SQLException {
        if (row < 0 || row >= column.values().size()) {
            throw new SQLException("No current row");
        }
        if (!Integer.valueOf(1).equals(columnRef) && !(columnRef instanceof String && ((String) columnRef).equalsIgnoreCase(column.label()))) {
            throw new SQLException("No such column: " + columnRef);
        }
        return column.values().get(row);
    }

    protected static SQLException unknown(String sql) {
        return new SQLException("Statement not understood by the stand-in: " + sql);
    }

    private static SQLException unsupported(Method method) {
        return new SQLFeatureNotSupportedException("Not implemented by the stand-in: " + method.getName());
    }

    private static <T> T proxy(Class<T> type, InvocationHandler handler) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, handler));
    }
}
