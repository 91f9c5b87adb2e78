/*
 * Tests PathUtils checks and path building, FileNameUtils handling of name strings including
 * reserved and illegal names, and the NioPathFileSystem adapter over java.nio paths. Files are
 * created only under the JUnit temporary directory.
 */
package com.zentaria.dbutil.file;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PathsTest {

	@TempDir
	Path dir;

	@Test
	void pathUtils() throws IOException {
		// The root has no file name, and a bare name has no parent. Both cases throw
		// IllegalStateException.
		assertThrows(IllegalStateException.class, () -> PathUtils.requireFileName(Paths.get("/")));
		assertThrows(IllegalStateException.class, () -> PathUtils.requireParent(Paths.get("a.txt")));
		assertEquals(Paths.get("dir"), PathUtils.requireParent(Paths.get("dir/a.txt")));
		// The extension is returned in lower case.
		assertEquals("csv", PathUtils.getExtension(Paths.get("dir/Report.CSV")));

		assertEquals(Paths.get("a", "b.txt"), PathUtils.buildRelativePath("a", "b.txt"));
		// Each value is rejected as a segment: a parent reference, a device name, a separator, a
		// colon, and a blank. The third argument labels any failure with the input.
		for (String bad : List.of("..", "CON", "a/b", "c:", " ")) {
			assertThrows(IllegalArgumentException.class, () -> PathUtils.buildRelativePath("a", bad), bad);
		}
		assertEquals(List.of("a", "b", "c.txt"), PathUtils.segments(Paths.get("/a/b/c.txt")).collect(Collectors.toList()));
		// The suffix goes before the last extension only, so x.tar.gz becomes x.tar_v2.gz.
		assertEquals(Paths.get("dir/report (1).csv"), PathUtils.resolveSibling(Paths.get("dir/report.csv"), " (1)"));
		assertEquals(Paths.get("x.tar_v2.gz"), PathUtils.resolveSibling(Paths.get("x.tar.gz"), "_v2"));
		assertEquals(Paths.get("base/a/b/c"), PathUtils.resolveAll(Paths.get("base"), new String[] { "a/b", "c" }));

		Path file = dir.resolve("a.txt");
		// A free path is returned as is. Otherwise " (n)" is placed before the extension, with n
		// counting up past names already taken.
		assertEquals(file, PathUtils.uniqueFilePath(file));
		Files.createFile(file);
		assertEquals(dir.resolve("a (1).txt"), PathUtils.uniqueFilePath(file));
		Files.createFile(dir.resolve("a (1).txt"));
		assertEquals(dir.resolve("a (2).txt"), PathUtils.uniqueFilePath(file));
	}

	@Test
	void fileNameUtils() {
		// The extension is trimmed and lower-cased, and a name with no dot gives "".
		assertEquals("txt", FileNameUtils.extension("Report.TXT "));
		assertEquals("", FileNameUtils.extension("README"));
		// Drive and UNC paths with backslashes, and a path starting with '/', reduce to the last
		// name. A relative forward-slash path comes back unchanged.
		assertEquals("a.txt", FileNameUtils.baseName("C:\\dir\\a.txt"));
		assertEquals("b.txt", FileNameUtils.baseName("\\\\server\\share\\b.txt"));
		assertEquals("a.txt", FileNameUtils.baseName("/dir/a.txt"));
		assertEquals("dir/a.txt", FileNameUtils.baseName("dir/a.txt"));
		assertEquals("a.b_1.txt", FileNameUtils.withSuffix("a.b.txt", "_1"));
		assertEquals("name_1", FileNameUtils.withSuffix("name", "_1"));

		// A null replacement drops illegal characters, and '_' replaces each one. The emoji stays
		// intact, and '/' cannot be used as the replacement.
		assertEquals("abc.txt", FileNameUtils.sanitize("a<b>:c?.txt", null));
		assertEquals("a__b\uD83D\uDE00", FileNameUtils.sanitize("a|*b\uD83D\uDE00", '_'));
		assertThrows(IllegalArgumentException.class, () -> FileNameUtils.sanitize("x", '/'));
		// Illegal characters are listed once each, in order of first appearance.
		assertEquals(List.of('<', '\t', '>'), List.copyOf(FileNameUtils.illegalChars("a<b\t>a<")));

		// Device names match regardless of case. Names made only of dots after trimming are
		// reserved, and so are names containing an illegal character. Adding an extension makes a
		// device name acceptable.
		assertTrue(FileNameUtils.isReserved("con"));
		assertTrue(FileNameUtils.isReserved(" .. "));
		assertTrue(FileNameUtils.isReserved("a|b"));
		assertFalse(FileNameUtils.isReserved("CON.txt"));
		assertFalse(FileNameUtils.isReserved("file"));
	}

	@Test
	void nioPathFileSystemAdapter() throws IOException {
		FileSystemAdapter<Path> fs = NioPathFileSystem.INSTANCE;
		Path nested = fs.resolveSegments(fs.fromString(dir.toString()), "a", "b");
		fs.createDirectories(nested);
		Path file = fs.resolveSibling(nested, "c.txt");
		Files.writeString(file, "four");
		assertEquals(4, fs.size(file));
		assertEquals(Files.getLastModifiedTime(file).toInstant(), fs.lastModified(file).orElseThrow());
		assertEquals("c.txt", fs.fileName(file));
		// c.txt exists, so the unique sibling takes the " (1)" form.
		assertEquals(dir.resolve("a/c (1).txt"), fs.uniqueSibling(file));
		assertEquals(Paths.get("a/c.txt"), fs.relativize(dir, file));
		assertTrue(fs.isEqual(file, fs.toPath(dir.resolve("a/c.txt"))));
		assertEquals(file.toString(), fs.toText(file));
		fs.deleteIfExists(file);
		// A second deleteIfExists on a missing file is a no-op.
		fs.deleteIfExists(file);
		assertFalse(Files.exists(file));
	}
}
