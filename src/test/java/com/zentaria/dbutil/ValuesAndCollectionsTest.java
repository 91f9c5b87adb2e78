/*
 * Covers the parsers in ValueParsers, dotted version arrays in Versions, the argument guards in
 * Checks, SetOperations, and the Streams helpers. It also covers LruLinkedHashMap eviction and
 * ordering with CollatorComparators under a fixed default locale.
 */
package com.zentaria.dbutil;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

class ValuesAndCollectionsTest {

	@Test
	void valueParsers() {
		// Parsing is case-sensitive, as "True" is rejected. Null input gives null or an empty
		// Optional rather than an error.
		assertTrue(ValueParsers.parseBooleanStrict("true"));
		assertFalse(ValueParsers.parseBoolean("false"));
		assertNull(ValueParsers.parseBoolean(null));
		assertEquals(Optional.empty(), ValueParsers.parseBooleanOptional(null));
		assertThrows(IllegalArgumentException.class, () -> ValueParsers.parseBooleanOptional("True"));
		// The text from onOffToString parses back, while "true" is not accepted as an on/off
		// value.
		assertTrue(ValueParsers.parseOnOff(ValueParsers.onOffToString(true)));
		assertFalse(ValueParsers.parseOnOffStrict("off"));
		assertThrows(IllegalArgumentException.class, () -> ValueParsers.parseOnOff("true"));

		assertEquals(42, ValueParsers.parseInteger("42"));
		assertNull(ValueParsers.parseInteger(null));
		// The plain optional parser throws on "", but the non-empty variant maps "" to empty.
		// toNonEmptyOptional keeps " ", because only the empty string counts as empty.
		assertThrows(NumberFormatException.class, () -> ValueParsers.parseIntegerOptional(""));
		assertEquals(Optional.empty(), ValueParsers.parseNonEmptyIntegerOptional(""));
		assertEquals(Optional.of(-7), ValueParsers.parseNonEmptyIntegerOptional("-7"));
		assertEquals(Optional.empty(), ValueParsers.toNonEmptyOptional(""));
		assertEquals(Optional.of(" "), ValueParsers.toNonEmptyOptional(" "));
	}

	@Test
	void versions() {
		// Components compare as numbers, so 1.10.2 is greater than 1.9.9.
		int[] version = Versions.parseVersion("1.10.2");
		assertArrayEquals(new int[] { 1, 10, 2 }, version);
		assertEquals("1.10.2", Versions.format(version));
		assertTrue(Versions.compare(version, Versions.parseVersion("1.9.9")) > 0);
		// compare treats missing trailing components as 0, so {1,2} equals {1,2,0} and is less
		// than {1,2,1}.
		assertEquals(0, Versions.compare(new int[] { 1, 2 }, new int[] { 1, 2, 0 }));
		assertTrue(Versions.compare(new int[] { 1, 2 }, new int[] { 1, 2, 1 }) < 0);
		assertTrue(Versions.samePrefix(new int[] { 1 }, new int[] { 1, 0, 5 }, 1));
		// With n=2 the one-element array has no second component, and samePrefix fails instead of
		// treating it as 0.
		assertFalse(Versions.samePrefix(new int[] { 1 }, new int[] { 1, 0, 5 }, 2));
		// A negative component gives IllegalStateException, while an empty component fails integer
		// parsing with NumberFormatException.
		assertThrows(IllegalStateException.class, () -> Versions.parseVersion("1.-2"));
		assertThrows(NumberFormatException.class, () -> Versions.parseVersion("1..2"));
	}

