/*
 * Checked exception that wraps the cause of a failed scheduled FTP upload.
 */
package com.fr.schedule.output;

/**
 * 定时调度上传FTP失败. 任务按重发次数重新上传.
 */
public class FTPException extends Exception {
	private static final long serialVersionUID = 1L;

	public FTPException(Throwable cause) {
		super(cause);
	}
}
