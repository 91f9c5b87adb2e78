package com.zentaria.dbutil.file;

import java.io.IOException;
import java.nio.file.Path;
import java.time.Instant;
import java.util.Optional;

/**
 * Abstracts the access to a filesystem similar to a {@link Path}, but with the
 * possibility to operate directly on remote data containers and other
 * filesystems that do not directly correspond with files on disk.
 * 
 * This bakes down all operations that can be done on a {@link Path} and that
 * are offered by the file system abstraction performed by {@link java.nio.file.Files}.
 * 
 * @param <T> the type of objects which contain filesystem objects
 */
public interface FileSystemAdapter<T> {

	/**
	 * Reads a path from a string.
	 * 
	 * @param pathString path as string
	 * @return the path which has the given text representation.
	 */
	T fromString(String pathString);
	
	/**
	 * Converts the given source path to a path in the underlying 
	 * filesystem.
	 * <p>
	 * The returned path is prepared to be used by Java's standard file related
	 * API calls.
	 * 
	 * @param fsPath the path or store that should be converted.
	 * @return a path in the underlying filesystem which
	 * encodes the given path or store.
	 * @throws IOException rethrown I/O exception
	 */
	Path toPath(T fsPath) throws IOException;
	
	/**
	 * Performs an equality operation based on the underlying filesystem.
	 * 
	 * @param lhs left hand side object
	 * @param rhs right hand side object
	 * @return TRUE if paths are pointing to the same object, else FALSE
	 */
	boolean isEqual(T lhs, T rhs);

	/**
	 * Return a readable string for this filesystem object.
	 *
	 * @param fsPath the path or store whose string representation should be
	 * created.
	 * @return The text representation of the underlying path or store.
	 */
	String toText(T fsPath);
	
    /**
     * Returns the name of the file or directory denoted by this path as a string.
     * 
     * @param fsPath directory or element path object
     * @return short name of the file system object; WITHOUT path
     */
    String fileName(T fsPath);
    
    /**
     * Returns a path which does not yet exist and is a sibling of the given
     * path within the same filesystem.
     *
     * @param uriSrc the directory or element object for which a unique sibling
     * should be derived.
     * @return The given path if it does not exist yet, otherwise a sibling
     * path with a numbered suffix which does not exist.
     */
    T uniqueSibling(T uriSrc);
    
    /**
     * Resolves the fragments of the given relative path against this hierachy. 
     * 
     * The fragments must be fully compatible with the filesystem represented
     * by this adapter since they are used directly.
     *
     * @param uriSrc initial destination object. it is the original base path that
     * needs to be extended with more hierachy levels.
     * @param fragments The fragments that should be appended to the element path.
     * @return The element path with the additional fragments appended.
     */    
    T resolveSegments(T uriSrc, String... fragments);
    
    /**
     * Resolves the path to a sibling of the source path.
     *
     * @param uriSrc the path whose sibling should be resolved.
     * @param siblingFragment The name of the sibling.
     * @return The sibling path of the source path with the given name.
     */
    T resolveSibling(T uriSrc, String siblingFragment);

    /**
     * Relativizes the input path against this source path.
     *
     * The returned path is relative to this source path. If the input path is
     * equivalent to this path then an empty relative path is returned
     * (see also {@link Path#relativize(Path)}).
     * 
     * @param uriSrc initial destination object
     * @param uri path or store to check as given by caller. It is made relative
     * to the source path.
     * @return A path relative to {@code uriSrc}
     */
    T relativize(T uriSrc, T uri);
    
    /**
     * Creates a complete path whose directory path components exist.
     * 
     * A missing directory path element is populated with one or more
     * directories.
     * 
     * @param fsPath the path that should be created when directories
     * are missing
     * @throws IOException rethrown I/O exception
     */
    void createDirectories(T fsPath) throws IOException;
    
    /**
     * Deletes a file if it exists.
     * 
     * @param fsPath path or object to delete
     * @throws IOException rethrown I/O exception
     * @see java.nio.file.Files#deleteIfExists(Path)
     */
    void deleteIfExists(T fsPath) throws IOException;
    
    /**
     * Returns the time at which the file was last modified.
     * 
     * @param fsPath the filesystem object which was modified
     * @return modification time of the object
     * @throws IOException rethrown I/O exception
     */
    Optional<Instant> lastModified(T fsPath) throws IOException;
    
    /**
     * Returns the size of the file in bytes.
     * 
     * @param fsPath the filesystem object to measure
     * @return size of the object in bytes
     * @throws IOException rethrown I/O exception
     */
    long size(T fsPath) throws IOException;
}
