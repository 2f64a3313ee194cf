/*
 * Produces the client call that opens an external URL by GET with the link's parameters, and saves
 * those settings as XML. The URL is template-rendered and encoded, and the parameters go into a
 * JSON object, CJK-encoded unless useCJK is off. Extended parameters are added when enabled.
 * Settings are written to XML only when they differ from the field defaults, so readXML keeps
 * those defaults when a tag is absent.
 */
package com.fr.js;

import com.fr.base.FRContext;
import com.fr.base.Parameter;
import com.fr.base.TemplateUtils;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONObject;
import com.fr.stable.CodeUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * Hyperlink jumping to a URL.
 */
public class WebHyperlink extends Hyperlink {

    private String url = "";

    /**
     * When true, parameter names and values, and the extended parameters, are CJK-encoded before
     * going into the JSON; the URL itself is CJK-encoded either way.
     */
    private boolean useCJK = true;

    private boolean extendParameters = false;

    public WebHyperlink() {
    }

    public WebHyperlink(String url) {
        this(url, "");
    }

    public WebHyperlink(String url, String targetFrame) {
        setURL(url);
        setTargetFrame(targetFrame);
    }

    public String getURL() {
        return this.url;
    }

    public void setURL(String url) {
        this.url = url;
    }

    public boolean isUseCJK() {
        return useCJK;
    }

    public void setUseCJK(boolean useCJK) {
        this.useCJK = useCJK;
    }

    public void setExtendParameters(boolean extendParameters) {
        this.extendParameters = extendParameters;
    }

    public boolean isExtendParameters() {
        return this.extendParameters;
    }

    /**
     * Errors while building the call, such as a parameter that is not a Parameter, are logged and
     * produce an empty string.
     */
    public String actionJS(Repository repo) {
        try {
            return createWebPath(repo);
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
            return "";
        }
    }

    /**
     * Output shape: FR.doHyperlinkByGet("encoded URL", {"name":"value"}, "target", "features").
     */
    private String createWebPath(Repository repo) throws Exception {
        StringBuffer webLink = new StringBuffer();
        webLink.append("FR.doHyperlinkByGet");
        webLink.append("(\"");
        webLink.append(createPrefixURL(repo));
        webLink.append("\", ");
        webLink.append(createParaPath(repo));
        webLink.append(", \"");
        webLink.append(this.getTargetFrame());
        webLink.append("\", \"");
        webLink.append(this.features4NewWindow());
        webLink.append("\")");

        return webLink.toString();
    }

    /**
     * Template variables in the URL are rendered first, then the text is CJK-encoded and finally
     * URI-component encoded; repo is not used.
     */
    public String createPrefixURL(Repository repo) throws Exception {
        String url = TemplateUtils.render(this.getURL());
        return CodeUtils.encodeURIComponent(CodeUtils.cjkEncode(url));
    }

    private JSONObject createParaPath(Repository repo) throws Exception {
        JSONObject jo = new JSONObject();
        for (int i = 0; i < this.parameters.length; i++) {
            Parameter reportletParameter = (Parameter) this.parameters[i];
            Object value = reportletParameter.getValue();
            // Parameters with a null value are left out of the JSON entirely.
            if (value != null) {
                jo.put(useCJK ? CodeUtils.cjkEncode(reportletParameter.getName())
                        : reportletParameter.getName(),
                        useCJK ? CodeUtils.cjkEncode(reportletParameter.valueToString())
                                : reportletParameter.valueToString());
            }
        }

        if (this.isExtendParameters()) {
            // Extended parameters are added after the link's own parameters and follow the same
            // useCJK setting.
            putExtendParameters(repo, jo, useCJK);
        }

        return jo;
    }

    /**
     * 读取模板配置
     *
     * @param reader 模板配置文件
     */
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        String tmpVal;
        if (reader.isChildNode()) {
            String nodeName = reader.getTagName();
            if (nodeName.equals("URL")) {
                tmpVal = null;
                // A blank URL, CJK or extendParameters text leaves the current value unchanged;
                // Boolean.valueOf treats anything but true, ignoring case, as false.
                if (StringUtils.isNotBlank(tmpVal = reader.getElementValue())) {
                    setURL(tmpVal);
                }
            } else if (nodeName.equals("CJK")) {
                tmpVal = null;
                if (StringUtils.isNotBlank(tmpVal = reader.getElementValue())) {
                    setUseCJK(Boolean.valueOf(tmpVal));
                }
            } else if (nodeName.equals("extendParameters")) {
                tmpVal = null;
                if (StringUtils.isNotBlank(tmpVal = reader.getElementValue())) {
                    setExtendParameters(Boolean.valueOf(tmpVal));
                }

            }
        }
    }

    /**
     * 输出到XML
     *
     * @param writer 输出流
     */
    public void writeXML(XMLPrintWriter writer) {
        // The wrapper element names the concrete class so JavaScriptXMLUtils can dispatch back to
        // WebHyperlink; the final end closes it.
        writer.startTAG("JavaScript").attr("class", this.getClass().getName());

        super.writeXML(writer);
        writer.startTAG("URL").textNode(getURL()).end();
        // CJK is written only when false and extendParameters only when true, that is, only when
        // they differ from the field defaults.
        if (!isUseCJK()) {
            writer.startTAG("CJK").textNode(String.valueOf(isUseCJK())).end();
        }
        if (isExtendParameters()) {
            writer.startTAG("extendParameters").textNode(String.valueOf(isExtendParameters())).end();
        }
        writer.end();
    }

    /**
     * 判断两个WebHyperlink对象是否相等
     *
     * @return 相等，返回true, 否则返回false
     */
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof WebHyperlink)) {
            return false;
        }

        return super.equals(obj) && this.useCJK == ((WebHyperlink) obj).useCJK &&
                ComparatorUtils.equals(this.url, ((WebHyperlink) obj).url) &&
                this.extendParameters == ((WebHyperlink) obj).extendParameters;
    }

    /**
     * Web links always use GET, matching the fixed FR.doHyperlinkByGet call in createWebPath.
     */
    @Override
    protected boolean isPost() {
        return false; //web超链都是GET
    }
}
