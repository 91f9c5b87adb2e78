package com.zentaria.dbutil.file;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * A FileInputStream which automatically deletes the file when the stream is closed. 
 * 
 * This is only useful if the only access to the file is this FileInputStream.
 */
public class DeleteOnCloseFileInputStream extends FileInputStream {
	
	/** The file path for deletion after closing the stream. */
	private Path path = null;

	/**
	 * Open a FileInputStream and deletes the file which is accessed after
	 * close the FileInputStream.
	 * 
	 * Note: The file is not deleted if the opening fails.
	 * 
	 * @param path file which is deleted after stream close
	 * @throws FileNotFoundException if the file does not exist, is a directory rather than a regular file, 
	 *                               or for some other reason cannot be opened for reading. 
	 * @throws SecurityException if a security manager exists and its checkRead method denies read access to the file.
	 */
	public DeleteOnCloseFileInputStream(Path path) throws FileNotFoundException {
		// If opening throws, the path is never assigned, so the file is not deleted.
		super(path.toFile());
		this.path = path;
	}

	@Override
	public void close() throws IOException {
		try {
			super.close();
		} finally {
			// Deletion runs in finally, so the file is removed even when closing fails; clearing
			// the path makes repeated close calls skip deletion.
			if (this.path != null) {
				Files.deleteIfExists(this.path);
				this.path = null;
			}
		}
	}
}
