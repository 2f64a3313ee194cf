/*
 * Checked exception for a failed scheduled email, built from either a message or a cause.
 */
package com.fr.schedule.output;

/**
 * 定时调度发送邮件失败. 任务按重发次数重新发送附件.
 */
public class EmailException extends Exception {
	private static final long serialVersionUID = 1L;

	public EmailException(String message) {
		super(message);
	}

	public EmailException(Throwable cause) {
		super(cause);
	}
}
