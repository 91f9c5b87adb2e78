/*
 * Covers PropertyStore, which keeps keys in one properties file inside a directory, the
 * PropertiesFiles load and store helpers, and the IoUtils stream helpers. Every file lives under
 * the JUnit temporary directory.
 */
package com.zentaria.dbutil;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PropertiesAndStreamsTest {

	@TempDir
	Path dir;

	@Test
	void propertyStoreKeepsASortedFile() throws IOException {
		// conf/app does not exist yet. The listing at the end shows that writing creates it and
		// leaves only app.properties in it, with no temporary file.
		Path directory = dir.resolve("conf/app");
		PropertyStore store = new PropertyStore(directory, "app.properties", "settings");
		assertNull(store.getProperty("alpha"));
		assertEquals(Set.of(), store.propertyNames());
		assertTrue(store.propertyValues().isEmpty());

		store.setProperty("zeta", "1");
		store.setProperty("alpha", "2");
		store.setProperty("mid", "3");
		assertEquals("2", store.getProperty("alpha"));
		assertEquals(Set.of("zeta", "alpha", "mid"), store.propertyNames());
		assertEquals(Set.of("1", "2", "3"), Set.copyOf(store.propertyValues()));
		// Setting null removes the key instead of storing an empty value.
		store.setProperty("mid", null);
		assertEquals(Set.of("zeta", "alpha"), store.propertyNames());

		Path file = directory.resolve("app.properties");
		List<String> lines = Files.readAllLines(file);
		// The first line is the header text prefixed with '#'. The key lines come out sorted,
		// alpha before zeta, even though they were inserted as zeta, alpha, mid.
		assertEquals("#settings", lines.get(0));
		assertEquals(List.of("alpha=2", "zeta=1"), lines.stream().filter(l -> !l.startsWith("#")).collect(Collectors.toList()));
		assertEquals(Set.of("app.properties"), Set.of(directory.toFile().list()));
	}

	@Test
	void propertiesFiles() throws IOException {
		Path file = dir.resolve("other.properties");
		// A missing file yields an empty Optional rather than an exception.
		assertFalse(PropertiesFiles.loadIfPresent(file).isPresent());
		OrderedProperties properties = new OrderedProperties();
		properties.setProperty("b", "x y");
		// The space and the non-ASCII character check that escaping on store and unescaping on
		// load round-trip through the file.
		properties.setProperty("a", "é");
		PropertiesFiles.storeAtomically(file, properties, "c");
		assertEquals(properties, PropertiesFiles.loadIfPresent(file).orElseThrow());
	}

	@Test
	void streamIo() throws IOException {
		// The input mixes two- and three-byte UTF-8 characters over thousands of bytes, so the
		// whole stream must decode back to the same text.
		String text = "grüße €".repeat(2000);
		assertEquals(text, IoUtils.readAll(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8));

		// The overridden close records whether writeString or copy closed the stream. Both must
		// leave it open so the second write appends "bc" after "ä".
		boolean[] closed = { false };
		ByteArrayOutputStream out = new ByteArrayOutputStream() {
			@Override
			public void close() {
				closed[0] = true;
			}
		};
		IoUtils.writeString(out, "ä", StandardCharsets.UTF_8);
		IoUtils.copy(new ByteArrayInputStream("bc".getBytes(StandardCharsets.UTF_8)), out);
		assertFalse(closed[0]);
		assertEquals("äbc", out.toString(StandardCharsets.UTF_8));
	}
}
