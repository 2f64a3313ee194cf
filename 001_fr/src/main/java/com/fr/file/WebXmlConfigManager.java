/*
 * Rewrites web.xml so that every servlet-mapping of a servlet whose class name ends in
 * ReportServlet uses the url-pattern "/" plus the configured servlet mapping. saveServletMapping
 * parses the file into a DOM and first collects the names of those servlets. It then walks all
 * servlet-mapping elements, updates the matching url-pattern texts, and writes the file back only
 * when at least one pattern changed. child and childText look only at direct child elements.
 */
package com.fr.file;

import com.fr.base.ConfigManager;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.File;
import java.util.HashSet;
import java.util.Set;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

/**
 * 把服务器配置里的servlet映射名写进web.xml: 报表servlet(类名以ReportServlet结尾)的url-pattern改为"/"加映射名.
 */
public class WebXmlConfigManager {

    private static final String REPORT_SERVLET_SUFFIX = "ReportServlet";

    private ConfigManager configManager;
    private File webXmlFile;

    public WebXmlConfigManager(ConfigManager configManager, File webXmlFile) {
        this.configManager = configManager;
        this.webXmlFile = webXmlFile;
    }

    /**
     * 保存servlet映射. web.xml不存在或映射名为空时不做什么, 映射没有变化时不改写文件.
     *
     * @throws Exception 读写web.xml出错
     */
    public void saveServletMapping() throws Exception {
        String mapping = configManager.getServletMapping();
        // Nothing is done when web.xml is missing or is not a regular file, or when the mapping is
        // null or only whitespace.
        if (webXmlFile == null || !webXmlFile.isFile() || mapping == null || mapping.trim().length() == 0) {
            return;
        }
        // Example: a mapping of " ReportServer " gives the pattern "/ReportServer".
        String pattern = "/" + mapping.trim();
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // This feature makes the parser reject any document with a DOCTYPE declaration, so a
        // web.xml that has one makes this method throw.
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        DocumentBuilder builder = factory.newDocumentBuilder();
        Document doc = builder.parse(webXmlFile);

        Set servletNames = new HashSet();
        NodeList servlets = doc.getElementsByTagName("servlet");
        for (int i = 0; i < servlets.getLength(); i++) {
            Element servlet = (Element) servlets.item(i);
            String className = childText(servlet, "servlet-class");
            // Only the servlet-class suffix matters: "a.b.MyReportServlet" matches,
            // "a.b.ReportServletX" does not.
            if (className != null && className.endsWith(REPORT_SERVLET_SUFFIX)) {
                servletNames.add(childText(servlet, "servlet-name"));
            }
        }

        boolean changed = false;
        NodeList mappings = doc.getElementsByTagName("servlet-mapping");
        for (int i = 0; i < mappings.getLength(); i++) {
            Element m = (Element) mappings.item(i);
            if (!servletNames.contains(childText(m, "servlet-name"))) {
                continue;
            }
            Element urlPattern = child(m, "url-pattern");
            // The comparison uses the trimmed text, so "/ReportServer " already counts as up to
            // date; a mapping without a url-pattern child is left alone.
            if (urlPattern != null && !pattern.equals(urlPattern.getTextContent().trim())) {
                urlPattern.setTextContent(pattern);
                changed = true;
            }
        }
        // Skipping the write when nothing changed leaves the file untouched.
        if (!changed) {
            return;
        }
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
        // Writes over the same file that was parsed, in UTF-8.
        transformer.transform(new DOMSource(doc), new StreamResult(webXmlFile));
    }

    /**
     * Returns the first direct child element with the tag, or null; deeper descendants are not
     * searched.
     */
    private static Element child(Element parent, String tagName) {
        NodeList children = parent.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node n = children.item(i);
            if (n instanceof Element && tagName.equals(((Element) n).getTagName())) {
                return (Element) n;
            }
        }
        return null;
    }

    private static String childText(Element parent, String tagName) {
        Element e = child(parent, tagName);
        return e == null ? null : e.getTextContent().trim();
    }
}
