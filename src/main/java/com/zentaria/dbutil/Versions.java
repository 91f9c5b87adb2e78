package com.zentaria.dbutil;

import java.util.Arrays;
import java.util.Objects;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public final class Versions {

    /**
     * split takes a regex, in which a bare "." would match every character.
     */
    private static final String separatorPattern = Pattern.quote(".");

    /**
     * Parse a version.
     *
     * Turn a version string, consisting of a series of non-negative integers, into an array. Big-endian order.
     */
    public static int[] parseVersion(String version) {
        Objects.requireNonNull(version, "version");

        // "1.10.2" gives {1, 10, 2}. split drops trailing empty parts, so "1.2." gives {1, 2}. An
        // inner empty part, as in "1..2", makes parseInt throw NumberFormatException.
        String[] parts = version.split(separatorPattern);

        int[] versionArray = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {

            int value = Integer.parseInt(parts[i]);

            // "-1" parses without error, so negative parts have to be rejected here.
            if (value < 0) {
                throw new IllegalStateException("Internal error. Version parts must be non-negative.");
            }

            versionArray[i] = value;
        }

        return versionArray;
    }

    public static String format(int[] version) {
        return Arrays.stream(version)
                .mapToObj(String::valueOf)
                .collect(Collectors.joining("."));
    }

    /**
     * Missing trailing parts count as 0, so {1, 2} equals {1, 2, 0}. Returns negative, zero or
     * positive, like Integer.compare.
     */
    public static int compare(int[] v1, int[] v2) {

        int maximumVersionLength = Math.max(v1.length, v2.length);

        for (int i = 0; i < maximumVersionLength; i++) {
            int result = Integer.compare(i < v1.length ? v1[i] : 0, i < v2.length ? v2[i] : 0);

            if (result != 0) {
                return result;
            }
        }

        return 0;
    }

    /**
     * Check whether versions have the same prefix.
     *
     * @param prefixLength -- The exact length (count from 0, so specifying 0 would
     *                     compare only initial parts and 2 would compare three
     *                     initial parts).
     */
    public static boolean samePrefix(int[] v1, int[] v2, int prefixLength) {
        // copyOfRange pads with zeros past the end, so a shorter version compares as if
        // zero-filled. For example, {1} and {1, 0, 5} with prefixLength 1 count as the same.
        return Arrays.equals(Arrays.copyOfRange(v1, 0, prefixLength + 1),
                Arrays.copyOfRange(v2, 0, prefixLength + 1));
    }
}
