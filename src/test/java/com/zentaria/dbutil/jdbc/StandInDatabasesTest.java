/*
 * Drives FullTextSupport against the connection from SqlServerStandIn and OracleSchema against the
 * one from OracleStandIn. Plain SQL sent through update sets up each state, and the library's
 * query methods observe it.
 */
package com.zentaria.dbutil.jdbc;

import static com.zentaria.dbutil.jdbc.TestDatabases.update;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.SQLException;

import org.junit.jupiter.api.Test;

import standin.OracleStandIn;
import standin.SqlServerStandIn;

/** FullTextSupport and OracleSchema against the stand-ins in stubs/. */
class StandInDatabasesTest {

	@Test
	void fullTextCatalogsAndIndexesOnSqlServer() throws SQLException {
		Connection connection = new SqlServerStandIn().connection();
		// docs and notes receive full-text indexes below while plain never does, which gives
		// hasFullTextIndex a negative case.
		update(connection, "CREATE TABLE docs (id INT, body NVARCHAR(200))", "CREATE TABLE notes (id INT, text NVARCHAR(50))",
				"CREATE TABLE plain (id INT)");
		FullTextSupport.createFullTextCatalog(connection, "docs_catalog");
		assertTrue(FullTextSupport.catalogExists(connection, "docs_catalog"));
		assertFalse(FullTextSupport.catalogExists(connection, "other_catalog"));

		// Both indexes share docs_catalog, so dropping the catalog later removes both of them.
		update(connection, "CREATE FULLTEXT INDEX ON docs (body) KEY INDEX pk_docs ON docs_catalog",
				"CREATE FULLTEXT INDEX ON notes (text) KEY INDEX pk_notes ON docs_catalog");
		assertTrue(FullTextSupport.hasFullTextIndex(connection, "docs"));
		assertFalse(FullTextSupport.hasFullTextIndex(connection, "plain"));

		// The index is idle before any population, busy between START FULL POPULATION and STOP
		// POPULATION, and idle again afterward.
		assertTrue(FullTextSupport.isFullTextIdle(connection, "docs"));
		update(connection, "ALTER FULLTEXT INDEX ON docs START FULL POPULATION");
		assertFalse(FullTextSupport.isFullTextIdle(connection, "docs"));
		update(connection, "ALTER FULLTEXT INDEX ON docs STOP POPULATION");
		assertTrue(FullTextSupport.isFullTextIdle(connection, "docs"));
		// A disabled full-text index is reported as absent.
		update(connection, "ALTER FULLTEXT INDEX ON notes DISABLE");
		assertFalse(FullTextSupport.hasFullTextIndex(connection, "notes"));

		// After the drop, no index of the catalog remains. The second drop, on a catalog that is
		// already gone, must not throw.
		FullTextSupport.dropFullTextCatalog(connection, "docs_catalog");
		assertFalse(FullTextSupport.catalogExists(connection, "docs_catalog"));
		assertFalse(FullTextSupport.hasFullTextIndex(connection, "docs"));
		assertFalse(FullTextSupport.hasFullTextIndex(connection, "notes"));
		FullTextSupport.dropFullTextCatalog(connection, "docs_catalog");
		// A catalog name containing a space is refused with SQLException.
		assertThrows(SQLException.class, () -> FullTextSupport.createFullTextCatalog(connection, "bad name"));
	}

	@Test
	void indexesAndTextPreferencesOnOracle() throws SQLException {
		Connection connection = new OracleStandIn().connection();
		// The PL/SQL block creates the text preference docs_lexer that the checks below look for.
		update(connection, "CREATE INDEX ix_docs ON docs (body)",
				"BEGIN ctx_ddl.create_preference('docs_lexer', 'BASIC_LEXER'); END;");

		assertTrue(OracleSchema.indexExists(connection, "ix_docs"));
		OracleSchema.dropIndex(connection, "ix_docs");
		assertFalse(OracleSchema.indexExists(connection, "ix_docs"));
		// Dropping an index that no longer exists must not throw.
		OracleSchema.dropIndex(connection, "ix_docs");

		assertTrue(OracleSchema.preferenceExists(connection, "docs_lexer"));
		assertFalse(OracleSchema.preferenceExists(connection, "other_lexer"));
		// After dropIndexIfExists is called with the preference's name, preferenceExists reports
		// false. The repeat below must finish without an exception.
		OracleSchema.dropIndexIfExists(connection, "docs_lexer");
		assertFalse(OracleSchema.preferenceExists(connection, "docs_lexer"));
		OracleSchema.dropIndexIfExists(connection, "docs_lexer");
	}
}
