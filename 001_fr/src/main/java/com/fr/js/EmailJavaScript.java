/*
 * Describes an email action whose recipients, copy lists, subject and body are stored as
 * attributes of an EmailJS XML node. actionJS appends this object's XML, quoted, to a script read
 * from a template file. sentMail renders each field against the calculator, inside a namespace
 * that defines mailbr as CRLF. It resolves recipient entries that are not plain addresses to
 * contact addresses and sends through the configured email manager. A blank mailTo makes both
 * actionJS and sentMail do nothing.
 */
package com.fr.js;

import com.fr.base.ConfigManager;
import com.fr.base.EmailManager;
import com.fr.base.ParameterMapNameSpace;
import com.fr.base.TemplateUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.StringUtils;
import com.fr.stable.script.NameSpace;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.MessagingException;

/**
 * 以Email发送模版用的.
 */
public class EmailJavaScript extends AbstractJavaScript {

	/**
	 * Comma-separated entries, each a literal address or a contact name; the whole value is
	 * rendered as a template at send time.
	 */
	private String mailTo;
	private String cc;
	private String bcc;
	private String title;
	private String mailText;
	private boolean showTplContent;

	/**
	 * 生成发送邮件的JS，收件人为空时返回null。
	 */
	protected String actionJS(Repository repo) {
		if (StringUtils.isBlank(mailTo)) {
			return null;
		}
		// The template text has to leave a call and an object literal open, since the code appends
		// a quoted XML string, an optional paraMap member and then closes with }).
		StringBuffer sendMail = new StringBuffer(TemplateUtils.readTemplate2String("/com/fr/js/EmailJavaScript.tpl", "GBK"));
		sendMail.append(JSONObject.quote(GeneralXMLTools.writeXMLableAsString(this)));
		// paraMap is added only when it has entries.
		if (!this.paraMap.isEmpty()) {
			sendMail.append(",paraMap:").append(new JSONObject(paraMap).toString());
		}
		sendMail.append("})");
		return sendMail.toString();
	}
	
	public String getMailTo() {
		return mailTo;
	}

	public void setMailTo(String mailTo) {
		this.mailTo = mailTo;
	}

	public String getCC() {
		return cc;
	}

	public void setCC(String cc) {
		this.cc = cc;
	}

	public String getBCC() {
		return bcc;
	}

