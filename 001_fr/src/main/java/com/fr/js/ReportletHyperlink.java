/*
 * Produces the client call that opens another reportlet by GET or POST with the chosen parameters,
 * and stores the link's settings as XML. When the request has an existing session with a logged-in
 * user name, actionJS also records the target path and any op parameter in a session attribute.
 * readXML and writeXML are paired so that attributes left out on write read back as false.
 */
package com.fr.js;

import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.general.privilege.NoCheckHyperLinkSessionAttribute;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import javax.servlet.http.HttpSession;

public class ReportletHyperlink extends Hyperlink {

    /**
     * Kept as given; backslashes are turned into slashes whenever it is read from or written to
     * XML.
     */
    private String reportPath = "";

    private String postMethod = "FR.doHyperlinkByPost";
    private String getMethod = "FR.doHyperlinkByGet4Reportlet";

    /**
     * When true, createParaPath adds extended parameters through putExtendParameters before the
     * link's own parameters.
     */
    private boolean extendParameters = false;

    /**
     * Sent as the __pi__ entry. The field starts true, but reading an element without showPI sets
     * it to false.
     */
    private boolean showParameterInterface = true;

    private boolean byPost = false;

    public ReportletHyperlink() {
    }

    public ReportletHyperlink(String reportlet) {
        this(reportlet, "");
    }

    public ReportletHyperlink(String reportlet, String targetFrame) {
        setReportletPath(reportlet);
        setTargetFrame(targetFrame);
    }

    public String getReportletPath() {
        return reportPath;
    }

    public void setReportletPath(String reportPath) {
        this.reportPath = reportPath;
    }

    public boolean isExtendParameters() {
        return extendParameters;
    }

    public void setExtendParameters(boolean extendParameters) {
        this.extendParameters = extendParameters;
    }
    
    public boolean isShowParameterInterface() {
    	return showParameterInterface;
    }
    
    public void setShowParameterInterface(boolean showParameterInterface) {
        this.showParameterInterface = showParameterInterface;
    }

    public boolean isByPost() {
        return byPost;
    }

    public void setByPost(boolean byPost) {
        this.byPost = byPost;
    }

    protected boolean isPost() {
        return isByPost();
    }


    /**
     * Any failure, including a null repo, is logged and gives an empty string instead of an
     * exception.
     */
    public String actionJS(Repository repo) {
        try {
            return createReportPath(repo);
        } catch (Exception e) {
            FRLogger.getLogger().error(e.getMessage(), e);
            return "";
        }
    }

    /**
     * Output shape for GET: FR.doHyperlinkByGet4Reportlet("checked-out path", {"__pi__":true,...},
     * "target", "features"); POST only swaps the function name.
     */
    private String createReportPath(Repository repo) throws Exception {
        StringBuffer reportletLink = new StringBuffer();
        if (this.byPost) {
            reportletLink.append(this.postMethod);
        } else {
            reportletLink.append(this.getMethod);
        }
        reportletLink.append("(\"");
        String reportletPath = this.getReportletPath();
        reportletLink.append(repo.checkoutObject(reportletPath, "reportlet", true));
        reportletLink.append("\", ");
        JSONObject paramJo = createParaPath(repo);
        reportletLink.append(paramJo);
        reportletLink.append(", \"");
        reportletLink.append(this.getTargetFrame());
        reportletLink.append("\", \"");
        reportletLink.append(this.features4NewWindow());
        reportletLink.append("\")");
        // The bookkeeping needs an existing session; getSession(false) does not create one, so
        // requests without a session add nothing.
        if(repo.getHttpServletReques()!=null) {
        	HttpSession session = repo.getHttpServletReques().getSession(false);
            if(session!=null) {
            	String username =(String) session.getAttribute("fr_username");
            	if(username!=null) {
            		// Locking on the session stops two concurrent requests from each creating a
            		// new attribute, where one would replace the other's entries.
            		synchronized(session) {
            			NoCheckHyperLinkSessionAttribute attribute = (NoCheckHyperLinkSessionAttribute)session.getAttribute("fr_nocheck_hyperlinkinfo");
            			if(attribute==null) {
            				session.setAttribute("fr_nocheck_hyperlinkinfo", new NoCheckHyperLinkSessionAttribute(username, reportletPath, getExtendsOP(paramJo)));
            			}else {
            				attribute.putHyperLinkInfo(username, reportletPath, getExtendsOP(paramJo));
            			}
            		}
            	}
            }
        }
        return reportletLink.toString();
    }
    
    /**
     * Returns the op entry's text when the link JSON has one, otherwise null; a lookup error also
     * yields null.
     */
    private String getExtendsOP(JSONObject paramJo) {
    	if(paramJo!=null && paramJo.has("op")) {
    		try {
				return paramJo.get("op").toString();
			} catch (JSONException e) {
			}
    	}
    	return null;
    }

    /**
     * __pi__ goes in first, then extended parameters when enabled, then this link's own parameters
     * through para2JSON; both helpers are called with false.
     */
    private JSONObject createParaPath(Repository repo) throws Exception {
        JSONObject jo = new JSONObject();
        jo.put("__pi__", showParameterInterface);

        if (this.isExtendParameters()) {
            putExtendParameters(repo, jo, false);
        }

        para2JSON(jo, false);
        return jo;
    }


    /**
     * 输出到XML
     *
     * @param writer 输出流
     */
    public void writeXML(XMLPrintWriter writer) {
        // The wrapper element carries the concrete class name so JavaScriptXMLUtils can choose the
        // reportlet branch on read; the second end closes it.
        writer.startTAG("JavaScript").attr("class", this.getClass().getName());

        super.writeXML(writer);
        writer.startTAG("ReportletName");
        // Each flag is written only when true; readXML treats a missing flag as false, so the
        // round trip keeps its value.
        if (isExtendParameters()) {
            writer.attr("extendParameters", isExtendParameters());
        }
        if (isShowParameterInterface()) {
            writer.attr("showPI", isShowParameterInterface());
        }
        if (byPost) {
            writer.attr("byPost", byPost);
        }
        String path = getReportletPath().replaceAll("\\\\", "/");
        writer.textNode(path);
        writer.end();
        writer.end();
    }

    /**
     * 读取模板配置
     *
     * @param reader 模板配置文件
     */
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        String tmpVal;
        if (reader.isChildNode() && reader.getTagName().equals("ReportletName")) {
            setExtendParameters(reader.getAttrAsBoolean("extendParameters", false));

            // A missing showPI means false, matching writeXML, which leaves it out when false.
            setShowParameterInterface(reader.getAttrAsBoolean("showPI", false));
            setByPost(reader.getAttrAsBoolean("byPost", false));
            // A blank path leaves the current path in place.
            if (StringUtils.isNotBlank(tmpVal = reader.getElementValue())) {
                tmpVal = tmpVal.replaceAll("\\\\", "/");
                setReportletPath(tmpVal);
            }
        }
    }


    /**
     * 判断两个ReportletHyperlink对象是否相等
     *
     * @return 相等，返回true, 否则返回false
     */
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof ReportletHyperlink)) {
            return false;
        }

       	return super.equals(obj) && this.extendParameters == ((ReportletHyperlink) obj).extendParameters &&
        			ComparatorUtils.equals(this.reportPath, ((ReportletHyperlink) obj).reportPath) &&
        			this.byPost == ((ReportletHyperlink) obj).byPost;
    }
}
