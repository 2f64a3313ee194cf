/*
 * Holds constants shared by remote design commands: reply strings written to the client and time
 * values in milliseconds.
 */
package com.fr.web.core.service;

public class RemoteDeziConstants {

	/**
	 * 30000 ms is 30 seconds, and the timeout of 120000 ms equals four of these delays.
	 */
	public static final long HEARTBEAT_DELAY = 30000;
	public static final long TIMEOUT_MILLISECONDS = 120000;
	
	public static final String INVALID_USER = "invalid user.";
	/**
	 * RemoteDesignUtils writes this as the whole response body when another user holds the file's
	 * lock.
	 */
	public static final String FILE_LOCKED = "file is locked by others.";
	public static final String RUNTIME_ERROR_PREFIX = "___FR_RUNTIME_ERROR_PREFIX___";
	public static final String NO_SUCH_RESOURCE = "No_such_resource";
	
	public static final String PREFXI = "design_prefix";
	public static final String TEMPLATE_PATH = "report_path";
}
