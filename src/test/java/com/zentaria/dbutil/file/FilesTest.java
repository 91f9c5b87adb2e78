/*
 * Covers FileOperations helpers for sizing, concatenating, copying, moving, comparing,
 * timestamping and deleting file trees. It also checks AtomicFiles and AtomicDirectories, which
 * make a target appear only when their callback succeeds, and DeleteOnCloseFileInputStream. names
 * lists a directory's direct entries so a test can confirm that no temporary files remain.
 */
package com.zentaria.dbutil.file;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.FileTime;
import java.nio.file.attribute.PosixFilePermissions;
import java.time.Instant;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FilesTest {

	@TempDir
	Path dir;

	private Set<String> names(Path directory) throws IOException {
		// Closing the stream releases the directory handle that Files.list holds open.
		try (Stream<Path> list = Files.list(directory)) {
			return list.map(p -> p.getFileName().toString()).collect(Collectors.toSet());
		}
	}

	@Test
	void fileTreeOperations() throws IOException {
		Path tree = Files.createDirectories(dir.resolve("tree/sub")).getParent();
		Path a = Files.writeString(tree.resolve("a.txt"), "abc");
		Path b = Files.writeString(tree.resolve("sub/b.txt"), "hello");
		assertEquals(3, FileOperations.sizeOf(a));
		// A directory's size is the sum of the files below it, 3 + 5 = 8.
		assertEquals(8, FileOperations.sizeOf(tree));

		Path joined = dir.resolve("joined.txt");
		// A file may be listed more than once. The second call replaces the target, so it ends as
		// "helloabc" and is not appended.
		FileOperations.concatenate(List.of(b, a, b), joined);
		assertEquals("helloabchello", Files.readString(joined));
		FileOperations.concatenate(List.of(b, a), joined);
		assertEquals("helloabc", Files.readString(joined));

		Path copy = dir.resolve("copy");
		FileOperations.copyTree(tree, copy);
		assertEquals("hello", Files.readString(copy.resolve("sub/b.txt")));
		Files.writeString(a, "xyz");
		// The copy option is passed through, so the existing a.txt in the copy is overwritten with
		// "xyz".
		FileOperations.copyTree(tree, copy, StandardCopyOption.REPLACE_EXISTING);
		assertEquals("xyz", Files.readString(copy.resolve("a.txt")));

		// The move replaces an existing target and removes the source.
		FileOperations.moveAtomically(joined, copy.resolve("a.txt"));
		assertEquals("helloabc", Files.readString(copy.resolve("a.txt")));
		assertFalse(Files.exists(joined));

		Path empty = Files.createDirectory(dir.resolve("empty"));
		assertTrue(FileOperations.isEmptyDirectory(empty));
		assertFalse(FileOperations.isEmptyDirectory(tree));
		// A regular file yields false rather than an error.
		assertFalse(FileOperations.isEmptyDirectory(a));
		// ".." is resolved before comparing, and a missing path yields false instead of throwing.
		assertTrue(FileOperations.sameFile(a, tree.resolve("sub/../a.txt")));
		assertFalse(FileOperations.sameFile(a, tree.resolve("missing")));
		FileOperations.createParentDirectories(dir.resolve("x/y/z.txt"));
		assertTrue(Files.isDirectory(dir.resolve("x/y")));
		Instant instant = Instant.parse("2020-01-02T03:04:05Z");
		Files.setLastModifiedTime(a, FileTime.from(instant));
		assertEquals(instant, FileOperations.lastModified(a));

		FileOperations.deleteTree(copy);
		assertFalse(Files.exists(copy));
		// Deleting a missing tree throws NoSuchFileException, while the IfExists variant does
		// nothing.
		assertThrows(NoSuchFileException.class, () -> FileOperations.deleteTree(copy));
		FileOperations.deleteTreeIfExists(copy);

		// The nested relative path is created with owner-only permissions, which this check reads
		// through POSIX attributes. A path that climbs out with ".." is rejected.
		Path own = FileOperations.createSubdirectory(dir, Paths.get("private/one"));
		assertEquals(dir.resolve("private/one"), own);
		assertEquals("rwx------", PosixFilePermissions.toString(Files.getPosixFilePermissions(own)));
		assertThrows(IllegalStateException.class, () -> FileOperations.createSubdirectory(tree, Paths.get("../x")));
	}

	@Test
	void atomicWritesAndDeleteOnClose() throws IOException {
		Path target = Files.writeString(dir.resolve("out.txt"), "old");
		// The callback writes to the path it is given. A successful callback replaces the target's
		// content.
		AtomicFiles.writeFile(target, f -> Files.writeString(f, "new"));
		assertEquals("new", Files.readString(target));
		IOException boom = new IOException("boom");
		// When the callback fails, the same exception reaches the caller, the target keeps "new",
		// and the listing shows no leftover file.
		assertSame(boom, assertThrows(IOException.class, () -> AtomicFiles.writeFile(target, f -> {
			Files.writeString(f, "partial");
			throw boom;
		})));
		assertEquals("new", Files.readString(target));
		assertEquals(Set.of("out.txt"), names(dir));

		AtomicDirectories.writeDirectory(dir.resolve("outdir"), d -> Files.writeString(d.resolve("x.txt"), "x"));
		assertEquals("x", Files.readString(dir.resolve("outdir/x.txt")));
		// A failing callback leaves no "failed" directory and no temporary entry behind.
		assertThrows(IllegalStateException.class, () -> AtomicDirectories.writeDirectory(dir.resolve("failed"), d -> {
			Files.writeString(d.resolve("x.txt"), "x");
			throw new IllegalStateException("boom");
		}));
		assertEquals(Set.of("out.txt", "outdir"), names(dir));

		// Closing the stream deletes the file that was read.
		try (DeleteOnCloseFileInputStream in = new DeleteOnCloseFileInputStream(target)) {
			assertEquals("new", new String(in.readAllBytes()));
		}
		assertFalse(Files.exists(target));
	}
}
