package com.zentaria.dbutil;

import com.zentaria.dbutil.services.DbLogger;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public class ExecutorFactory {

	private ExecutorFactory() {
	}

	public static ExecutorService newFixedThreadPool(String prefix, boolean daemon, int nThreads) {
		// The queue is unbounded, so tasks are never rejected for capacity and the pool never
		// grows past nThreads. Threads idle for 60 seconds exit and are recreated on demand.
		ThreadPoolExecutor executor = new ThreadPoolExecutor(nThreads, nThreads, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), namedThreadFactory(prefix, daemon));
		// Idle core threads are stopped after the keep-alive time as well.
		executor.allowCoreThreadTimeOut(true);
		return executor;
	}

	/**
	 * @see Executors#newCachedThreadPool
	 */
	public static ExecutorService newCachedThreadPool(String prefix, boolean daemon) {
		return Executors.newCachedThreadPool(namedThreadFactory(prefix, daemon));
	}

	/**
	 * @see Executors#newSingleThreadExecutor()
	 */
	public static ExecutorService newSingleThreadExecutor(String prefix, boolean daemon) {
		return Executors.newSingleThreadExecutor(namedThreadFactory(prefix, daemon));
	}

	/**
	 * @see Executors#newSingleThreadScheduledExecutor()
	 */
	public static ScheduledExecutorService newSingleThreadScheduledExecutor(String prefix, boolean daemon) {
		return Executors.newSingleThreadScheduledExecutor(namedThreadFactory(prefix, daemon));
	}

	/**
	 * @see Executors#newScheduledThreadPool(int)
	 */
	public static ScheduledExecutorService newScheduledThreadPool(String prefix, boolean daemon, int nThreads) {
		return Executors.newScheduledThreadPool(nThreads, namedThreadFactory(prefix, daemon));
	}

	/**
	 * Instructs the shutdown of the passed executor and then await it to complete.
	 *
	 * @see {@link ExecutorService#shutdownNow()}, {@link ExecutorService#awaitTermination(long, TimeUnit)}
	 *
	 * @param logger
	 *          - receives a warning if the executor does not stop in time.
	 * @param executor
	 *          to be shut down
	 * @param timeOut
	 *          - the maximum time to wait.
	 * @param unit
	 *          - timeOut time unit.
	 */
	public static void shutdownAndAwait(DbLogger logger, ExecutorService executor, int timeOut, TimeUnit unit) {
		// shutdownNow interrupts running tasks and drops queued ones without returning them to the
		// caller.
		executor.shutdownNow();
		try {
			boolean terminated = executor.awaitTermination(timeOut, unit);
			if (!terminated) {
				// toSeconds truncates, so a 500 ms timeout is reported as 0 seconds.
				logger.warning("Failed to stop thread within " + unit.toSeconds(timeOut) + " seconds.");
			}
		} catch (InterruptedException e) {
			// Restore the interrupted status
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * The Callable always yields null. Exceptions from run() pass through unchanged.
	 */
	public static Callable<Void> toCallable(Runnable runnable) {
		return () -> {
			runnable.run();
			return null;
		};
	}

	/**
	 * Thread factory capable of setting names for threads.
	 */
	private static ThreadFactory namedThreadFactory(String prefix, boolean isDaemon) {
		return new ThreadFactory() {
			// Each factory has its own counter, so threads of one executor are named prefix-0,
			// prefix-1 and so on.
			private final AtomicLong threadNumber = new AtomicLong(0);

			@Override
			public Thread newThread(Runnable runnable) {
				// Name and daemon flag are set on the default factory's thread after it is
				// created.
				ThreadFactory threadFactory = Executors.defaultThreadFactory();
				Thread thread = threadFactory.newThread(runnable);
				thread.setName(prefix + "-" + threadNumber.getAndIncrement());
				thread.setDaemon(isDaemon);
				return thread;
			}
		};
	}
}
