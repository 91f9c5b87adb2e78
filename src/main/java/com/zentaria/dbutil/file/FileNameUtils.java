package com.zentaria.dbutil.file;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

/**
 * Static utility methods for handling file names.
 */
public final class FileNameUtils {

	/** Windows file names that are reserved for special uses and may not be used as regular file names. */  
	private static final Set<String> reservedNames = Set.of(
			"CON", "PRN", "AUX", "NUL",
			"COM1", "COM2", "COM3", "COM4", "COM5", "COM6", "COM7", "COM8", "COM9",
			"LPT1", "LPT2", "LPT3", "LPT4", "LPT5", "LPT6", "LPT7", "LPT8", "LPT9");
	
	/**
	 * Private constructor to prevent instantiation of this class.
	 */
	private FileNameUtils() {
	}

	/**
     * Extracts the file extension.
     * 
     * @param filename the filename from which the file extension should be
     * extracted. We recommend using the file name and not the full file
     * path.
     * @return The file extension without leading dot. Empty if no file
     * extension can be derived.
     */
    public static String extension(String filename) {
        Objects.requireNonNull(filename, "filename");
        // Lowercased and trimmed: "Report.TXT " gives "txt", ".bashrc" gives "bashrc", "a." gives
        // "". A dot in a directory part also counts, so "a.b/c" gives "b/c".
        String fixedFilename = filename.toLowerCase(Locale.ROOT).trim();
        int startIndex = fixedFilename.lastIndexOf('.');
        if (startIndex == -1) {
            return "";
        }
        return fixedFilename.substring(startIndex + 1);
    }
    
    /**
     * Extracts the base name from a path name, i.e. the last part of the path.
     * 
     * Based on this base name we can for instance extract he extension
     * name by the use of {@code extension}.
     * 
     * @param value path to derive base name from. Unix style or relative.
     * @return base name derived from the path or equals to path. This value
     * may be empty.
     */
    public static String baseName(String value) {
    	String baseName = null;

    	// A value starting with a backslash or a drive letter and backslash is split on
    	// backslashes, one starting with a slash on slashes; any other value, including relative
    	// paths, is returned unchanged.
    	if (value.matches("^\\\\.+") ||
    		value.matches("^[a-zA-Z]:\\\\.+")) {
    		// String.split drops trailing empty strings, so "C:\dir\" gives "dir"; a value of only
    		// separators such as "\\" splits to an empty array and is returned as is.
    		String[] split = value.split("[\\\\]");
    		if (split.length > 0) {
    			baseName = split[split.length - 1];
    		}
    	} else if (value.matches("^/.+")) {
    		// Same rule for slashes: "/dir/a.txt" gives "a.txt" and "/dir/" gives "dir", while
    		// "dir/a.txt" stays unchanged.
    		String[] split = value.split("[/]");
    		if (split.length > 0) {
    			baseName = split[split.length - 1];
    		}
    	}
    	return baseName == null ? value : baseName;
    }	

    /**
     * Adds the suffix to the file name. This method takes into account file extensions.
     * That means the suffix is inserted at the last possible place in the file name,
     * still directly prepending the file extension.
     * 
     * @param name the name that should be extended.
     * @param suffix the suffix which should be added.
     * @return The original name with appended suffix. May still contain path
     * components.
     */
    public static String withSuffix(String name, String suffix) {
        // Splits on literal dots and puts the suffix before the last part: "a.b.txt" with "_1"
        // gives "a.b_1.txt", "name" gives "name_1", ".bashrc" gives "_1.bashrc". Dots in directory
        // parts count too.
        String[] split = name.split(Pattern.quote("."));
        if (split.length <= 1) {
            return name + suffix;
        }
        return String.join(".", Arrays.copyOfRange(split, 0, split.length - 1)) + suffix + "." + split[split.length - 1];
    }
    
