/*
 * Adapts plain NIO paths to FileSystemAdapter by handing each operation to Path, Files,
 * FileOperations or PathUtils; toPath returns its argument unchanged because an NIO path already
 * is the underlying path.
 */
package com.zentaria.dbutil.file;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.util.Optional;

/**
 * Implements the {@link FileSystemAdapter} on java NIO data containers.
 */
public final class NioPathFileSystem implements FileSystemAdapter<Path> {
	
	/**
	 * The single shared adapter, since the constructor is private.
	 */
	public static final FileSystemAdapter<Path> INSTANCE = new NioPathFileSystem();
	
	/**
	 * Private empty constructor to prevent creation of additional instances.
	 */
	private NioPathFileSystem() {
	}

	@Override
	public Path toPath(Path nio) {
		return nio;
	}

	@Override
	public Path fromString(String pathString) {
		return Paths.get(pathString);
	}
	
	@Override
	public boolean isEqual(Path lhs, Path rhs) {
		// Compares by Path.equals without touching the disk, so "a/../b" and "b" count as
		// different.
		return lhs.equals(rhs);
	}
	
	@Override
	public String toText(Path path) {
		return path.toString();
	}
	
	@Override
	public String fileName(Path fsPath) {
		// Throws IllegalStateException for a path with no name element, such as a bare root.
		return PathUtils.requireFileName(fsPath);
	}
	
	@Override
	public Path uniqueSibling(Path uriSrc) {
		// Existing "a.txt" becomes "a (1).txt", then "a (2).txt", up to 100 tries.
		return PathUtils.uniqueFilePath(uriSrc);
	}
	
	@Override
	public Path resolveSegments(Path uriSrc, String... fragments) {
		return PathUtils.resolveAll(uriSrc, fragments);
	}
	
	@Override
	public Path resolveSibling(Path uriSrc, String siblingFragment) {
		return uriSrc.resolveSibling(siblingFragment);
	}		
	
	@Override
	public Path relativize(Path parentPath, Path childPath) {
		return parentPath.relativize(childPath);
	}

	@Override
	public void createDirectories(Path directories) throws IOException {
		Files.createDirectories(directories);
	}
	
	@Override
	public void deleteIfExists(Path path) throws IOException {
		Files.deleteIfExists(path);
	}	
	
	@Override
	public Optional<Instant> lastModified(Path fsPath) throws IOException {
		// Never empty; failures surface as IOException instead.
		return Optional.of(FileOperations.lastModified(fsPath));
	}
	
	@Override
	public long size(Path fsPath) throws IOException {
		return Files.size(fsPath);
	}
}
