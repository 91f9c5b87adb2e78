/*
 * Tests TextUtils truncation to shared widths and word wrapping, HexCodec encoding and decoding,
 * and the UrlEncoder query, path and extended-value encodings together with query parsing.
 */
package com.zentaria.dbutil;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class TextAndEncodingsTest {

	/**
	 * A single code point written as a surrogate pair, so truncation limits count code points, not
	 * chars.
	 */
	private static final String SMILE = "\uD83D\uDE00";

	@Test
	void textFitting() {
		// "ab" needs only 2 of the 16 characters. The remaining 14 are split 7 and 7, giving
		// "cdef...". In the next case, 8 minus 2 leaves 6 for "abc...". Width 10 splits 5 and 5
		// between two long strings.
		assertArrayEquals(new String[] { "ab", "cdef...", "klmn..." }, TextUtils.truncateToWidths(16, "ab", "cdefghij", "klmnopqrstuvwxyz"));
		assertArrayEquals(new String[] { "abc...", "ab" }, TextUtils.truncateToWidths(8, "abcdefghij", "ab"));
		assertArrayEquals(new String[] { "ab...", "cd..." }, TextUtils.truncateToWidths(10, "abcdefgh", "cdefghij"));

		assertEquals("abc...", TextUtils.truncate("abcdefgh", 6));
		assertEquals("abcdefgh", TextUtils.truncate("abcdefgh", 8));
		// Five emoji cut to 3 code points become 2 emoji plus the one-char ellipsis. Exactly 3
		// emoji fit and stay unchanged.
		assertEquals(SMILE + SMILE + "…", TextUtils.truncateWithEllipsis(SMILE.repeat(5), 3, "…"));
		assertEquals(SMILE.repeat(3), TextUtils.truncateWithEllipsis(SMILE.repeat(3), 3, "…"));
		// A limit of 2 is shorter than "...", and the ellipsis alone is returned.
		assertEquals("...", TextUtils.truncate("abcdefgh", 2));

		// Runs of spaces collapse and outer spaces are dropped. A word longer than the width stays
		// unbroken on its own line.
		assertEquals(List.of("ab cd", "ef"), TextUtils.wrap("  ab  cd ef ", 5));
		assertEquals(List.of("abcdefg", "h"), TextUtils.wrap("abcdefg h", 3));
	}

	@Test
	void hexCodec() {
		byte[] bytes = { 0, 15, -89, 127, -1 };
		// Hex output is upper case, with -89 as A7 and -1 as FF. Decoding accepts either case and
		// rejects an odd length or a non-hex digit.
		assertEquals("000FA77FFF", HexCodec.toHex(bytes));
		assertArrayEquals(bytes, HexCodec.fromHex("000FA77FFF"));
		assertArrayEquals(bytes, HexCodec.fromHex("000fa77fff"));
		assertThrows(IllegalArgumentException.class, () -> HexCodec.fromHex("ABC"));
		assertThrows(IllegalArgumentException.class, () -> HexCodec.fromHex("0G"));
	}

	@Test
	void urlEncoding() {
		String query = "a&b=c+d [e] ü%";
		String encoded = UrlEncoder.encodeQuery(query);
		// '+' is encoded because decoding reads a bare '+' as a space. Space becomes %20, ü passes
		// through unchanged, and the escapes use lower-case hex.
		assertEquals("a%26b%3dc%2bd%20%5be%5d%20ü%25", encoded);
		assertEquals(query, UrlEncoder.decodeQuery(encoded));
		assertEquals("x y", UrlEncoder.decodeQuery("x+y"));

		assertEquals("a%3bb%2fc%3ad%20e", UrlEncoder.encodePath("a;b/c:d e"));
		// The extended value percent-encodes UTF-8 bytes in upper-case hex, so ä becomes %C3%A4,
		// and '*' and space are escaped too.
		assertEquals("filename*=UTF-8''%C3%A4%2a%20b.txt", UrlEncoder.encodeExtendedValue("filename", "ä* b.txt"));

		// The later k=2 wins over k=1, and "flag" without '=' maps to "". Only the first '='
		// splits a pair. '+' in a key decodes to a space and %26 to '&'.
		assertEquals(Map.of("k", "2", "flag", "", "eq", "a=b", "s p", "x&y"), UrlEncoder.parseQuery("k=1&flag&eq=a=b&s+p=x%26y&k=2"));
	}
}
