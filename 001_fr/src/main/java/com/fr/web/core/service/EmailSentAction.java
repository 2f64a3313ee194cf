/*
 * Sends an email described by the mailXML request parameter. The request thread resolves the
 * session and builds a calculator whose name spaces carry the request parameters and any paraMap
 * values. It also parses the XML into an EmailJavaScript and, if asked, exports the report as an
 * image. Only the sending itself runs on a new thread.
 */
package com.fr.web.core.service;

import com.fr.base.FRContext;
import com.fr.base.ParameterMapNameSpace;
import com.fr.js.EmailJavaScript;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.script.NameSpace;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.utils.WebUtils;

import java.io.File;
import java.util.Map;

import javax.mail.MessagingException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class EmailSentAction implements ActionCMD{
	
	
    public void actionCMD(HttpServletRequest req, HttpServletResponse res,
            String sessionID) throws Exception{

        String mailXML = WebUtils.getHTTPRequestParameter(req, "mailXML");
        // Without mailXML the command does nothing and writes no response.
        if(mailXML != null){
            SessionIDInfor sessionIDInfor = SessionDealWith.getSessionIDInfor(sessionID);
            if (sessionIDInfor == null) {
                ErrorHandlerHelper.getErrorHandler().error(req, res, "SessionID: \"" + sessionID + "\" time out.");
                return;
            }
            final Calculator ca =  sessionIDInfor.createSessionCalculator(req, res);
            // Read on the request thread before the worker starts, and passed to it as an
            // argument.
            final NameSpace ns = (NameSpace) Calculator.getSavedSessionNameSpace();

            final EmailJavaScript emailJS = new EmailJavaScript();
            XMLableReader.createXMLableReader(mailXML).readXMLObject(emailJS);
            ca.pushNameSpace(ParameterMapNameSpace.create(WebUtils.parameters4SessionIDInfor(req)));
            String para = WebUtils.getHTTPRequestParameter(req,"paraMap");
            // paraMap is a JSON object string such as {"region":"east"}. Its entries become one
            // more name space, pushed after the request parameters.
            if (para != null) {
				JSONObject jo = new JSONObject(para);
				Map paraMap = jo.toMap();
				NameSpace feedbackNS = ParameterMapNameSpace.create(paraMap);
				ca.pushNameSpace(feedbackNS);
            }
            
            final File TplFile = emailJS.isShowTplContent()
            	? SessionDealWith.getSessionIDInfor(sessionID).exportTemplateAsImage(req) : null;
            // The response returns before the mail is sent, and send failures are only logged,
            // never reported to the client.
            new Thread(new Runnable() {

						public void run() {
                            try {
                                emailJS.sentMail(ca, TplFile, ns);
                            } catch (MessagingException e) {
								FRContext.getLogger().error(e.getMessage(), e);
                            } catch (Exception e) {
								FRContext.getLogger().error(e.getMessage(), e);
                            }
						}
                    
            }).start();
       }
        
    }
    


    public String getCMD(){
        return "sent_email";
    }

}
