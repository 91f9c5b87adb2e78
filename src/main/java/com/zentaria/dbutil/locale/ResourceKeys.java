package com.zentaria.dbutil.locale;

/**
 * Provides methods for creating resource keys for localizing strings.
 */
public class ResourceKeys {

    /**
     * Implements string based keys that are used for looking up the actual
     * value from resources. The format and examples are illustrated below where
     * {@code foo} is the main key and {@code bar} and {@code geek} the
     * additional keys.
     *
     * <pre>
     *     foo
     *     foo#bar
     *     foo#bar#geek
     * </pre>
     *
     * See {@link #escape(String)} for more details how the additional key
     * components are escaped.
     *
     * @param mainKey The main string based key (see above)
     * @param additionalKeys Optional additional keys. Sorted so that the first
     * one is added first to the main key etc. These strings may contain
     * arbitrary characters. That is how the strings are escaped see
     * {@link #escape(String)}.
     *
     * @return A key string created from the given key. For instance
     * {@code foo#bar}
     *
     * @throws IllegalArgumentException If the mainKey is not a valid resource
     * key.
     */
    public static String buildKey(String mainKey, String... additionalKeys) {
        // A main key not starting with '#' must not contain '#' or '@'
        if (!mainKey.startsWith("#")) {
            // Main keys starting with '#' skip this check and may contain both characters.
            if (mainKey.contains("#") || mainKey.contains("@")) {
                throw new IllegalArgumentException("Internal error. Invalid resource key: " + mainKey);
            }
        }
        for (String words : additionalKeys) {
            String escapeWords = ResourceKeys.escape(words);
            mainKey = mainKey + '#' + escapeWords;
        }
        return mainKey;
    }

    /**
     * A key is on the form {@code word#word} and is used for looking up values,
     * eg. a resource key for looking up translations of a certain string. The
     * special characters are replaced so that a word cannot be confused with
     * the key delimiters.
     *
     * <ul>
     * <li>{@code #} is replaced with the similar looking U+FF03</li>
     * <li>{@code @} is replaced with the similar looking U+FF20</li>
     * </ul>
     *
     * @param string The string (word) to escape before being used in a
     * constructed key
     *
     * @return The given string with special characters escaped so that it is a
     * candidate for being part of a key
     */
    public static String escape(String string) {
        // Characters are swapped one for one, so the length is unchanged; a string without '#' or
        // '@' comes back equal.
        return string.replace('#', '\uFF03') // FULLWIDTH NUMBER SIGN
            .replace('@', '\uFF20'); // FULLWIDTH COMMERCIAL AT
    }

}
