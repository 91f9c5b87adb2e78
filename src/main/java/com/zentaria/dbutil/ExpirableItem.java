/*
 * Wraps an item with a lifetime measured on a supplied clock, implementing Delayed so it can be
 * used with delay-ordered structures. Both the delay and the ordering come from the remaining
 * lifetime, which shrinks as the clock advances and becomes negative once expired.
 */
package com.zentaria.dbutil;

import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.util.Objects;
import java.util.concurrent.Delayed;
import java.util.concurrent.TimeUnit;

public class ExpirableItem<T> implements Delayed {

	private final T item;
	private final Clock clock;

	// delayed time is counted from this moment
	private final Instant created;

	// how long the item is fresh
	private final Duration lifetime;

	private ExpirableItem(T item, Clock clock, Instant created, Duration lifetime) {
		this.item = Objects.requireNonNull(item, "item");
		this.clock = Objects.requireNonNull(clock, "clock");
		this.created = Objects.requireNonNull(created, "created");
		this.lifetime = Objects.requireNonNull(lifetime, "lifetime");
	}

	public T getItem() {
		return item;
	}

	@Override
	public int compareTo(Delayed o) {
		// The cast requires the other element to be an ExpirableItem too; the one expiring sooner
		// sorts first.
		return this.remainingLifetime().compareTo(((ExpirableItem<T>) o).remainingLifetime());
	}

	@Override
	public long getDelay(TimeUnit unit) {
		return unit.convert(remainingLifetime());
	}

	@Override
	public String toString() {
		return String.format("ExpirableItem[Created=%s, Item=%s, DelayMillis=%d]", created, item,
				remainingLifetime().toMillis());
	}

	private Duration remainingLifetime() {
		// Created at 10:00 with a 5-minute lifetime, at 10:07 this is minus 2 minutes.
		return Duration.between(clock.instant(), created.plus(lifetime));
	}

	public static <T> ExpirableItem<T> of(T item, Clock clock, Duration delay) {
		return new ExpirableItem<>(item, clock, clock.instant(), delay);
	}

}