	@Test
	void checks() {
		// Each check returns its argument. checkNotEmpty accepts whitespace, which checkNotBlank
		// rejects.
		assertEquals(" ", Checks.checkNotEmpty(" "));
		assertThrows(IllegalArgumentException.class, () -> Checks.checkNotEmpty(""));
		assertThrows(IllegalArgumentException.class, () -> Checks.checkNotBlank(" "));
		assertEquals(List.of(1), Checks.checkNotEmptyCollection(List.of(1)));
		assertThrows(IllegalArgumentException.class, () -> Checks.checkNotEmptyCollection(List.of()));
		assertThrows(IllegalArgumentException.class, () -> Checks.checkNotEmptyMap(Map.of()));
		assertThrows(IllegalArgumentException.class, () -> Checks.checkNoNullElements(Arrays.asList(1, null)));
		assertEquals(List.of("a"), Checks.listOfNonNull("a"));
		assertThrows(IllegalArgumentException.class, () -> Checks.listOfNonNull("a", null));
		// Zero passes the non-negative checks and fails the positive ones.
		assertEquals(0, Checks.checkNonNegativeInt(0));
		assertThrows(IllegalArgumentException.class, () -> Checks.checkNonNegativeLong(-1));
		assertThrows(IllegalArgumentException.class, () -> Checks.checkPositiveInt(0));
		assertEquals(1L, Checks.checkPositiveLong(1));
		assertThrows(IllegalArgumentException.class, () -> Checks.checkPositiveLong(0));
	}

	@Test
	void setOperations() {
		Set<String> ab = SetOperations.of("a", "b");
		Set<String> bc = SetOperations.of("b", "c");
		assertEquals(Set.of("a", "b", "c"), SetOperations.union(ab, bc));
		assertEquals(Set.of("a"), SetOperations.difference(ab, bc));
		// The union {a,b,c} minus the union {c,b} leaves {a}.
		assertEquals(Set.of("a"), SetOperations.differenceOfUnions(List.of(ab, bc), List.of(Set.of("c"), Set.of("b"))));
		assertEquals(Set.of("b"), SetOperations.intersection(ab, bc));
		assertEquals(Set.of("b"), SetOperations.intersectionAll(List.of(ab, bc, Set.of("b", "x"))));
		// ab is unchanged, so the operations above returned new sets.
		assertEquals(Set.of("a", "b"), ab);
		// The result is x and not z: the lists agree on x, differ at y against q, and z after that
		// mismatch does not count.
		assertEquals("x", SetOperations.lastCommonElement(List.of("x", "y", "z", "w"), List.of("x", "q", "z")));
		assertNull(SetOperations.lastCommonElement(List.of("x"), List.of("y")));
		// The result is every subset of ab, and true adds the empty set.
		assertEquals(Set.of(Set.of("a", "b"), Set.of("a"), Set.of("b")), SetOperations.partitionsOf(ab, false));
		assertEquals(Set.of(Set.of("a", "b"), Set.of("a"), Set.of("b"), Set.of()), SetOperations.partitionsOf(ab, true));
	}

	@Test
	void streamsMapsAndComparators() {
		assertEquals(List.of("1a", "2b"), Streams.zip(Stream.of(1, 2), Stream.of("a", "b"), (n, s) -> n + s).collect(Collectors.toList()));
		assertThrows(IllegalStateException.class, () -> Streams.zip(Stream.of(1, 2), Stream.of("a"), (n, s) -> n + s).count());
		// Batches of 2 over five elements leave a final batch of one, and a size of 0 is rejected.
		assertEquals(List.of(List.of(1, 2), List.of(3, 4), List.of(5)), Streams.batch(Stream.of(1, 2, 3, 4, 5), 2).collect(Collectors.toList()));
		assertThrows(IllegalArgumentException.class, () -> Streams.batch(Stream.of(1), 0));

		// Capacity is 2. Reading "a" makes it the most recent entry, so putting "c" evicts "b".
		LruLinkedHashMap<String, Integer> lru = new LruLinkedHashMap<>(2);
		lru.put("a", 1);
		lru.put("b", 2);
		lru.get("a");
		lru.put("c", 3);
		assertEquals(Set.of("a", "c"), lru.keySet());

		Locale before = Locale.getDefault();
		// The collator follows the default locale, so the test fixes it to ENGLISH and restores
		// the previous one in finally.
		Locale.setDefault(Locale.ENGLISH);
		try {
			List<String> words = new ArrayList<>(List.of("beta", "Alpha", "alpha", "Beta", "ALPHA"));
			words.sort(CollatorComparators.collatorComparator(Function.identity()));
			// Letters decide the order first. Case only breaks ties, with upper case first: ALPHA,
			// Alpha, alpha.
			assertEquals(List.of("ALPHA", "Alpha", "alpha", "Beta", "beta"), words);
		} finally {
			Locale.setDefault(before);
		}
	}
}
