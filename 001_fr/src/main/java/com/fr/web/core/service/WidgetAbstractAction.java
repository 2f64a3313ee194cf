/*
 * Base class for widget-related actions. It checks the session and the requested widget, then
 * writes whatever text the subclass produces. actionCMD requires a WidgetSessionIDInfor session
 * and a widget from inspectWidget. It resolves a NameWidget to its configured widget, and
 * continues only for a FieldEditor. Only then does it call getResponseText and write the result.
 */
package com.fr.web.core.service;

import com.fr.form.ui.FieldEditor;
import com.fr.form.ui.NameWidget;
import com.fr.form.ui.Widget;
import com.fr.form.ui.WidgetManager;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.core.WidgetSessionIDInfor;
import com.fr.web.utils.WebUtils;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * action命令对应的抽象工具类
 */
public abstract class WidgetAbstractAction implements ActionCMD {
	
	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
		//检测session
		SessionIDInfor sessionIDInfor = SessionDealWith.getSessionIDInfor(sessionID);
		// A missing session or a session of another kind ends the request here without writing
		// anything. A null session also fails instanceof.
		if (!(sessionIDInfor instanceof WidgetSessionIDInfor)) {
			return;
		}
		
		//检查控件
		Widget widget = ((WidgetSessionIDInfor)sessionIDInfor).inspectWidget(req, res);
		// A null widget ends the request without writing a response from this class.
		if (widget == null) {
			return;
		}
		
		//获取控件
		if (widget instanceof NameWidget) {
			// A NameWidget is replaced by the widget built from the configuration registered under
			// its name in WidgetManager.
			widget = WidgetManager.getInstance().getWidgetConfig(((NameWidget) widget).getName()).toWidget();
		}
		// Widgets that are not FieldEditor instances get no response from this method.
		if (!(widget instanceof FieldEditor)) {
			return;
		}
		
		// Subclasses build the full response text, and it is written out unchanged.
		String responseText = getResponseText(req, res, sessionIDInfor, widget);
		writeResponseText(res, responseText);
	}

	protected abstract String getResponseText(HttpServletRequest req, HttpServletResponse res,
			SessionIDInfor sessionIDInfor, Widget widget) throws Exception;
	
	/**
	 * Writes the text with print, so a null responseText is sent as the characters "null". The
	 * writer is then flushed and closed.
	 */
	private void writeResponseText(HttpServletResponse res, String responseText) throws IOException {
		PrintWriter writer = WebUtils.createPrintWriter(res);
		writer.print(responseText);
		writer.flush();
		writer.close();
	}
}
