package com.zentaria.dbutil.services;

/**
 * Loads a native library, presumably once per call site.
 */
public interface DbNativeLoader {

	public void ensureLibIsLoaded();

}
