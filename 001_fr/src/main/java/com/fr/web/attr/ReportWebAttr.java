/*
 * Holds a report's web settings: title, server printer, page, view and write content, background,
 * imported CSS and JS URLs, and a cache validity time. These settings are read from and written to
 * XML. readXML handles one child node of the ReportWebAttr element per call and fills fields
 * according to the tag name. writeXML emits the data back inside a ReportWebAttr tag and skips
 * values that are null, blank, a white background or zero. clone copies the nested objects and
 * gives the copy its own import lists.
 */
package com.fr.web.attr;

import com.fr.base.BaseXMLUtils;
import com.fr.base.background.ColorBackground;
import com.fr.general.Background;
import com.fr.report.web.Printer;
import com.fr.report.web.ToolBarManager;
import com.fr.report.web.WebPage;
import com.fr.report.web.WebView;
import com.fr.report.web.WebWrite;
import com.fr.stable.ColumnRow;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.xml.SynchronizedFrozenColumnRow;

import java.awt.Color;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 描述Web报表信息.
 */
public class ReportWebAttr implements XMLWriter, XMLReadable, Cloneable, Serializable {

    private String title = null;
    private Printer printer; // 服务器打印属性.
    private WebPage page = null;
    private WebWrite write = null;
    private WebView view = null;
    /**
     * Created lazily on the first add. While it is null, the count reads 0 and lookups return
     * null.
     */
    private List jsImportList = null; // JSImport标签属性.
    private List cssImportList = null; //  CSSImport标签属性.
    private Background background = null; // 报表背景.
    /**
     * Zero means no cache time, and writeXML leaves the tag out in that case.
     */
    private long cacheValidateTime = 0; //缓存有效时间，默认为0.

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCacheValidateTime(long cacheValidateTime) {
        this.cacheValidateTime = cacheValidateTime;
    }

    public long getCacheValidateTime() {
        return this.cacheValidateTime;
    }

    /**
     * 返回Web内容.
     */
    public WebPage getWebPage() {
        return page;
    }

    /**
     * 设置Web内容.
     */
    public void setWebPage(WebPage page) {
        this.page = page;
    }

    /**
     * 返回Web展现内容.
     */
    public WebView getWebView() {
        return view;
    }

    /**
     * 设置Web展现内容.
     */
    public void setWebView(WebView view) {
        this.view = view;
    }

    /**
     * 返回Web填报内容.
     */
    public WebWrite getWebWrite() {
        return write;
    }

    /**
     * 设置Web填报内容.
     */
    public void setWebWrite(WebWrite form) {
        this.write = form;
    }

    public Printer getPrinter() {
        return printer;
    }

    public void setPrinter(Printer printer) {
        this.printer = printer;
    }

    public Background getBackground() {
        return background;
    }

    public void setBackground(Background background) {
        this.background = background;
    }

    /**
     * 返回引入的JS数量.
     * @return 引入的JS数量
     */
    public int getJSImportCount() {
        return jsImportList == null ? 0 : jsImportList.size();
    }

    /**
     * 返回index索引处的引入的JS网址.
     * @param index 索引
     * @return 网址
     */
    public String getJSImport(int index) {
        // Returns null when nothing has been imported yet. An index outside an existing list
        // throws from the list itself.
        return jsImportList == null ? null : (String) jsImportList.get(index);
    }

    /**
     * 清空所有JS数据
     */
    public void clearJSImportList() {
        if (this.jsImportList != null) {
            // Empties the list but keeps the object, so the count drops to 0 and later adds reuse
            // the list.
            this.jsImportList.clear();
        }
    }

    /**
     * 添加引入的JS网址.
     * @param js 网址
     */
    public void addJSImport(String js) {
        if (jsImportList == null) {
            jsImportList = new ArrayList();
        }
        jsImportList.add(js);
    }

    /**
     * 返回引入的CSS数量.
     * @return 引入的CSS数量
     */
    public int getCSSImportCount() {
        return cssImportList == null ? 0 : cssImportList.size();
    }

    /**
     * 返回index索引处引入的CSS网址.
     * @param index 索引
     * @return 网址
     */
    public String getCSSImport(int index) {
        return cssImportList == null ? null : (String) cssImportList.get(index);
    }

    /**
     * 清空所有CSS数据
     */
    public void clearCSSImportList() {
        if (this.cssImportList != null) {
            this.cssImportList.clear();
        }
    }

    /**
     * 添加引入的引入的CSS网址.
     * @param css 网址
     */
    public void addCSSImport(String css) {
        if (cssImportList == null) {
            cssImportList = new ArrayList();
        }
        cssImportList.add(css);
    }

