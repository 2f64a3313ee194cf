/*
 * Checked exception built from a message string only, without a cause.
 */
package com.fr.schedule.exception;

public class CreateTableException extends Exception {	
	private static final long serialVersionUID = 1L;
	
	public CreateTableException(String msg) {
		super(msg);
	}
}
