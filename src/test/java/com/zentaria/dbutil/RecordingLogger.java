/*
 * A DbLogger that records each call in an ordered list as "level message", so tests can assert
 * exact sequences. The throwable argument is ignored. Tests flip the public debugEnabled field to
 * make isDebugEnabled return false.
 */
package com.zentaria.dbutil;

import java.util.ArrayList;
import java.util.List;

import com.zentaria.dbutil.services.DbLogger;

/** A caller's DbLogger for the tests: records each message with its level. */
public class RecordingLogger implements DbLogger {

	public final List<String> messages = new ArrayList<>();
	public boolean debugEnabled = true;

	@Override
	public boolean isDebugEnabled() {
		return debugEnabled;
	}

	@Override
	public void debug(String message, Throwable throwable) {
		messages.add("debug " + message);
	}

	@Override
	public void info(String message, Throwable throwable) {
		messages.add("info " + message);
	}

	@Override
	public void warning(String message, Throwable throwable) {
		messages.add("warning " + message);
	}

	@Override
	public void error(String message, Throwable throwable) {
		messages.add("error " + message);
	}
}
