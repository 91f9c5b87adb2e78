package com.zentaria.dbutil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public class FutureUtils {

	private FutureUtils() {
	}

	/**
	 * Waits for all futures to complete;
	 * 
	 * @return all completed results.
	 * @throws IllegalStateException
	 *             - if not all futures completed successfully.
	 * @throws InterruptedException
	 *             - if the current thread is interrupted while waiting.
	 */
	public static <T> List<T> getAllResults(List<Future<T>> futures) throws InterruptedException {
		List<T> results = new ArrayList<>();
		List<Throwable> exceptions = new ArrayList<>();
		// Waits on every future in list order, even after a failure, so all failures are
		// collected. An interrupt propagates at once and leaves the remaining futures unchecked.
		for (Future<T> future : futures) {
			try {
				results.add(future.get());
			} catch (ExecutionException ee) {
				// The task's own exception is collected, not its ExecutionException wrapper.
				exceptions.add(ee.getCause());
			} catch (CancellationException ce) {
				exceptions.add(ce);
			}
		}
		if (!exceptions.isEmpty()) {
			IllegalStateException e = new IllegalStateException("Internal error. Not all futures completed successfully.");
			for (Throwable exception : exceptions) {
				e.addSuppressed(exception);
			}
			throw e;
		}
		return Collections.unmodifiableList(results);
	}

}
