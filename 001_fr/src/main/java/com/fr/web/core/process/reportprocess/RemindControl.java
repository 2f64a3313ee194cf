/*
 * Holds the email and toast reminder settings, read from a JSON string and written back by
 * toString under the same keys.
 */
package com.fr.web.core.process.reportprocess;

import com.fr.json.JSONObject;

/**
 * 提醒控制，包括邮件提醒和消息提醒的设置
 */
public class RemindControl {
	
	public static final String USE_EMAIL = "useEmail";
	public static final String EMAIL_TO = "emailTo";
	public static final String EMAIL_TITLE = "emailTitle";
	public static final String EMAIL_CONTEXT = "emailContext";
	public static final String USE_TOAST = "useToast";
	public static final String TOAST_TO = "toastTo";
	public static final String TOAST_CONTEXT = "toastContext";
	
	private boolean useEmail = false;
	private String email_to;
	private String email_title;
	private String email_context;
	
	private boolean useToast = false;
	private String toast_to;
	private String toast_context;
	
	
	/**
	 * 解析JSON
	 * @param jsonStr
	 */
	public RemindControl(String jsonStr) {
		// A null string leaves both channels off. A channel is enabled only when its flag key is
		// present and true, and only then are its details read; a parse error keeps the defaults
		// or whatever was read before it.
		if (jsonStr == null) {
			return;
		}
		try {
			JSONObject jo = new JSONObject(jsonStr);
			if (jo.has(USE_EMAIL) && jo.optBoolean(USE_EMAIL)) {
				this.useEmail = true;
				this.email_to = jo.optString(EMAIL_TO);
				this.email_title = jo.optString(EMAIL_TITLE);
				this.email_context = jo.optString(EMAIL_CONTEXT);
			}
			if (jo.has(USE_TOAST) && jo.optBoolean(USE_TOAST)) {
				this.useToast = true;
				this.toast_to = jo.optString(TOAST_TO);
				this.toast_context = jo.optString(TOAST_CONTEXT);
			}
		} catch (Exception e) {}
	}
	
	/**
	 * 按各项设置创建
	 */
	public RemindControl(boolean useEmail, String email_to ,String email_title, String email_context, boolean useToast, String toast_to, String toast_context) {
		// Values are stored as given; details are kept even when their channel is off, though
		// toString leaves them out then.
		super();
		this.useEmail = useEmail;
		this.email_to = email_to;
		this.email_title = email_title;
		this.email_context = email_context;
		this.useToast = useToast;
		this.toast_to = toast_to;
		this.toast_context = toast_context;
	}
	
	public boolean isUseEmail() {
		return useEmail;
	}
	
	public void setUseEmail(boolean useEmail) {
		this.useEmail = useEmail;
	}
	
	public String getEmail_to() {
		return email_to;
	}
	
	public void setEmail_to(String email_to) {
		this.email_to = email_to;
	}
	
	public String getEmail_title() {
		return email_title;
	}
	
	public void setEmail_title(String email_title) {
		this.email_title = email_title;
	}
	
	public String getEmail_context() {
		return email_context;
	}
	
	public void setEmail_context(String email_context) {
		this.email_context = email_context;
	}
	
	public boolean isUseToast() {
		return useToast;
	}
	
	public void setUseToast(boolean useToast) {
		this.useToast = useToast;
	}
	
	public String getToast_to() {
		return toast_to;
	}
	
	public void setToast_to(String toast_to) {
		this.toast_to = toast_to;
	}
	
	public String getToast_context() {
		return toast_context;
	}
	
	public void setToast_context(String toast_context) {
		this.toast_context = toast_context;
	}
	
	@Override
	public String toString() {
		// Flags are always written and details only for enabled channels, matching what the string
		// constructor reads, so details of a disabled channel do not survive a round trip; a put
		// failure is swallowed and the keys written so far are returned.
		JSONObject jo = new JSONObject();
		try {
			jo.put(USE_EMAIL, this.useEmail);
			if (this.useEmail) {
				jo.put(EMAIL_TO, this.email_to);
				jo.put(EMAIL_TITLE, this.email_title);
				jo.put(EMAIL_CONTEXT, this.email_context);
			}
			jo.put(USE_TOAST, this.useToast);
			if (this.useToast) {
				jo.put(TOAST_TO, this.toast_to);
				jo.put(TOAST_CONTEXT, this.toast_context);
			}
		} catch (Exception e) {}
		return jo.toString();
	}
}
