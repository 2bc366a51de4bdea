package com.elrivio.ckpushapi.common;

/**
 * Measures the time since it was made or last restarted.
 */
public class AppTimer {
	private long mStart;

	public AppTimer() {
		startTimer();
	}

	public void startTimer() {
		mStart = System.currentTimeMillis();
	}

	/** Milliseconds since the start. */
	public long getTerm() {
		return System.currentTimeMillis() - mStart;
	}

	/** The term as text for logs, e.g. ":12ms". */
	public String getTermMS(String prefix) {
		return prefix + getTerm() + "ms";
	}
}
