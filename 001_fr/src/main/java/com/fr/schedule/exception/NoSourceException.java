/*
 * Checked exception holding a single message and no wrapped cause.
 */
package com.fr.schedule.exception;

public class NoSourceException extends Exception {
	private static final long serialVersionUID = 1L;
	public NoSourceException(String message) {
		super(message);
	}
}