    /**
     * Sanitizes the given input string so it can be used as file name.
     * <p>
     * This method removes all characters which are not allowed in file names.
     * If a replacement characters is given, this character will be used as a
     * replacement for the illegal character. Note that multiple illegal
     * characters following after another are not collapsed!
     * 
     * 
     * @param input The string that needs to be cleaned.
     * @param replacementChar Optional replacement character for illegal
     * characters. May be null. If not null then this character should not be
     * known as an illegal file name character.
     * @return A string containing only valid file name characters.
     * @throws IllegalArgumentException When the replacement character is a know
     * illegal file name character.
     */
    public static String sanitize(String input, Character replacementChar) {
    	Objects.requireNonNull(input, "input");
        // Checking the replacement keeps the guarantee that the result contains no illegal
        // character.
        if (replacementChar != null && isIllegalChar(replacementChar)) {
            throw new IllegalArgumentException("Internal error. Cannot use a known illegal filename character as replacement character.");
        }
        IntStream chars = input.codePoints();
        StringBuilder stringBuilder;
        if (replacementChar != null) {
            // Working on code points keeps surrogate pairs intact; each illegal code point becomes
            // exactly one replacement, so runs are not collapsed.
            stringBuilder = chars.map(ch -> isIllegalChar(ch) ? replacementChar : ch).collect(StringBuilder::new, StringBuilder::appendCodePoint, StringBuilder::append);
        } else {
            stringBuilder = chars.filter(ch -> !isIllegalChar(ch)).collect(StringBuilder::new, StringBuilder::appendCodePoint, StringBuilder::append);
        }
        return stringBuilder.toString();
    }

    /**
     * Derives a set of characters from the given input string that are illegal
     * as file name. We know that the following characters are always illegal on Windows,
     * so they should also be illegal on other operating systems.
     * 
     * @param input string to run analysis on
     * @return Set of all illegal filename characters that are part of the input.
     */
    public static Set<Character> illegalChars(String input) {
        // All illegal code points are below 32 or ASCII punctuation, so the cast to char loses
        // nothing; the set keeps the order of first appearance.
        return input.codePoints().filter(FileNameUtils::isIllegalChar).mapToObj(ch -> (char)ch).collect(Collectors.toCollection(LinkedHashSet::new));
    }    
    
    /**
     * Indicates whether the given string is a reserved file name which should
     * and can not be used as file name.
     * 
     * @param fileName the file name that should be tested.
     * @return True if the file name is reserved and may not be used, i.e. 
     * can not be used on Windows file systems.
     */
    public static boolean isReserved(String fileName) {
        // Blank names, names with any illegal character, and names made only of dots and
        // whitespace such as "." or " .. " all count as reserved.
        if (fileName.isBlank()) {
            return true;
        }
        if (fileName.codePoints().anyMatch(FileNameUtils::isIllegalChar)) {
            return true;
        }
        if (fileName.matches("^\\s*\\.+\\s*$")) {
            return true;
        }
        // The device name comparison ignores case, so "con" is reserved, but only whole names
        // match: "CON.txt" is not reserved here.
        return reservedNames.contains(fileName.toUpperCase(Locale.ROOT));
    }
    
    /**
     * Derives if the given character is not allowed to be used on file names.
     * The following characters are illegal:
     * 
     * <ul>
     * <li> {@code x00..x1F}
     * <li> {@code \}
     * <li> {@code /}
     * <li> {@code :}
     * <li> {@code *}
     * <li> {@code ?}
     * <li> {@code "}
     * <li> {@code <}
     * <li> {@code >}
     * <li> {@code |}    
     * </ul>
     *      
     * @param ch the character to check for.
     * @return True if the character is illegal.
     */
    private static boolean isIllegalChar(int ch) {
        // Legal means a code point of 32 or more that is none of the nine listed characters; DEL
        // and all non-ASCII characters are legal.
        if ((ch > 31 && ch != '\\') &&
        	(ch != '/') &&
        	(ch != ':') &&
        	(ch != '*') &&
        	(ch != '?') &&
        	(ch != '"') &&
        	(ch != '<') &&
        	(ch != '>') &&
        	(ch != '|'))  {
        	return false;
        }
        return true;
    }
}
