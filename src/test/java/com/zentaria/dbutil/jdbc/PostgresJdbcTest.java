/*
 * Exercises Statements, ResultSetIterators, Transaction and the schema utilities against a
 * PostgreSQL schema that TestDatabases.postgres recreates for each test, starting from an empty
 * item table. Each check reads back, through ids() or queryOne, what the call under test wrote.
 */
package com.zentaria.dbutil.jdbc;

import static com.zentaria.dbutil.jdbc.TestDatabases.update;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class PostgresJdbcTest {

	private Connection connection;

	@BeforeEach
	void connect() throws SQLException {
		connection = TestDatabases.postgres("dbutil_jdbc");
		update(connection, "CREATE TABLE item (id INT PRIMARY KEY, name VARCHAR(40))");
	}

	@AfterEach
	void disconnect() throws SQLException {
		connection.close();
	}

	/**
	 * Takes the connection as a parameter so the Transaction bodies can insert through the
	 * connection passed to doInTransaction.
	 */
	private void insert(Connection c, int id, String name) throws SQLException {
		Statements.executeUpdate(c, "INSERT INTO item (id, name) VALUES (?, ?)", s -> {
			s.setInt(1, id);
			s.setString(2, name);
		});
	}

	private List<Integer> ids() throws SQLException {
		return Statements.queryList(connection, "SELECT id FROM item ORDER BY id", r -> r.getInt(1));
	}

	@Test
	void updatesAndQueries() throws SQLException {
		insert(connection, 2, "b");
		// Because the value goes through a ? parameter, the quote and semicolon are stored as
		// plain text and read back unchanged.
		insert(connection, 1, "it's; DROP TABLE item");
		insert(connection, 3, "c");

		assertEquals("it's; DROP TABLE item", Statements.queryOne(connection, "SELECT name FROM item WHERE id = ?",
				s -> s.setInt(1, 1), r -> r.getString(1)));
		// Three rows match, and queryOne maps only the first, so descending order yields c.
		assertEquals("c", Statements.queryOne(connection, "SELECT name FROM item ORDER BY id DESC", r -> r.getString(1)));
		// No matching row gives null rather than an exception, both with and without a parameter
		// setter.
		assertNull(Statements.queryOne(connection, "SELECT name FROM item WHERE id = ?", s -> s.setInt(1, 9), r -> r.getString(1)));
		assertNull(Statements.queryOne(connection, "SELECT name FROM item WHERE id > 9", r -> r.getString(1)));
		assertEquals(List.of(1, 2, 3), ids());
		assertEquals(List.of("b", "c"), Statements.queryList(connection, "SELECT name FROM item WHERE id > ? ORDER BY id",
				s -> s.setInt(1, 1), r -> r.getString(1)));
		assertEquals(List.of(), Statements.queryList(connection, "SELECT id FROM item WHERE id > 9", r -> r.getInt(1)));
	}

	@Test
	void queryStreamMapsLazilyAndClosesItsResources() throws SQLException {
		insert(connection, 1, "a");
		insert(connection, 2, "b");
		insert(connection, 3, "c");
		List<ResultSet> mappedRows = new ArrayList<>();
		Statement statement;
		// The mapper records each ResultSet it is handed. After one element is taken only one row
		// has been mapped, which shows that rows are read as the stream is consumed. Closing the
		// stream must close both the ResultSet and its Statement.
		try (Stream<String> names = Statements.queryStream(connection, "SELECT name FROM item ORDER BY id",
				r -> { mappedRows.add(r); return r.getString(1); }, 2)) {
			Iterator<String> iterator = names.iterator();
			assertEquals("a", iterator.next());
			assertEquals(1, mappedRows.size());
			statement = mappedRows.get(0).getStatement();
		}
		assertTrue(mappedRows.get(0).isClosed());
		assertTrue(statement.isClosed());
		// The trailing int argument, 2 above, must not be negative.
		assertThrows(IllegalArgumentException.class,
				() -> Statements.queryStream(connection, "SELECT id FROM item", r -> 1, -1));

		try (Statement s = connection.createStatement(); ResultSet rs = s.executeQuery("SELECT id FROM item WHERE id = 2")) {
			// iterate works on a ResultSet that the caller owns, and this try block closes it and
			// its Statement. Once the single row is consumed, hasNext is false and next throws
			// NoSuchElementException.
			Iterator<Integer> iterator = ResultSetIterators.iterate(rs, r -> r.getInt(1));
			assertEquals(2, iterator.next());
			assertFalse(iterator.hasNext());
			assertThrows(NoSuchElementException.class, iterator::next);
		}
	}

	@Test
	void transactionCommitsOrRollsBackAndRestoresAutoCommit() throws SQLException {
		new Transaction() {
			@Override
			protected void doInTransaction(Connection c) throws SQLException {
				insert(c, 1, "a");
				insert(c, 2, "b");
			}
		}.runInTransaction(connection);
		// Auto-commit was on beforehand, and runInTransaction switches it back on after committing
		// both inserts.
		assertTrue(connection.getAutoCommit());
		assertEquals(List.of(1, 2), ids());

		SQLException duplicate = new SQLException("duplicate");
		SQLException thrown = assertThrows(SQLException.class, () -> new Transaction() {
			@Override
			protected void doInTransaction(Connection c) throws SQLException {
				insert(c, 3, "c");
				throw duplicate;
			}
		}.runInTransaction(connection));
		// The exception from doInTransaction is rethrown as the same instance rather than wrapped,
		// and the insert of id 3 is rolled back.
		assertSame(duplicate, thrown);
		assertTrue(connection.getAutoCommit());
		assertEquals(List.of(1, 2), ids());

		IllegalStateException failure = new IllegalStateException("failed");
		// An unchecked exception is handled the same way: it is rethrown unchanged, the row is
		// rolled back and auto-commit is restored.
		assertSame(failure, assertThrows(IllegalStateException.class, () -> new Transaction() {
			@Override
			protected void doInTransaction(Connection c) throws SQLException {
				insert(c, 3, "c");
				throw failure;
			}
		}.runInTransaction(connection)));
		assertTrue(connection.getAutoCommit());
		assertEquals(List.of(1, 2), ids());

		// When auto-commit is already off, runInTransaction leaves it off. Note that JDBC commits
		// any open transaction when auto-commit is switched back on just below.
		connection.setAutoCommit(false);
		new Transaction() {
			@Override
			protected void doInTransaction(Connection c) throws SQLException {
				insert(c, 4, "d");
			}
		}.runInTransaction(connection);
		assertFalse(connection.getAutoCommit());
		connection.setAutoCommit(true);
		assertEquals(List.of(1, 2, 4), ids());
	}

	private boolean indexExists(String index) throws SQLException {
		// current_schema() is the schema chosen by setSchema, so only this test's indexes are
		// counted.
		return Statements.queryOne(connection, "SELECT COUNT(*) FROM pg_indexes WHERE schemaname = current_schema() AND indexname = ?",
				s -> s.setString(1, index), r -> r.getInt(1)) > 0;
	}

	@Test
	void inspectsAndCleansTheSchema() throws SQLException {
		update(connection, TestDatabases.LINKED_TABLES_AND_VIEW);
		update(connection, "CREATE INDEX ix_person_city ON person (city)");

		assertTrue(Tables.tableExists(connection, "person"));
		assertFalse(Tables.tableExists(connection, "nobody"));
		// Column 3 of each row holds the view name, and big_city is the only view.
		try (ResultSet views = Tables.getViews(connection, "%")) {
			assertTrue(views.next());
			assertEquals("big_city", views.getString(3));
			assertFalse(views.next());
		}

		// On PostgreSQL the index is dropped by its name alone, without the table name that
		// Indexes.dropIndexIfExists takes on MariaDB. The second call finds nothing to drop.
		IndexDropper.dropIndexIfExists(connection, "ix_person_city");
		assertFalse(indexExists("ix_person_city"));
		IndexDropper.dropIndexIfExists(connection, "ix_person_city");
		DropStatements.dropTable(connection, "item");
		assertFalse(Tables.tableExists(connection, "item"));
		DropStatements.dropTable(connection, "item");

		// SchemaCleaner has to get past the foreign keys between country, city and person,
		// including person's reference to itself, as well as the view over city.
		new SchemaCleaner().runInTransaction(connection);
		for (String table : List.of("country", "city", "person")) {
			assertFalse(Tables.tableExists(connection, table), table);
		}
		try (ResultSet views = Tables.getViews(connection, "%")) {
			assertFalse(views.next());
		}
	}
}
