/*
 * Exercises the thread pools built by ExecutorFactory, result gathering through FutureUtils, the
 * ordering of ExpirableItem in a DelayQueue, and LevelFilteringLogger thresholds. A hand-moved
 * ManualClock decides when items expire, so the queue test never sleeps. RecordingLogger captures
 * every message as a "level text" string, so the expected log output can be compared as a whole
 * list. Each test builds its own pool, queue or logger, and no test depends on another.
 */
package com.zentaria.dbutil;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.DelayQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;

import org.junit.jupiter.api.Test;

class ConcurrencyAndLoggingTest {

	/**
	 * Each task counts the latch down and then waits on it. With a count of 2, neither task can
	 * return until both are running at once, which forces the two-thread pool to use two different
	 * workers rather than one worker serving both tasks.
	 */
	private static Callable<String> threadDescription(CountDownLatch together) {
		return () -> {
			together.countDown();
			together.await();
			return Thread.currentThread().getName() + (Thread.currentThread().isDaemon() ? " daemon" : "");
		};
	}

	@Test
	void namedPoolsShutdownAndFutures() throws Exception {
		ExecutorService pool = ExecutorFactory.newFixedThreadPool("worker", true, 2);
		CountDownLatch together = new CountDownLatch(2);
		List<Future<String>> futures = List.of(pool.submit(threadDescription(together)), pool.submit(threadDescription(together)));
		// The first result equals futures.get(0).get(), so getAllResults keeps submission order.
		List<String> names = FutureUtils.getAllResults(futures);
		assertEquals(names.get(0), futures.get(0).get());
		// Sorting removes any dependence on which worker took which task. The " daemon" suffix
		// comes from the true flag passed to newFixedThreadPool.
		assertEquals(List.of("worker-0 daemon", "worker-1 daemon"), names.stream().sorted().toList());
		RecordingLogger logger = new RecordingLogger();
		ExecutorFactory.shutdownAndAwait(logger, pool, 5, TimeUnit.SECONDS);
		assertTrue(pool.isTerminated());

		// The only worker spins until release is set, so a 100 ms wait cannot see the pool
		// terminate. The expected warning reports the timeout in whole seconds, so 100
		// milliseconds appears as 0.
		ExecutorService stubborn = ExecutorFactory.newSingleThreadExecutor("stubborn", false);
		AtomicBoolean release = new AtomicBoolean();
		CountDownLatch started = new CountDownLatch(1);
		Future<String> name = stubborn.submit(() -> {
			started.countDown();
			while (!release.get()) {
				Thread.onSpinWait();
			}
			return Thread.currentThread().getName() + (Thread.currentThread().isDaemon() ? " daemon" : "");
		});
		// Waiting here guarantees that the task is already running, not still queued, when
		// shutdown begins.
		started.await();
		ExecutorFactory.shutdownAndAwait(logger, stubborn, 100, TimeUnit.MILLISECONDS);
		assertEquals(List.of("warning Failed to stop thread within 0 seconds."), logger.messages);
		// Once the spin is released the task still finishes. Its name has no daemon suffix because
		// this executor was created with false.
		release.set(true);
		assertEquals("stubborn-0", name.get());

		AtomicBoolean ran = new AtomicBoolean();
		// The Runnable runs when call is invoked, and call returns null.
		assertNull(ExecutorFactory.toCallable(() -> ran.set(true)).call());
		assertTrue(ran.get());
	}

	@Test
	void getAllResultsCollectsEveryFailure() {
		CompletableFuture<String> cancelled = new CompletableFuture<>();
		// Cancelling a future that never completed makes its get throw CancellationException.
		cancelled.cancel(false);
		IOException failure = new IOException("failed");
		List<Future<String>> futures = List.of(CompletableFuture.completedFuture("a"), CompletableFuture.failedFuture(failure), cancelled);
		// The successful "a" adds nothing. Both failures are attached as suppressed exceptions in
		// list order, and the first is the IOException itself rather than a wrapper around it.
		IllegalStateException e = assertThrows(IllegalStateException.class, () -> FutureUtils.getAllResults(futures));
		assertEquals(2, e.getSuppressed().length);
		assertEquals(failure, e.getSuppressed()[0]);
		assertInstanceOf(CancellationException.class, e.getSuppressed()[1]);
	}

	/** A clock the test moves forward. */
	static class ManualClock extends Clock {
		/**
		 * Tests move time forward by reassigning this field.
		 */
		Instant now = Instant.parse("2026-01-01T00:00:00Z");

		@Override
		public Instant instant() {
			return now;
		}

		@Override
		public ZoneId getZone() {
			return ZoneOffset.UTC;
		}

		@Override
		public Clock withZone(ZoneId zone) {
			// Returning this keeps every derived clock tied to the same mutable now.
			return this;
		}
	}

	@Test
	void expirableItemsLeaveADelayQueueInExpiryOrder() {
		ManualClock clock = new ManualClock();
		DelayQueue<ExpirableItem<String>> queue = new DelayQueue<>();
		queue.add(ExpirableItem.of("late", clock, Duration.ofMinutes(5)));
		queue.add(ExpirableItem.of("soon", clock, Duration.ofMinutes(1)));
		queue.add(ExpirableItem.of("middle", clock, Duration.ofMinutes(3)));
		// The items expire at +5, +1 and +3 minutes. At the start nothing is due. At +2 only
		// "soon" is due. At +12 both remaining items are due and come out in expiry order,
		// "middle" before "late", even though "late" was added first.
		assertNull(queue.poll());
		clock.now = clock.now.plus(Duration.ofMinutes(2));
		assertEquals("soon", queue.poll().getItem());
		assertNull(queue.poll());
		clock.now = clock.now.plus(Duration.ofMinutes(10));
		assertEquals("middle", queue.poll().getItem());
		assertEquals("late", queue.poll().getItem());
	}

	@Test
	void levelFilteringLogger() {
		RecordingLogger delegate = new RecordingLogger();
		// Each pass sends all four levels through a filter at that threshold. FINE passes all
		// four, INFO drops debug, WARNING keeps warning and error, SEVERE keeps only error, and
		// OFF keeps nothing.
		for (Level level : List.of(Level.FINE, Level.INFO, Level.WARNING, Level.SEVERE, Level.OFF)) {
			LevelFilteringLogger logger = new LevelFilteringLogger(delegate, level);
			logger.debug(level + " d");
			logger.info(level + " i");
			logger.warning(level + " w");
			logger.error(level + " e");
		}
		// The expected list has no "dropped" entry, so even with a threshold of ALL the debug
		// message is not passed on once the delegate reports debug as disabled.
		delegate.debugEnabled = false;
		new LevelFilteringLogger(delegate, Level.ALL).debug("dropped");
		assertEquals(List.of("debug FINE d", "info FINE i", "warning FINE w", "error FINE e",
				"info INFO i", "warning INFO w", "error INFO e", "warning WARNING w", "error WARNING e", "error SEVERE e"),
				delegate.messages);
	}
}