    /**
     * 读取Web报表信息.
     * @param reader XML格式读取器
     */
    public void readXML(XMLableReader reader) {
        // Only child nodes are handled, and any other call leaves the object unchanged.
        if (reader.isChildNode()) {
            String nodeName = reader.getTagName();
            String tmpVal;

            if (nodeName.equals("Title")) {
                // A blank or missing title leaves the earlier title in place.
                if (StringUtils.isNotBlank((tmpVal = reader.getElementValue()))) {
                    this.setTitle(tmpVal);
                }
            } else if (nodeName.equals("ServerPrinter")) {
                // Each ServerPrinter tag replaces the printer with a freshly read one.
                this.printer = new Printer();
                reader.readXMLObject(printer);
            } else if (nodeName.equals("Background")) {
                this.setBackground(BaseXMLUtils.readBackground(reader));
            } else if (nodeName.equals("CSSImport")) {
                if ((tmpVal = reader.getElementValue()) != null) {
                    this.addCSSImport(tmpVal);
                }
            } else if (nodeName.equals("WriteCSSImport")) {
                // WriteCSSImport and WidgetCSSImport go into the same list as CSSImport. writeXML
                // therefore writes all of them back under the CSSImport tag.
                if ((tmpVal = reader.getElementValue()) != null) {
                    this.addCSSImport(tmpVal);
                }
            } else if (nodeName.equals("WidgetCSSImport")) {
                if ((tmpVal = reader.getElementValue()) != null) {
                    this.addCSSImport(tmpVal);
                }
            } else if (nodeName.equals("JSImport")) {
                if ((tmpVal = reader.getElementValue()) != null) {
                    this.addJSImport(tmpVal);
                }
            } else if (nodeName.equals("WebPageContent")) {
                // Each WebPageContent tag replaces the page, which also drops any toolbar that an
                // earlier ToolbarManager tag set.
                page = new WebPage();
                reader.readXMLObject(page);
            } else if (nodeName.equals("WebViewContent")) {
                view = new WebView();
                reader.readXMLObject(view);
            } else if (nodeName.equals("WebWriteContent")) {
                write = new WebWrite();
                reader.readXMLObject(write);
            }  else if ("CacheValidateTime".equals(nodeName)){ //判断是否有缓存设置.
                String value = reader.getElementValue();
                // A missing value gives 0. Text that is not a number makes Long.parseLong throw
                // NumberFormatException.
                this.setCacheValidateTime(value == null ? 0 : Long.parseLong(value));
            } else if (nodeName.equals("ToolbarManager")){
                // A ToolbarManager tag becomes the page's only toolbar manager, and a page is
                // created if none has been read yet. Order matters: if WebPageContent follows, it
                // replaces this page.
                ToolBarManager toolBar = new ToolBarManager();
                reader.readXMLObject(toolBar);
                if (page == null){
                    page = new WebPage();
                }
                page.setToolBarManagers(new ToolBarManager[]{toolBar});
            } else if (nodeName.equals("FrozenColumnRow")){
                // 读取冻结行列数据, 属性名两种大小写写法均可.
                if (((tmpVal = reader.getAttrAsString("FrozenColumnRow", null)) != null) || ((tmpVal = reader.getAttrAsString("frozenColumnRow", null)) != null)) {
                    ColumnRow frozenColumnRow = ColumnRow.valueOf(tmpVal);
                    // A write object is created if missing. The parsed column-row value itself
                    // goes to SynchronizedFrozenColumnRow, not into write.
                    if (write == null) {
                        write = new WebWrite();
                    }
                    SynchronizedFrozenColumnRow.putSynchronizedFrozenColumnRow(frozenColumnRow);
                }
            }
        }
    }

    /**
     * 将ReportWebAttr相关数据用XML形式进行输出.
     * @param writer XML输出对象
     */
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("ReportWebAttr");
        if (StringUtils.isNotBlank(this.getTitle())) {
            writer.startTAG("Title").textNode(this.getTitle()).end();
        }

        if (printer != null) {
            // The printer writes its own tag, while page, view and write are wrapped here in their
            // content tags to match readXML.
            printer.writeXML(writer);
        }

        if (page != null) {
            writer.startTAG("WebPageContent");
            page.writeXML(writer);
            writer.end();
        }

        if (view != null) {
            writer.startTAG("WebViewContent");
            view.writeXML(writer);
            writer.end();
        }

        if (write != null) {
            writer.startTAG("WebWriteContent");
            write.writeXML(writer);
            writer.end();
        }

        Background background = this.getBackground();
        // The background is left out when it is null or equals a white color background. Reading
        // the XML back then leaves background null.
        if (!ColorBackground.getInstance(Color.white).equals(background) && background != null) {
            BaseXMLUtils.writeBackground(writer, background);
        }

        int len = this.getCSSImportCount();
        for (int i = 0; i < len; i++) {
            // Every CSS entry is written as CSSImport, whatever tag it was read from.
            writer.startTAG("CSSImport").textNode(this.getCSSImport(i)).end();
        }


        len = this.getJSImportCount();
        for (int i = 0; i < len; i++) {
            writer.startTAG("JSImport").textNode(this.getJSImport(i)).end();
        }

        if (cacheValidateTime != 0) {
             // Since readXML treats a missing tag as 0, leaving out zero still round-trips.
             writer.startTAG("CacheValidateTime").textNode(String.valueOf(cacheValidateTime)).end();
        }

        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        // super.clone shares every reference. The steps below replace the mutable parts, while
        // title stays shared as an immutable String.
        ReportWebAttr cloned = (ReportWebAttr) super.clone();
        //clone背景
        if (this.background != null) {
            cloned.background = (Background) this.background.clone();
        }
        //clone printer
        if (this.printer != null) {
            cloned.printer = (Printer) this.printer.clone();
        }
        //clone webPage
        if (page != null) {
            cloned.page = (WebPage) page.clone();
        }
        //clone webView
        if (view != null) {
            cloned.view = (WebView) view.clone();
        }
        //clone webWrite
        if (write != null) {
            cloned.write = (WebWrite) write.clone();
        }
        //clone引入css
        if (this.cssImportList != null) {
            // The copy gets its own list holding the same string elements, so adding to or
            // clearing one object's list does not affect the other.
            cloned.cssImportList = new ArrayList();
            cloned.cssImportList.addAll(this.cssImportList);
        }
        //clone引入JS
        if (this.jsImportList != null) {
            cloned.jsImportList = new ArrayList();
            cloned.jsImportList.addAll(this.jsImportList);
        }

        return cloned;
    }
}
