package com.zentaria.dbutil.file;

import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.CopyOption;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.PosixFileAttributeView;
import java.nio.file.attribute.PosixFilePermission;
import java.nio.file.attribute.PosixFilePermissions;
import java.time.Instant;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Stream;

/**
 * Utilities for advanced file system operations.
 * 
 * This class is a complement to the standard {@link Files} class. The provided
 * methods are related to more complex operations that may combine or sequence
 * multiple {@link Files} operations. For basic operations, please consult the
 * {@link Files} class.
 */
public class FileOperations {
	
	/**
	 * Private constructor that prevents instantiation.
	 */
	private FileOperations() {
	}

	/**
	 * Calculates the cumulative size of the files and directories below the given path.
	 * 
	 * @param path The path for which the size should be calculated. Must reference
	 * an existing file or directory.
	 * @return The size of the path. If {@code path} references a directory then
	 * the total size of all files inside this directory is calculated.
	 * @throws IOException Rethrown I/O exception.
	 */
	public static long sizeOf(final Path path) throws IOException {
		// A non-directory path returns its own size; for a directory only file sizes are summed,
		// not the directories' own entries.
		if (Files.isDirectory(path)) {
			// An AtomicLong holds the running total because the anonymous visitor can only capture
			// effectively final locals.
			final AtomicLong total = new AtomicLong(0);
			// Symbolic links are not followed, so a link contributes its own attributes' size, not
			// its target's; an unreadable entry aborts the walk with an IOException.
			Files.walkFileTree(path, new SimpleFileVisitor<Path>() {
				// Not an override; only visitFile calls it.
				public FileVisitResult addSize(Path p, BasicFileAttributes attrs) {
					total.addAndGet(attrs.size());
					return FileVisitResult.CONTINUE;
				}

				@Override
				public FileVisitResult visitFile(Path p, BasicFileAttributes attrs) throws IOException {
					return addSize(p, attrs);
				}
			});
			return total.get();
		} else {
			return Files.size(path);
		}
	}
	
	/**
	 * Gets the timestamp at which the given file was last modified.
	 *  
	 * @param path The file for which the last modification time should be checked.
	 * File must exist.
	 * @return The instant at which the file was last modified.
	 * @throws IOException Rethrown I/O exception.
	 */
	public static Instant lastModified(Path path) throws IOException {
		return Files.readAttributes(path, BasicFileAttributes.class).lastModifiedTime().toInstant();
	}
	
    /**
     * Concatenates multiple files like {@code cat(1)} or {@code "type A B > NEW" (MS-DOS)}.
     * 
     * @param parts The parts to be concatenated. Files must exist.
     * @param destination Path to save the content of all parts.
     * @throws IOException Rethrown I/O exception.
     */
    public static void concatenate(List<Path> parts, Path destination) throws IOException {

        try (FileChannel outChannel = FileChannel.open(destination, StandardOpenOption.CREATE, StandardOpenOption.WRITE,
                StandardOpenOption.TRUNCATE_EXISTING)) {
            for (Path inFile : parts) {
                try (FileChannel inChannel = FileChannel.open(inFile, StandardOpenOption.READ)) {
                    // The size is read once, so bytes appended to a part during the copy are not
                    // included.
                    long size = inChannel.size();
                    long position = 0;
                    // transferTo may move fewer bytes than requested, so the loop repeats until
                    // the whole part is written. Parts are written in list order.
                    while (position < size) {
                        position += inChannel.transferTo(position, size - position, outChannel);
                    }
                }
            }
        }
    }
    
    /**
     * Deletes the file or directory and if a directory delete it's content recursively.
     * 
     * @param src The file or directory that should be deleted. Must exist.
     * @throws IOException Rethrown I/O exception.
     */
    public static void deleteTree(final Path src) throws IOException {
    	deleteTreeImpl(src, false);
    }
    
    /**
     * Deletes the file or directory and if a directory delete it's content recursively.
     * 
     * @param src The file or directory that should be deleted. May not exist.
     * @throws IOException Rethrown IO exception.
     */
    public static void deleteTreeIfExists(final Path src) throws IOException {
    	deleteTreeImpl(src, true);
    }

