/*
 * Collects log text in memory, one line per call, and counts how many exceptions were logged;
 * toString returns everything so far.
 */
package com.fendalia.allcodexk.common.logger;

public class SimpleLogger {

	private StringBuilder sb = new StringBuilder();
	private int exceptionCount = 0;

	public void log(String s) {
		sb.append(s);
		sb.append("\n");
	}

	public void log(Exception e) {
		sb.append("===========\n");
		// A null message is appended as the four letters null.
		sb.append(e.getMessage());
		sb.append("\n");
		exceptionCount++;
	}

	public int errorCount() {
		return exceptionCount;
	}

	@Override
	public String toString() {
		return sb.toString();
	}

}
