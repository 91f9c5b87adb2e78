package com.zentaria.dbutil.file;

import java.io.IOException;

/**
 * Consumer interface which can pass IOExceptions.
 * 
 * @param <T> the type of consumed value
 */
@FunctionalInterface
public interface IoConsumer<T> {

	/**
	 * Processes a consumed object.
	 * 
	 * @param object consumed object
	 * @throws IOException rethrown I/O exception
	 */
	void accept(T object) throws IOException;
}
