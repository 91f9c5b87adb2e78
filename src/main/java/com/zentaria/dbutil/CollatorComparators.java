package com.zentaria.dbutil;

import java.text.Collator;
import java.util.Comparator;
import java.util.function.Function;

/**
 * Defines a {@link Comparator} that orders strings by the default locale,
 * ignoring case first and then putting upper case before lower case.
 */
public final class CollatorComparators {

	private CollatorComparators() {
	}

	/**
	 * Primary strength treats case and accent variants as equal. Such ties fall to the reversed
	 * identical-strength comparison, which breaks them.
	 */
	public static <T> Comparator<T> collatorComparator(Function<? super T, String> toString) {
		Collator primaryCollator = Collator.getInstance();
		primaryCollator.setStrength(Collator.PRIMARY);
		Collator secondaryCollator = Collator.getInstance();
		// with this strength, upper case letters are sorted after lower case ones.
		// We reverse the second comparator so that upper-case comes first.
		secondaryCollator.setStrength(Collator.IDENTICAL);
		return Comparator.<T, String>comparing(toString, primaryCollator).thenComparing(toString, secondaryCollator.reversed());
	}

}