	/**
	 * Deletes a directory and its content.
	 * 
	 * @param src path of the directory to delete
	 * @param missingOk indicates if missing path are ignored
	 * @throws IOException rethrown I/O exception
	 */
	private static void deleteTreeImpl(final Path src, final boolean missingOk) throws IOException {
		// Files are deleted when visited and directories in postVisitDirectory, after their
		// contents, so every directory is empty when it is removed. Links are not followed, so a
		// link is deleted, not its target.
		Files.walkFileTree(src, new SimpleFileVisitor<Path>() {
			public FileVisitResult deleteDirectory(final Path dir, final IOException ignore) throws IOException {
				Files.delete(dir);
				return FileVisitResult.CONTINUE;
			}

			public FileVisitResult deleteFile(final Path file, final BasicFileAttributes attrs) throws IOException {
				Files.delete(file);
				return FileVisitResult.CONTINUE;
			}

			public FileVisitResult visitFailed(final Path path, final IOException ex) throws IOException {
				// With missingOk, entries that vanish during the walk, including src itself, are
				// skipped; a missing path reports NoSuchFileException, and notExists covers other
				// error types for a path that is gone.
				if (missingOk && (ex instanceof NoSuchFileException || Files.notExists(path))) {
					return FileVisitResult.CONTINUE;
				} else {
					// The default implementation rethrows the exception, ending the walk.
					return super.visitFileFailed(path, ex);
				}
			}

			@Override
			public FileVisitResult visitFileFailed(Path path, IOException ex) throws IOException {
				return visitFailed(path, ex);
			}

			@Override
			public FileVisitResult postVisitDirectory(Path dir, IOException ex) throws IOException {
				return deleteDirectory(dir, ex);
			}

			@Override
			public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
				return deleteFile(file, attrs);
			}
		});
	}
	
    /**
     * Creates missing (parent) directories if available.
     * 
     * @param file The file for which the direct parent need to be created.
     * @throws IOException Rethrown I/O exception.
     */
    public static void createParentDirectories(final Path file) throws IOException {
    	// A single relative element such as "a.txt" has no parent, and then nothing is created.
    	Path parent = file.getParent();
    	if (parent != null) {
    		Files.createDirectories(parent);
    	}
    }
    
	/**
	 * Indicates whether the given directory is empty.
	 * 
	 * @param path Directory to test for.
	 * @return Indicates whether the directory is empty. False if the path is not a
	 * directory.
	 * @throws IOException Rethrown I/O exception.
	 */
	public static boolean isEmptyDirectory(Path path) throws IOException {
		if (Files.isDirectory(path)) {
			try (Stream<Path> stream = Files.list(path)) {
				// findAny reads at most one entry; the try closes the stream and with it the open
				// directory handle.
				return !stream.findAny().isPresent();
			}
		}
		return false;
	}   
	
    /**
     * Tests if paths are equal.
     * 
     * @param a First path to check.
     * @param b Second path to check.
     * @return True if paths exist and refer to the same file.
     * @throws IOException Rethrown I/O exception.
     */
	public static boolean sameFile(Path a, Path b) throws IOException {

		// isSameFile would throw for a missing file; existence is checked first, and the catch
		// covers a file removed between the check and the comparison.
		boolean aExists = Files.exists(a);
		boolean bExists = Files.exists(b);
		try {
			return aExists && bExists ? Files.isSameFile(a, b) : false;
		} catch (NoSuchFileException _ignore) {
			return false;
		}
	} 
	
    /**
     * Copies directory tree to a target location.
     * 
     * @param source Source directory path.
     * @param target Target directory path.
     * @param options Combined options for copying files.
     * @throws IOException Rethrown I/O exception.
     */
	public static void copyTree(final Path source, final Path target, final CopyOption... options) throws IOException {
		Files.walkFileTree(source, new SimpleFileVisitor<Path>() {
			@Override
			public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) throws IOException {
				// The source root relativizes to an empty path and so maps to target itself;
				// createDirectories accepts existing directories, so copying into an existing
				// target works.
				Path dstDir = target.resolve(source.relativize(dir));
				Files.createDirectories(dstDir);
				return FileVisitResult.CONTINUE;
			}

			@Override
			public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
				Path dstFile = target.resolve(source.relativize(file));
				// An existing target file makes this fail unless options include REPLACE_EXISTING.
				Files.copy(file, dstFile, options);
				return FileVisitResult.CONTINUE;
			}
		});
	}
	
    /**
     * Moves a source path to a target location performing atomic operations if available.
     * 
     * <p>See {@link StandardCopyOption#REPLACE_EXISTING} and {@link StandardCopyOption#ATOMIC_MOVE}.
     * 
     * @param source Source path to be moved or renamed.
     * @param target Target path name for source.
     * @throws IOException Rethrown I/O exception.
     */
	public static void moveAtomically(Path source, Path target) throws IOException {
		try {
			// With ATOMIC_MOVE all other options are ignored by Files.move, so REPLACE_EXISTING
			// matters only for the fallback move.
			Files.move(source, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
		} catch (AtomicMoveNotSupportedException e) {
			Files.move(source, target, StandardCopyOption.REPLACE_EXISTING);
		}
	}
	
    /**
     * Creates a sub directory within a source directory guaranteeing the resolved path is in the source directory.
     * 
     * <p>If the underlying file store supports POSIX file attributes then the new directory has read, write, and
     * execute permissions for owner only. Implementation is based on {@link PosixFileAttributeView}
     * and {@link PosixFilePermissions#asFileAttribute(Set)}.
     * 
     * @param rootPath Directory path in which the new sub path is to be created.
     * @param subPath Name or relative path of the directory which is to be created.
     * @return Path of the created directory.
     * @throws IOException Rethrown I/O exception.
     */
	public static Path createSubdirectory(Path rootPath, Path subPath) throws IOException {
		// The root must exist before getFileStore can inspect it.
		Files.createDirectories(rootPath);
		Path resolved = rootPath.resolve(subPath);

		// Normalizing removes ".." segments before the prefix test, so root /data with sub path
		// "../etc" resolves to /etc and is rejected. startsWith compares whole elements, so /data2
		// is not under /data.
		if (!resolved.normalize().startsWith(rootPath.normalize())) {
			throw new IllegalStateException("Internal error. Resolved path '" + resolved + 
				"' does not start with the root path '" + rootPath + "' for sub path '" + subPath + "'.");
		} else if (Files.getFileStore(rootPath).supportsFileAttributeView(PosixFileAttributeView.class)) {
			// The underlying file system supports POSIX file permissions.
			Set<PosixFilePermission> ownerReadWriteExecute = EnumSet.of(
					PosixFilePermission.OWNER_READ, 
					PosixFilePermission.OWNER_WRITE,
					PosixFilePermission.OWNER_EXECUTE);
			// The permissions apply to directories this call creates; an existing directory keeps
			// its permissions.
			Files.createDirectories(resolved, PosixFilePermissions.asFileAttribute(ownerReadWriteExecute));
		} else {
			// We cannot control the permissions of the created directory.
			Files.createDirectories(resolved);
		}
		return resolved;
	}
}
