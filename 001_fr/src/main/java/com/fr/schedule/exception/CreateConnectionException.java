/*
 * Checked exception that carries only a message, with no cause.
 */
package com.fr.schedule.exception;

public class CreateConnectionException extends Exception {
	private static final long serialVersionUID = 1L;
	
	public CreateConnectionException(String msg) {
		super(msg);
	}
}
