/*
 * Groups static operations on process executor instances, either by id or for all of them.
 */
package com.fr.process.engine.processexecutor;

public class ProcessExecutorUtils {
	public static void activeAllInstance() {
	}

	public static void continueInstance(long id) {
	}

	public static void stopInstance(long id) {
	}
}
