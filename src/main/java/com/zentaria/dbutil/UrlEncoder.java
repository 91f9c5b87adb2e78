package com.zentaria.dbutil;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class UrlEncoder {

	/**
	 * Percent-encodes a query. Additionally percent-encodes "&amp;", "=", "+",
	 * "[" and "]".
	 */
	public static String encodeQuery(String query) {
		try {
			// The constructor of URI does percent-encoding
			URI uri = new URI(null, null, null, query, null);
			query = uri.getRawQuery();
			// this should not be necessary, but let's unify all percent-encodings over the
			// code:
			query = percentEncodeAll(query, "&", "=", "+", "[", "]");
		} catch (URISyntaxException e) {
			throw new RuntimeException("Internal error. Unexpected URI exception", e);
		}

		return query;
	}

	/**
	 * The inverse of {@link #encodeQuery(String)}.
	 */
	public static String decodeQuery(String encoded) {
		// URI.getQuery does not read "+" as a space, so it is rewritten first. A literal "+"
		// arrives from encodeQuery as "%2b". Malformed input makes URI.create throw
		// IllegalArgumentException.
		java.net.URI uri = java.net.URI.create("?" + encoded.replace("+", "%20"));
		return uri.getQuery();
	}

	/**
	 * Percent-encodes a single path segment. Additionally percent-encodes ";",
	 * "/" and ":".
	 */
	public static String encodePath(String path) {
		try {
			// The "./" prefix stops a segment such as "a:b" from being parsed as a scheme. The
			// prefix is stripped afterwards.
			String prefix = "./";
			// The constructor of URI does percent-encoding
			URI uri = new URI(null, null, prefix + path, null, null);
			String rawPath = uri.getRawPath();

			if (rawPath == null || rawPath.length() < prefix.length()) {
				throw new RuntimeException("Unexpectedly no URI path parsed from segment: " + path);
			}

			// this should not be necessary, but let's unify all percent-encodings over the
			// code:
			path = percentEncodeAll(rawPath.substring(prefix.length()), ";", "/", ":");
		} catch (URISyntaxException e) {
			throw new RuntimeException("Unexpected URI exception", e);
		}

		return path;
	}

	/**
	 * Extended notation, according to RFC 5987:
	 * {@code name*=UTF-8''value}, with the value percent-encoded.
	 * 
	 * This implementation always assumes that the value is encoded in UTF-8 and
	 * writes no language part.
	 */
	public static String encodeExtendedValue(String name, String value) {
		try {
			String encoding = "UTF-8";
			// URLEncoder is percent-encoding everything except few non-word characters
			value = URLEncoder.encode(value, encoding).replace("+", "%20");
			// URLEncoder leaves asterisks as they are, so they are percent-encoded here
			value = percentEncodeAll(value, "*");

			return name + "*=" + encoding + "''" + value;
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("Internal error. Unexpected encoding exception", e);
		}
	}

	public static Map<String, String> parseQuery(String query) {
		Map<String, String> parameters = new HashMap<>();
		// Split at the first "=" only, so values may contain "=". A pair without "=" gets an empty
		// value, and a repeated key keeps its last value.
		for (String pairs : query.split(Pattern.quote("&"))) {
			String[] keyValue = pairs.split(Pattern.quote("="), 2);
			String key = null;
			String value = null;
			switch (keyValue.length) {
			case 1:
				key = UrlEncoder.decodeQuery(keyValue[0]);
				value = "";
				break;
			case 2:
				key = UrlEncoder.decodeQuery(keyValue[0]);
				value = UrlEncoder.decodeQuery(keyValue[1]);
				break;
			default:
				throw new IllegalStateException("Internal error: Wrong number of segments: " + Arrays.toString(keyValue));
			}
			parameters.put(key, value);
		}
		return parameters;
	}

	private static String percentEncodeAll(String text, String... characters) {
		for (String c : characters) {
			text = text.replace(c, percentEncode(c, "UTF-8"));
		}
		return text;
	}

	private static String percentEncode(String s, String enc) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte c : s.getBytes(enc))
				sb.append("%" + String.format("%02x", c));
			return sb.toString();
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("Unexpected encoding exception", e);
		}
	}
}
