/*
 * Converts between byte arrays and hexadecimal strings, two digits per byte, high nibble first.
 * Decoding accepts digits in either case, while encoding writes upper case only.
 */
package com.zentaria.dbutil;

public class HexCodec {

	/**
	 * Decodes a hexadecimal string into a byte array.
	 */
	public static byte[] fromHex(String input) {
		int length = input.length();
		// Each byte takes exactly two digits, so an odd length cannot be split into pairs and is
		// rejected before allocating.
		if (length % 2 != 0) {
			throw new IllegalArgumentException("Internal error. Odd length of input hexadecimal string: " + input);
		}
		byte[] output = new byte[length / 2];
		for (int i = 0; i < length; i += 2) {
			int hiNibble = hexDigitValue(input.charAt(i));
			int lowNibble = hexDigitValue(input.charAt(i + 1));
			// For "3F" this gives (3 << 4) + 15 = 63.
			output[i / 2] = (byte) ((hiNibble << 4) + lowNibble);
		}
		return output;
	}

	/**
	 * Encodes a byte array as an upper-case hexadecimal string.
	 * 
	 * @param bytes
	 *            - must not be larger than {@link Integer#MAX_VALUE}/2.
	 *            Otherwise an {@link IllegalArgumentException} is thrown.
	 */
	public static String toHex(byte[] bytes) {
		// The output is twice the input length, so this keeps the builder capacity within int
		// range.
		if (bytes.length > Integer.MAX_VALUE / 2)
			throw new IllegalArgumentException(
					"Internal error. Input array to big to represent by hexadecimal string: " + bytes.length);
		StringBuilder sb = new StringBuilder(2 * bytes.length);
		for (int i = 0; i < bytes.length; i++) {
			// Masking before the shift drops the sign extension of negative bytes, so -1 gives
			// nibbles 15 and 15, encoded as FF.
			int hiNibble = (bytes[i] & 0xF0) >> 4;
			int lowNibble = (bytes[i] & 0x0F);
			sb.append(hexDigitChar(hiNibble));
			sb.append(hexDigitChar(lowNibble));
		}
		return sb.toString();
	}

	private static int hexDigitValue(char digit) {
		if (digit >= '0' && digit <= '9')
			return digit - '0';
		else if (digit >= 'A' && digit <= 'F')
			return 10 + (digit - 'A');
		else if (digit >= 'a' && digit <= 'f')
			return 10 + (digit - 'a');
		throw new IllegalArgumentException("Internal error. Illegal hexadecimal character: " + digit);
	}

	private static final String HEX_DIGITS = "0123456789ABCDEF";

	private static char hexDigitChar(int digit) {
		return HEX_DIGITS.charAt(digit);
	}
}
