package com.zentaria.dbutil.file;

import java.io.IOException;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

/**
 * Utilities for multi threaded directory operations.
 */
public class AtomicDirectories {

	/**
	 * Writes multiple newly created files to the destination directory.
     * 
     * The following actions are performed during a writeDirectory op:
     * 
     * <ul>
     * <li> Create temp directory
     * <li> Let consumer fill multiple files into the temp directory. Multiple files might be requested.
     * <li> Rename the temp directory to destination directory
     * </ul>
     * 
     * The rename is done atomically if the file system supports it, otherwise
     * a regular move is performed. The temp directory is deleted if any step fails.
	 * 
	 * @param destination the directory which is to be filled with newly created files.
	 * @param consumer the consumer for getting files from temp directory
	 * @throws IOException rethrown I/O exception
	 * @see AtomicFiles for writing single files.
	 */
	public static void writeDirectory(Path destination, IoConsumer<Path> consumer) throws IOException {

        // The temp directory is created beside the destination so the final move stays on one file
        // store, where an atomic rename is possible.
        Path parent = destination.getParent();
        if (parent == null) {
            throw new IllegalArgumentException(String.format(
            	"Internal error. The provided destination path %s does not have a parent path.", destination));
        }

        // For destination /data/out the temp directory is named "tmp.out" plus random characters
        // inside /data.
        Path tempDir = Files.createTempDirectory(parent, "tmp." + PathUtils.requireFileName(destination));

        try {
            consumer.accept(tempDir);
            try {
                // ATOMIC_MOVE makes the whole directory appear at once; whether an existing
                // destination is replaced is up to the file system.
                Files.move(tempDir, destination, StandardCopyOption.ATOMIC_MOVE);
            } catch (AtomicMoveNotSupportedException e) {
                // Without REPLACE_EXISTING this move fails if the destination already exists, and
                // the temp directory is then removed.
                Files.move(tempDir, destination);
            }
        } catch (RuntimeException | IOException e) {
            // A failed cleanup is attached as suppressed, so the caller still sees the original
            // error.
            try {
                FileOperations.deleteTree(tempDir);
            } catch (IOException e2) {
                e.addSuppressed(e2);
            }
            throw e;
        }
	}
}