	public void setBCC(String bcc) {
		this.bcc = bcc;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMainText() {
		return mailText;
	}

	public void setMainText(String text) {
		this.mailText = text;
	}

	public boolean isShowTplContent() {
		return showTplContent;
	}

	public void setShowTplContent(boolean showTplContent) {
		this.showTplContent = showTplContent;
	}
	
	  /**
     * 读取XML文件
     * @param reader  reader读取器
     * @see com.fr.stable.xml.XMLable#readXML(com.fr.stable.xml.XMLableReader)
     */
    public void readXML(XMLableReader reader) {
    	super.readXML(reader);
        if (reader.isChildNode()) {
            String nodeName = reader.getTagName();
            if (nodeName.equals("EmailJS")) {
                // Missing attributes read as null; getMailAddress passes null through, so that
                // list is sent as null.
                this.mailTo = reader.getAttrAsString("mailTo", null);
                this.cc = reader.getAttrAsString("cc", null);
                this.bcc = reader.getAttrAsString("bcc", null);
                this.title = reader.getAttrAsString("title", null);
                this.mailText = reader.getAttrAsString("mainText", null);
                this.showTplContent = reader.getAttrAsBoolean("showTplContent", false);
            }
        }
    }

    /**
     * 将EmailJavaScript里的元素写入到XML
     *
     * @param writer writer
     * @see com.fr.stable.xml.XMLable#writeXML(com.fr.stable.xml.XMLPrintWriter)
     */
    public void writeXML(XMLPrintWriter writer) {
    	super.writeXML(writer);
    	
    	// Attribute names here must match those read in readXML; the body is stored under
    	// mainText.
    	writer.startTAG("EmailJS")
    	      .attr("mailTo", this.mailTo)
    	      .attr("cc", this.cc)
    	      .attr("bcc", this.bcc)
    	      .attr("title", this.title)
    	      .attr("mainText", this.mailText)
    	      .attr("showTplContent", this.showTplContent)
    	      .end();
    }
    
    public void sentMail(Calculator ca, Object attach, NameSpace ns) throws MessagingException{
    	if (StringUtils.isBlank(mailTo)) {
    		return;
    	}
    	
    	EmailManager manager = ConfigManager.getInstance().getEmailManager();
    	Map contactMap = manager.getAllUsersMap();
    	
    	Map mailMap = new HashMap();
    	mailMap.put("mailbr", "\r\n");
    	NameSpace mailNameSpace = ParameterMapNameSpace.create(mailMap);
    	// ns is pushed after mailNameSpace, and both are removed in the finally so the calculator
    	// is restored even when sending throws.
    	ca.pushNameSpace(mailNameSpace);
    	ca.pushNameSpace(ns);

    	try {
    		manager.send(getMailAddress(mailTo, contactMap, ca), 
    				getMailAddress(cc, contactMap, ca), 
    				getMailAddress(bcc, contactMap, ca), 
    				manager.getFromEmailAddress(), 
    				TemplateUtils.renderTpl(ca, title), 
    				TemplateUtils.renderTpl(ca, mailText), 
    				null, 
    				attach);
    	} finally {
    		ca.removeNameSpace(ns);
    		ca.removeNameSpace(mailNameSpace);
    	}
	}
    
    private String getMailAddress(String mailAddress, Map contactMap, Calculator ca) {
    	if (mailAddress == null) {
    		return null;
    	}
    	// Example: a rendered value made of a valid address, a comma and admin keeps the address
    	// and replaces admin with the contact address found for it, or leaves admin if no contact
    	// matches.
    	String[] address = TemplateUtils.renderTpl(ca, mailAddress).split(",");
    	for (int i = 0; i < address.length; i++) {
    		if (!isMailValid(address[i])) {
    			String str = getMailAddress(contactMap, address[i]);
    			if (StringUtils.isNotEmpty(str)) {
					address[i] = str;
				}
			}
		}
    	// Entries are joined back with commas and no added spaces.
    	return StringUtils.join(",", address);
	}
    
    private String getMailAddress(Map contactMap, String address) {
		// Each contact key is reduced to the text inside its first parentheses before comparison,
		// so a key like Admin (admin) matches the entry admin; the first match in the map's
		// iteration order wins.
		Iterator iterator = contactMap.keySet().iterator();
		while (iterator.hasNext()) {
			String key = String.valueOf(iterator.next());
			String userName = getFSUserName(key);
			if (ComparatorUtils.equals(userName, address)) {
				return (String) contactMap.get(key);
			}
		}
    	
		// An empty string tells the caller to keep the entry as written.
		return "";
	}
    
    private String getFSUserName(String userName) {
		// Lookbehind and lookahead keep the parentheses out of the match; a key without
		// parentheses is compared whole.
		String regex = "(?<=\\()(.+?)(?=\\))";
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(userName);
		if (matcher.find()) {
			return matcher.group(0);
		}
		
    	return userName;
	}
    
    private boolean isMailValid(String email){
        //检查邮箱格式，后缀为一级
    	String regex1="\\w{0,}\\@\\w{0,}\\.{1}\\w{0,}";
    	//检查邮箱格式，后缀为两级，如abc@dd.co.cn
        String regex2 ="\\w{0,}\\@\\w{0,}\\.{1}\\w{0,}\\.{1}\\w{0,}";
    	
        // Both patterns must match the whole string, so an entry with a space, a hyphen or a dot
        // before the at sign fails both and is looked up as a contact name.
        return StringUtils.isNotEmpty(email) && (Pattern.matches(regex1, email) || Pattern.matches(regex2, email));
    }
}
