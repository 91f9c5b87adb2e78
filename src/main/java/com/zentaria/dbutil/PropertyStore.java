package com.zentaria.dbutil;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.Collections;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Stores properties in a local properties file.
 * 
 * Uses {@link ReadWriteLock#readLock()} allowing concurrent calls of
 * {@link #getProperty(String)} on the same instance.
 */
public final class PropertyStore {

	/**
	 * The lock coordinates only calls on this instance. Other instances or processes using the
	 * same file are not covered.
	 */
	private final ReadWriteLock lock = new ReentrantReadWriteLock();

	private final Path directory;
	private final String fileName;
	private final String comment;

	public PropertyStore(Path directory, String fileName, String comment) {
		Objects.requireNonNull(directory, "directory");
		Objects.requireNonNull(fileName, "filename");
		Objects.requireNonNull(comment, "comment");
		this.directory = directory;
		this.fileName = fileName;
		this.comment = comment;
	}

	/**
	 * Finds the particular property in the {@code Properties} file.
	 * 
	 * @return null - if no such property exists in the file.
	 * @throws IOException
	 *             - failed to read the file.
	 */
	public String getProperty(String key) throws IOException {
		Objects.requireNonNull(key, "key");
		lock.readLock().lock();
		try {
			// The file is re-read on every call, with no caching. A missing file or key gives
			// null.
			Path file = directory.resolve(fileName);
			return PropertiesFiles.loadIfPresent(file).map(properties -> {
				return properties.getProperty(key);
			}).orElse(null);
		} finally {
			lock.readLock().unlock();
		}
	}

	public Set<String> propertyNames() throws IOException {
		lock.readLock().lock();
		try {
			Path file = directory.resolve(fileName);
			// A missing file gives an empty set instead of an exception.
			return PropertiesFiles.loadIfPresent(file).map(properties -> {
				return properties.stringPropertyNames();
			}).orElse(Collections.emptySet());
		} finally {
			lock.readLock().unlock();
		}
	}

	/**
	 * In case of property files this will always be a {@link Collection} of
	 * {@link String}, but it is declared as a {@link Collection} of {@link Object}
	 * in order to align with
	 * {@link java.util.Properties#values()}.
	 */
	public Collection<Object> propertyValues() throws IOException {
		lock.readLock().lock();
		try {
			Path file = directory.resolve(fileName);
			return PropertiesFiles.loadIfPresent(file).map(properties -> {
				return properties.values();
			}).orElse(Collections.emptySet());
		} finally {
			lock.readLock().unlock();
		}
	}

	/**
	 * Stores the value, provided a Properties file exists at the given location.
	 * Otherwise a new file is created before inserting it.
	 * 
	 * @param key
	 *            must not be null
	 * @param value
	 *            - if null, the property is removed.
	 * @throws IOException
	 *             - failed to read or write the file.
	 */
	public void setProperty(String key, String value) throws IOException {
		Objects.requireNonNull(key, "key");
		// Note that overwriting a single property value must be atomic.
		lock.writeLock().lock();
		try {
			Path file = directory.resolve(fileName);
			try {
				// Creating the directories before loading lets the first write succeed when the
				// directory does not exist yet.
				Files.createDirectories(directory);
			} catch (IOException e) {
				throw new IOException("Internal error. Failed to create directories.", e);
			}
			OrderedProperties properties;
			try {
				properties = PropertiesFiles.loadIfPresent(file).orElseGet(OrderedProperties::new);
			} catch (IOException e) {
				throw new IOException("Internal error. Failed to read existing properties file.", e);
			}
			// Read, change and store all happen under the write lock, so two concurrent
			// setProperty calls on this instance cannot lose each other's update. Removing an
			// absent key still rewrites the file.
			if (value == null) {
				properties.remove(key);
			} else {
				properties.setProperty(key, value);
			}
			PropertiesFiles.storeAtomically(file, properties, comment);
		} finally {
			lock.writeLock().unlock();
		}
	}

}
