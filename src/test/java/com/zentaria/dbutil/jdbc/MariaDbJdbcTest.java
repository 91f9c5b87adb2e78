/*
 * Runs the schema utilities against a MariaDB database that TestDatabases.mariadb recreates for
 * each test and fills with linked tables and a view. Results are checked through
 * information_schema counts. Each drop is repeated on an object that is already gone, so the tests
 * also require that repeat to finish without an exception.
 */
package com.zentaria.dbutil.jdbc;

import static com.zentaria.dbutil.jdbc.TestDatabases.update;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.SQLException;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class MariaDbJdbcTest {

	private Connection connection;

	@BeforeEach
	void connect() throws SQLException {
		connection = TestDatabases.mariadb("dbutil_jdbc");
		update(connection, TestDatabases.LINKED_TABLES_AND_VIEW);
	}

	@AfterEach
	void disconnect() throws SQLException {
		connection.close();
	}

	/**
	 * Binds name to the single ? parameter and reads the first column of the first row, which here
	 * is always a COUNT.
	 */
	private int count(String query, String name) throws SQLException {
		return Statements.queryOne(connection, query, s -> s.setString(1, name), r -> r.getInt(1));
	}

	@Test
	void schemaCleanerDropsViewsAndLinkedTables() throws SQLException {
		new SchemaCleaner().runInTransaction(connection);
		// information_schema.TABLES lists views as well, so zero means the view and all three
		// linked tables are gone.
		assertEquals(0, count("SELECT COUNT(*) FROM information_schema.TABLES WHERE table_schema = ?", "dbutil_jdbc"));
	}

	@Test
	void dropsTriggersAndTables() throws SQLException {
		update(connection, "CREATE TRIGGER upper_code BEFORE INSERT ON country FOR EACH ROW SET NEW.code = UPPER(NEW.code)");
		// DATABASE() is the database selected by setCatalog in TestDatabases.mariadb, so only this
		// test's triggers are counted.
		String triggers = "SELECT COUNT(*) FROM information_schema.TRIGGERS WHERE trigger_schema = DATABASE() AND trigger_name = ?";
		assertEquals(1, count(triggers, "upper_code"));
		DropStatements.dropTrigger(connection, "upper_code");
		assertEquals(0, count(triggers, "upper_code"));
		DropStatements.dropTrigger(connection, "upper_code");

		update(connection, "CREATE TABLE extra (id INT)");
		DropStatements.dropTable(connection, "extra");
		assertFalse(Tables.tableExists(connection, "extra"));
		DropStatements.dropTable(connection, "extra");
	}

	@Test
	void findsAndDropsIndexes() throws SQLException {
		update(connection, "CREATE TABLE note (id INT, body VARCHAR(20))", "CREATE INDEX ix_note ON note (id, body)");
		assertTrue(Indexes.indexExists(connection, "note", "ix_note"));
		assertFalse(Indexes.indexExists(connection, "note", "ix_missing"));
		Indexes.dropIndexIfExists(connection, "note", "ix_note");
		assertFalse(Indexes.indexExists(connection, "note", "ix_note"));
		Indexes.dropIndexIfExists(connection, "note", "ix_note");
	}
}
