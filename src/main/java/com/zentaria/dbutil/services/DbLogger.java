/*
 * Logging at four levels; implementers supply the throwable-taking methods, defaults build the
 * rest.
 */
package com.zentaria.dbutil.services;

public interface DbLogger {

	boolean isDebugEnabled();

	void debug(String message, Throwable throwable);

	/**
	 * Message-only overloads pass a null throwable to the two-argument method.
	 */
	default void debug(String message) {
		debug(message, null);
	}

	/**
	 * Formats with String.format before delegating, without checking isDebugEnabled, so the
	 * formatting cost is paid even when debug is off.
	 */
	default void debugFormat(String format, Object... args) {
		debug(String.format(format, args));
	}

	void info(String message, Throwable throwable);

	default void info(String message) {
		info(message, null);
	}

	default void infoFormat(String format, Object... args) {
		info(String.format(format, args));
	}

	void warning(String message, Throwable throwable);

	default void warning(String message) {
		warning(message, null);
	}

	default void warningFormat(String format, Object... args) {
		warning(String.format(format, args));
	}

	void error(String message, Throwable throwable);

	default void error(String message) {
		error(message, null);
	}

	default void errorFormat(String format, Object... args) {
		error(String.format(format, args));
	}

}
