package com.zentaria.dbutil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class TextUtils {
	/**
	 * Truncates the given strings so that together they fit the given total
	 * width.
	 */
	public static String[] truncateToWidths(int totalWidth, String... strings) {
		String[] resultStrings = new String[strings.length];
		Map<Integer, Integer> widthLeft = new HashMap<>();

		// start with equal widths (to some round errors)
		for (int i = 0; i < strings.length; ++i) {
			int width = totalWidth / strings.length;
			if (i < totalWidth % strings.length) {
				++width; // distribute the round-errors to the first strings
			}
			widthLeft.put(i, width); // those widths may be off by one here
		}

		// Each round either removes at least one string with spare width or truncates all
		// remaining ones, so the loop always ends.
		while (!widthLeft.keySet().isEmpty()) {
			int extraIfNonEmpty = 0; // the offending round errors due to smaller widths

			// iterate over a list of remaining entries to avoid concurrent modification
			// error
			for (Map.Entry<Integer, Integer> entry : new ArrayList<>(widthLeft.entrySet())) {
				int i = entry.getKey();
				String string = strings[i];
				int existingWidth = entry.getValue(); // this can be off by a small error
				int length = string.codePointCount(0, string.length()); // for non-ascii characters
				// A string that exactly fills its share frees nothing. If no string frees width,
				// the remaining ones are truncated in this same round.
				if (length <= existingWidth) {
					// we still fit on the existing width
					extraIfNonEmpty += existingWidth - length; // one string is happy for keeping its extra width
					resultStrings[i] = string;
					widthLeft.remove(i); // but we remove its width from processing
				}
			}

			if (extraIfNonEmpty > 0) {
				// some strings might be happy for having the extra width

				// iterate over a list of remaining entries to avoid concurrent modification
				// error (not needed here, but kept this way for consistency)
				List<Map.Entry<Integer, Integer>> remained = new ArrayList<>(widthLeft.entrySet());

				for (int i = 0; i < remained.size(); ++i) {
					int extra = extraIfNonEmpty / remained.size();
					if (i < extraIfNonEmpty % remained.size()) {
						++extra; // distribute the round-errors to the first strings
					}
					widthLeft.put(remained.get(i).getKey(), remained.get(i).getValue() + extra);
				}
			} else {
				// no string is happy, truncate them all
				for (Map.Entry<Integer, Integer> entry : new ArrayList<>(widthLeft.entrySet())) {
					int i = entry.getKey();
					int existingWidth = entry.getValue();
					String string = strings[i];
					resultStrings[i] = truncate(string, existingWidth);
					// one string is done
					widthLeft.remove(i);
				}
			}
		}

		return resultStrings;
	}

	/**
	 * Truncates the given String to the given width. The truncated String will
	 * contain an ellipsis.
	 * @param toTruncate
	 * 			String to be truncated
	 * @param maximumLength
	 * 			Maximum width of the truncated String
	 * @return
	 * 			String that has been fitted to the maximum width
	 */
	public static String truncate(String toTruncate, int maximumLength) {
		return truncateWithEllipsis(toTruncate, maximumLength, "...");
	}
	
	/**
	 * Truncates the given String to the given width. The truncated String will
	 * contain an ellipsis. The width of the ellipsis is <b>included</b> in the
	 * result length.
	 * 
	 * @param toTruncate
	 *            String to be truncated
	 * @param maximumLength
	 *            Maximum width of the truncated String
	 * @return String that has been fitted to the maximum width
	 */
	public static String truncateWithEllipsis(String toTruncate, int maximumLength, String ellipsis) {
		int ellipsisLength = ellipsis.codePointCount(0, ellipsis.length()); // for non-ascii characters
		// Lengths are counted in code points, so surrogate pairs count once.
		if (maximumLength >= toTruncate.codePointCount(0, toTruncate.length())) {
			// no truncation is needed
			return toTruncate;
		}
		// For example, maximumLength 2 returns the full "...".
		if (maximumLength <= ellipsisLength) {
			// even the ellipsis does not fit
			return ellipsis;
		}
		// offsetByCodePoints never splits a surrogate pair. "abcdefgh" with width 6 gives
		// "abc...".
		int indexOfCharacterAfterLastChar = toTruncate.offsetByCodePoints(0, maximumLength - ellipsisLength);
		String beginning = toTruncate.substring(0, indexOfCharacterAfterLastChar);
		return beginning + ellipsis;
	}
	
	/**
	 * Breaks a string into a list of one or several lines of words. A line is
	 * closed as soon as its length reaches {@code width}.
	 */
	public static List<String> wrap(String s, int width) {
		Objects.requireNonNull(s, "s");
		Checks.checkNonNegativeInt(width);
		// A blank input becomes one empty word, so for a width above zero the result is a single
		// empty line.
		String[] words = s.strip().split("\\s+");
		List<String> lines = new ArrayList<>();
		List<String> line = new ArrayList<>();
		int size = 0;
		for (String word : words) {
			size+= word.codePointCount(0, word.length()); //for unicode characters
			line.add(word);
			// Word lengths plus the single spaces between them. With width 5, "ab cd ef" becomes
			// "ab cd" and "ef". A single long word still forms a line longer than width.
			if (size + line.size() - 1 >= width) {
				lines.add(String.join(" ", line));
				size = 0; 
				line.clear();
			}
		}
		if (!line.isEmpty())
			lines.add(String.join(" ", line));
		return lines;
	}
}
