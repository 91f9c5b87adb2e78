package com.zentaria.dbutil.jdbc;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Connections to the test servers. Each URL comes from a system property or environment variable
 * (dbutil.postgres.url / DBUTIL_POSTGRES_URL, dbutil.mariadb.url / DBUTIL_MARIADB_URL) and
 * defaults to this machine. Each caller works in a schema (PostgreSQL) or database (MariaDB) of
 * its own, made afresh for each connection.
 */
public final class TestDatabases {

	/** A view over a chain of tables linked by foreign keys; person also references itself. */
	public static final String[] LINKED_TABLES_AND_VIEW = {
			"CREATE TABLE country (code CHAR(2) PRIMARY KEY)",
			"CREATE TABLE city (id INT PRIMARY KEY, country CHAR(2), FOREIGN KEY (country) REFERENCES country (code))",
			"CREATE TABLE person (id INT PRIMARY KEY, city INT, manager INT, FOREIGN KEY (city) REFERENCES city (id),"
					+ " FOREIGN KEY (manager) REFERENCES person (id))",
			"CREATE VIEW big_city AS SELECT id FROM city" };

	public static void update(Connection connection, String... statements) throws SQLException {
		for (String statement : statements) {
			Statements.executeUpdate(connection, statement);
		}
	}

	private static String setting(String property, String defaultUrl) {
		String env = System.getenv(property.toUpperCase().replace('.', '_'));
		return System.getProperty(property, env != null ? env : defaultUrl);
	}

	public static Connection postgres(String schema) throws SQLException {
		Connection connection = DriverManager.getConnection(
				setting("dbutil.postgres.url", "jdbc:postgresql://localhost:5432/test?user=postgres"));
		update(connection, "DROP SCHEMA IF EXISTS " + schema + " CASCADE", "CREATE SCHEMA " + schema);
		connection.setSchema(schema);
		return connection;
	}

	public static Connection mariadb(String database) throws SQLException {
		Connection connection = DriverManager.getConnection(
				setting("dbutil.mariadb.url", "jdbc:mariadb://localhost:3306/test?user=root"));
		update(connection, "DROP DATABASE IF EXISTS " + database, "CREATE DATABASE " + database);
		connection.setCatalog(database);
		return connection;
	}

	private TestDatabases() {
	}
}
