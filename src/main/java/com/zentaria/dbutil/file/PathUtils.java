package com.zentaria.dbutil.file;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

/**
 * Static utility methods for handling paths.
 * 
 * This class is a complement to the standard {@link Path} class. The provided
 * methods are related to handling with single calls on a path.
 * 
 * For operations with regards to files like file creation and so on, please consult the
 * {@link Files} class.
 */
public class PathUtils {
	
	/**
	 * Gets the file name of the given path.
	 * <p>
	 * This method uses {@link Path#getFileName()} to retrieve the last element
	 * of the path which in turn can be used as simple file name.
	 * 
	 * @param path The path to retrieve the file name of.
	 * @return The file name of the path. Maybe with or without file extension.
	 * @see Path#getFileName()
	 */
	public static String requireFileName(Path path) {
		// getFileName is null for a path with no name elements, such as a root like "/".
		Path name = path.getFileName();
		if (name == null) {
			throw new IllegalStateException("Internal error. The provided path has no elements.");
		}
		return name.toString();
	}
	
	/**
     * Retrieves the file extension from the file.
     * <p>
     * The extension is normalized according to the rules of {@link FileNameUtils#extension(String)}.
     * 
     * @param path The path from which the file extension should be derived.
     * The path must contain a path element.
     * @return The file extension without leading dot. Empty if no file
     * extension can be derived.
     * @see FileNameUtils#extension(String)
     */
	public static String getExtension(Path path) {
		return FileNameUtils.extension(requireFileName(path));
	}
	
	/**
	 * Gets the parent path of the source file if there exists some.
	 * 
	 * @param path Path for which the parent path should be retrieved.
	 * @return The parent path of the source path.
	 * @throws IllegalStateException if the input path has no parent.
	 * @see Path#getParent()
	 */
	public static Path requireParent(Path path) {
		// A single relative element such as "a.txt" has no parent.
		if (path.getParent() == null) {
			throw new IllegalStateException(
				"Internal error. No parent found for path. Path: " + path);
		}
		return path.getParent();
	}
	
    /**
     * Builds a relative path from the given path elements.
     * <p>
     * Path construction succeeds if certain conditions hold. Primary it must be 
     * relative i.e. it cannot contain any drive or root elements. Furthermore it 
     * may not use reserved file names and is not allowed to contain segments 
     * equal to "." and ".." since this could be used to traverse above the
     * working directory.
     * 
     * @param segments The path segments that should be combined. Must be relative.
     * @return The combined path element. This path is relative.
     * @throws IllegalArgumentException The passed arguments are not relative or 
     * contain any special file names (like "." and "..").
     */
    public static Path buildRelativePath(String... segments) {
        for (String segment : segments) {
            // Each segment is checked alone: blank names, dot-only names like "..", Windows device
            // names and any illegal character, including separators, are rejected, so each segment
            // stays one path element.
            if (FileNameUtils.isReserved(segment)) {
                throw new IllegalArgumentException(String.format(
                	"Internal error. Path segment unexpectedly contains illegal characters. Segments = %s", Arrays.toString(segments)));              
            }
        }
        
        // An empty first argument just joins the segments on the default file system; an empty
        // segment list yields the empty path.
        Path others =  Paths.get("", segments);        
        
        if (others.isAbsolute()) {
            throw new IllegalArgumentException(String.format("Internal error. The path must be relative. Segments = %s", Arrays.toString(segments)));
        }        
        
        if (others.getRoot() != null) {
            throw new IllegalArgumentException(String.format(
            	"Internal error. The relative path must not have a root component. Segments = %s", Arrays.toString(segments)));
        }
        
        return others;
    }	
	    
    /**
     * Creates a stream of all segments of the path.
     * 
     * @param path path to split
     * @return stream of split segments
     */
    public static Stream<String> segments(Path path) {    	
    	// Root components are not elements, so "/a/b" streams "a" and "b".
    	return StreamSupport.stream(path.spliterator(), false).map(Path::toString);
    }
    
    /**
     * Resolves a file path as sibling of the given base path. The given suffix is
     * put before the file extension if the source path points towards a file.
     * <p>
     * If the source path has a parent, the returned path is in the file system
     * of the source path.
     * 
     * @param source The path of a file for which a new sibling path should be 
     * created.
     * @param suffix The suffix that should be added to the file names.
     * @return The resolved path.
     */
    public static Path resolveSibling(Path source, String suffix) {
        // The suffix goes before the extension: "dir/report.csv" with " (1)" gives "dir/report
        // (1).csv".
        String name = FileNameUtils.withSuffix(requireFileName(source), suffix);
        Path parent = source.getParent();
        if (parent != null) {
            return parent.resolve(name);
        } else {
            // A path without a parent yields a path on the default file system, not necessarily
            // the one of source.
            return Paths.get("", name); 
        }
    }
    
    /**
     * Resolves multiple strings against a base path.
     * 
     * @param source The source path that should be used as base.
     * @param othersPaths The relative sub paths to resolve against the given
     * source path.
     * @return The resolved path.
     */
    public static Path resolveAll(Path source, String[] othersPaths) {
        // Fragments are parsed on the default file system and resolved in order; an absolute
        // fragment replaces everything before it, and an empty array returns source.
        return Arrays.stream(othersPaths).map(Paths::get).reduce(source, (s, p) -> s.resolve(p));
    }
    
    /**
     * Obtains a file path for the given path that points to a file within the
     * file system that does not yet exists. Therefore the source path is used
     * as a base an a unique sibling path is derived.
     * 
     * @param path The path that should be used as base for a new unique file
     * path. The path returned will be either this path itself, if this path
     * does not yet exists or a sibling with sequentially numbered suffix.
     * @return The unique file path that matches the given path and which did
     * not exist when checked.
     * @throws IllegalStateException Could not find a unique path that does
     * not already exist.
     */
    public static Path uniqueFilePath(Path path) {
        Path uniqueCandidate = path;
        
        final String filename = requireFileName(path);
        // Up to 100 numbered candidates are tried: "a.txt", then "a (1).txt" through "a
        // (100).txt". The name is only free when checked; another writer may take it before it is
        // used.
        final int maxAttempts = 100;
        int i = 0;
        while (Files.exists(uniqueCandidate) && i < maxAttempts) {
        	i = i + 1;
        	uniqueCandidate = path.resolveSibling(FileNameUtils.withSuffix(filename, String.format(" (%d)", i)));
        }
        
        // The loop also stops at the attempt limit, so the last candidate must be checked again.
        if (Files.exists(uniqueCandidate)) {
            throw new IllegalStateException(
            	"Internal error. Unable to generate unique file path for file. Last tried file path: " + uniqueCandidate);
        }
        return uniqueCandidate;
    }
}
