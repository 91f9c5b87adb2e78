/*
 * Enumerates the supported locales, each fixed to a language and country pair, and resolves them
 * from string keys of the form language_country. A static map is filled once at class load and
 * indexes every constant by that key, ignoring case. fromKey serves callers through that map, and
 * so does getDisplayName, which finds the locale to describe itself in and then, for any language
 * other than English, appends the English name in parentheses by calling itself once more.
 */
package com.zentaria.dbutil.locale;

import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public enum DbLocaleSupport {

    // -------------------------------------------------------------------------
    // Enum declarations
    // -------------------------------------------------------------------------
    SIMPLIFIED_CHINESE(new Locale("zh", "CN")),
    TRADITIONAL_CHINESE(new Locale("zh", "TW")),
    ENGLISH(new Locale("en", "US")),
    FRENCH(new Locale("fr", "FR")),
    GERMAN(new Locale("de", "DE")),
    ITALIAN(new Locale("it", "IT")),
    JAPANESE(new Locale("ja", "JP")),
    KOREAN(new Locale("ko", "KR")),
    SPANISH(new Locale("es", "ES"));

    // -------------------------------------------------------------------------
    // Static fields
    // -------------------------------------------------------------------------
    private static final Map<String, DbLocaleSupport> BY_KEY;

    static {
        // Case-insensitive ordering lets "en_us" and "EN_US" both find ENGLISH; a null key throws
        // NullPointerException from the comparator rather than returning null.
        BY_KEY = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        Arrays.stream(DbLocaleSupport.values()).forEach(s -> BY_KEY.put(s.getKey(), s));
    }

    // -------------------------------------------------------------------------
    // Instance fields
    // -------------------------------------------------------------------------
    private final Locale locale;

    // -------------------------------------------------------------------------
    // Constructor
    // -------------------------------------------------------------------------
    private DbLocaleSupport(Locale locale) {
        this.locale = Objects.requireNonNull(locale, "locale");
    }

    // -------------------------------------------------------------------------
    // Member methods
    // -------------------------------------------------------------------------
    public Locale getLocale() {
        return locale;
    }

    public String getKey() {
        // Joins language and country with an underscore, so "zh" and "TW" give "zh_TW"; these
        // strings are the keys fromKey accepts.
        return new StringBuilder(locale.getLanguage()).append('_')
            .append(locale.getCountry())
            .toString();
    }

    public String getDisplayName(String displayLanguage) {
        // displayLanguage must be one of the keys; an unknown key makes fromKey return null, and
        // the next line then throws NullPointerException.
        DbLocaleSupport displayLocale = DbLocaleSupport.fromKey(displayLanguage);
        String rv = locale.getDisplayLanguage(displayLocale.locale);
        // Both Chinese constants share the language "zh", so the variant is appended to tell them
        // apart.
        if (this == SIMPLIFIED_CHINESE) {
            rv += ", Simplified";
        } else if (this == TRADITIONAL_CHINESE) {
            rv += ", Traditional";
        }
        // The nested call passes the English key, so it stops after one level: SIMPLIFIED_CHINESE
        // described in "en_US" is "Chinese, Simplified", and in any other language that English
        // text follows in parentheses.
        if (displayLocale != ENGLISH) {
            rv += String.format(" (%s)", getDisplayName(ENGLISH.getKey()));
        }
        return rv;
    }

    // -------------------------------------------------------------------------
    // Static methods
    // -------------------------------------------------------------------------
    public static DbLocaleSupport fromKey(String key) {
        return BY_KEY.get(key);
    }

}
