/*
 * Parses entered dates and date-times for each DbLocaleSupport value. A static block builds four
 * formatter maps once, when the class loads. Each parse method tries ISO format first, then the
 * locale's short pattern with narrowed numeric fields, then the same pattern with a four-digit
 * year. It returns the first success, or empty if all three fail.
 */
package com.zentaria.dbutil;

import com.zentaria.dbutil.locale.DbLocaleSupport;

import java.time.DateTimeException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.chrono.IsoChronology;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.format.FormatStyle;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

public final class DateParser {

    private static final Map<DbLocaleSupport, DateTimeFormatter> plainFormatters = new EnumMap<>(DbLocaleSupport.class);
    private static final Map<DbLocaleSupport, DateTimeFormatter> localeFormatters = new EnumMap<>(DbLocaleSupport.class);
    private static final Map<DbLocaleSupport, DateTimeFormatter> dateTimeFormatters = new EnumMap<>(DbLocaleSupport.class);
    private static final Map<DbLocaleSupport, DateTimeFormatter> localeDateTimeFormatters = new EnumMap<>(DbLocaleSupport.class);

    static {
        Arrays.stream(DbLocaleSupport.values()).forEach(localeSupport -> {
            Locale locale = localeSupport.getLocale();
            String localePattern = dateShortFormatPattern(locale);
            // Single-letter M and d parse one or more digits, so both 3/7 and 03/07 match, whereas
            // MM and dd would demand exactly two digits.
            localePattern = localePattern.replace("MM", "M").replace("dd", "d");
            // Only the first run of y letters is replaced, so a short yy year becomes yyyy; with
            // yy alone, 24 would be read as 2024 through the two-digit base year.
            String fullYearPattern = localePattern.replaceFirst("y+", "yyyy");
            plainFormatters.put(localeSupport, DateTimeFormatter.ofPattern(localePattern));
            localeFormatters.put(localeSupport, DateTimeFormatter.ofPattern(fullYearPattern, locale));
            // This pattern uses SHORT date and MEDIUM time, and its hour, minute and second fields
            // are narrowed the same way as the date fields above.
            localePattern = dateTimePattern(locale);
            localePattern = localePattern.replace("MM", "M").replace("dd", "d");
            localePattern = localePattern.replace("HH", "H").replace("hh", "h");
            localePattern = localePattern.replace("mm", "m").replace("ss", "s");
            fullYearPattern = localePattern.replaceFirst("y+", "yyyy");
            dateTimeFormatters.put(localeSupport, DateTimeFormatter.ofPattern(localePattern, locale));
            localeDateTimeFormatters.put(localeSupport, DateTimeFormatter.ofPattern(fullYearPattern, locale));
        });
    }

    private DateParser() {
    }

    public static String dateShortFormatPattern(final Locale locale) {
        return DateTimeFormatterBuilder.getLocalizedDateTimePattern(FormatStyle.SHORT, null, IsoChronology.INSTANCE, locale);
    }

    public static String dateTimePattern(final Locale locale) {
        return DateTimeFormatterBuilder.getLocalizedDateTimePattern(FormatStyle.SHORT, FormatStyle.MEDIUM, IsoChronology.INSTANCE, locale);
    }

    public static Optional<LocalDate> parseLocalDate(final String inputDate, final DbLocaleSupport locale) {
        // Each or() supplier runs only if the previous attempt came back empty, so an ISO match
        // like 2024-01-02 never reaches the locale patterns.
        return tryParseLocalDate(inputDate, DateTimeFormatter.ISO_LOCAL_DATE)
                .or(() -> tryParseLocalDate(inputDate, plainFormatters.get(locale)))
                .or(() -> tryParseLocalDate(inputDate, localeFormatters.get(locale)));
    }

    public static Optional<LocalDateTime> parseLocalDateTime(final String inputDate, final DbLocaleSupport locale) {
        return tryParseLocalDateTime(inputDate, DateTimeFormatter.ISO_LOCAL_DATE_TIME)
                .or(() -> tryParseLocalDateTime(inputDate, dateTimeFormatters.get(locale)))
                .or(() -> tryParseLocalDateTime(inputDate, localeDateTimeFormatters.get(locale)));
    }

    /**
     * Failed parses come back as empty, so the chained or() calls can move on to the next
     * formatter instead of handling exceptions.
     */
    private static Optional<LocalDate> tryParseLocalDate(final String inputDate, DateTimeFormatter formatter) {
        try {
            return Optional.of(LocalDate.parse(inputDate, formatter));
        } catch (DateTimeException e) { // NOSONAR
            return Optional.empty();
        }
    }

    private static Optional<LocalDateTime> tryParseLocalDateTime(final String inputDate, DateTimeFormatter formatter) {
        try {
            return Optional.of(LocalDateTime.parse(inputDate, formatter));
        } catch (DateTimeException e) { // NOSONAR
            return Optional.empty();
        }
    }
}
