package com.zentaria.dbutil.file;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Utilities for multi threaded file operations.
 */
public class AtomicFiles {
	
	/**
	 * Writes a single newly created file to the destination path.
     * 
     * The following actions are performed during a writeFile op:
     * 
     * <ul>
     * <li> Create temp file
     * <li> Let consumer fill the file. A single file gets returned.
     * <li> Rename the temp file to requested file name
     * </ul>
     * 
     * This allows multiple threads to write to the same file (resource). If now a
     * reader gets the file he sees before or afterwards thread. The replace is
     * atomic if the file system supports atomic moves.
	 * 
	 * @param destination the file that is to be filled atomically with the consumer.
	 * @param consumer the consumer which can fill the provides temp file atomically.
	 * @throws IOException rethrown I/O exception
	 * @see AtomicDirectories for writing multiple files.
	 */
	public static void writeFile(Path destination, IoConsumer<Path> consumer) throws IOException {
		
        // The temp file lives in the destination's directory so the rename stays on the same file
        // store.
        Path parent = destination.getParent();
        if (parent == null) {
            throw new IllegalArgumentException(String.format(
            	"Internal error. The provided path %s does not have a parent path.", destination));
        }
        
        // For destination report.csv the temp file is named "report.csv" plus random characters
        // plus ".temp".
        Path tempFile = Files.createTempFile(parent, PathUtils.requireFileName(destination), ".temp");
        try {
            consumer.accept(tempFile);
            // The move replaces an existing destination; when it is atomic, readers see either the
            // old file or the new one, never a partial write.
            FileOperations.moveAtomically(tempFile, destination);
        } catch (RuntimeException | IOException e) {
            try {
                // This throws if the temp file is already gone; that error is only attached as
                // suppressed to the original one.
                Files.delete(tempFile);
            } catch (IOException e2) {
                e.addSuppressed(e2);
            }
            throw e;
        }
	}
}
