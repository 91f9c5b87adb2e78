package com.zentaria.dbutil.locale;

/**
 * Lookup of translated strings by key, bound to a single locale.
 */
public interface LocalizedStrings {

    /**
     * @param key The key for which the associated string is fetched
     * @return The string associated with the given key.
     */
    public String getString(String key);

    /**
     * @return The name of the locale set for this object.
     */
    public String getLocaleName();
}
