/*
 * Checked exception whose only content is the message passed in.
 */
package com.fr.schedule.exception;

public class QuartzInitException extends Exception {
	private static final long serialVersionUID = 1L;
	
	public QuartzInitException(String msg) {
		super(msg);
	}
}
