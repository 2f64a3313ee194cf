/*
 * Runs as a browser applet that downloads a report's pages as XML from the "url" parameter, picks
 * the pages to print and sends them to the printer through PrintUtils. init does all the work. It
 * either only pings the server and stops, or it registers XML helpers and modules, deserializes
 * the pages, rebuilds the chosen ones as printables sharing one report cache, and calls print.
 * Around printing it requests the same URL rewritten to a printover command, first with
 * printvalue=false and later with printvalue=true. print reads the pages field that init fills, so
 * it does nothing until init has set it.
 */
package com.fr.print;

import com.fr.base.FRContext;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.page.BaseSinglePagePrintable;
import com.fr.page.BaseSingleReportCache;
import com.fr.page.PageXmlProvider;
import com.fr.page.PaperSettingProvider;
import com.fr.stable.bridge.StableFactory;
import com.fr.xml.ReportXMLUtils;

import java.awt.print.PrinterException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.HashMap;
import java.util.regex.Pattern;

import javax.swing.JApplet;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

public class PrintApplet extends JApplet {
    /**
     * Stays null until init reaches a page selection branch, and print does nothing while it is
     * null.
     */
    private BaseSinglePagePrintable[] pages;
    private static String OUT_OF_RANGE = "页码范围超出总页数，请重新输入";
    /**
     * Static, so once it turns true, which happens only when the isIE9 parameter equals "9.0",
     * every later init call in the same loaded class returns at once.
     */
    private static boolean initial = false;

    public PrintApplet(){

    }

    public void init() {
         if(initial) return;
         try {
             URL servletURL = null;
             URL trueServletURL = null;
             URL falseServletURL = null;
             servletURL = new URL(this.getParameter("url"));
             // With loadJVM=true the applet only sends the printvalue=true request and returns
             // before anything is downloaded, so pages stays null and nothing prints.
             boolean isJustLoadJvm = (new Boolean(this.getParameter("loadJVM"))).booleanValue();
             if (isJustLoadJvm) {
                 //先把最外层打印控制判断打开
                 trueServletURL = new URL(servletURL.toString().replaceAll("op=fr_applet&cmd=print", "op=fr_applet&cmd=printover&printvalue=true"));
                 trueServletURL.openStream().close();
                 return;
             }

             initial = this.getParameter("isIE9").equals("9.0");
             UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
             GeneralXMLTools.Object_Tokenizer = new ReportXMLUtils.ReportObjectTokenizer();
             GeneralXMLTools.Object_XML_Writer_Finder = new ReportXMLUtils.ReportObjectXMLWriterFinder();
             // Modules are started by reflection; startModule swallows any failure, so printing
             // goes on without a missing module.
             this.startModule("com.fr.page.module.PageModule");
             this.startModule("com.fr.chart.module.ChartModule");

             boolean isShowDialog = (new Boolean(this.getParameter("isShowDialog"))).booleanValue();
             boolean isSingleSheet = (new Boolean(this.getParameter("isSingleSheet"))).booleanValue();
             String index = this.getParameter("index");
             InputStream input = servletURL.openStream();
             BaseSinglePagePrintable[] allPages;
             try {
                 PageXmlProvider xmlUtils = (PageXmlProvider) StableFactory.createNewObject("PageXmlOperator");
                 allPages = xmlUtils.deXmlizable4SinglePage(input);
             } finally {
                 input.close();
             }
             BaseSingleReportCache spc = (BaseSingleReportCache) StableFactory.createNewObject("SingleReportCache");
             //再把本次打印结束判断打开
             falseServletURL = new URL(servletURL.toString().replaceAll("op=fr_applet&cmd=print", "op=fr_applet&cmd=printover&printvalue=false"));
             falseServletURL.openStream().close();

             // A range "a-b" is 1-based and inclusive: "2-4" against 5 pages gives startIndex 1,
             // endIndex 3 and three pages taken from allPages[1] to allPages[3].
             if (index != null && index.indexOf('-') != -1) {
                 Pattern pattern = Pattern.compile("-");
                 String[] strs = pattern.split(index);
                 int startIndex = Integer.parseInt(strs[0]) - 1;
                 int endIndex = Integer.parseInt(strs[1]) - 1;
                 // Both ends must fall inside the downloaded pages and the range must not run
                 // backwards; otherwise the dialog is shown and init returns, skipping the cache
                 // clear and the printvalue=true request.
                 if (startIndex <= allPages.length - 1 && endIndex <= allPages.length - 1) {
                     if (startIndex >= 0 && endIndex >= startIndex) {
                         PaperSettingProvider ps;
                         int pageLength = endIndex - startIndex + 1;
                         pages = new BaseSinglePagePrintable[pageLength];
                         for (int j = 0; j < pages.length; j++) {
                             ps = allPages[startIndex + j].getPaperSetting();
                             HashMap pageClass = new HashMap();
                             pageClass.put("2", PaperSettingProvider.class);
                             pageClass.put("4", BaseSingleReportCache.class);
                             // The map keys "2" and "4" line up with the positions of ps and spc
                             // in the argument array; every page in the range gets the same
                             // startIndex and the range length as its count.
                             pages[j] = (BaseSinglePagePrintable) StableFactory.createNewObject("SinglePagePrintable", new Object[]{Integer.valueOf(String.valueOf(pages.length)), servletURL, ps, Integer.valueOf(String.valueOf(startIndex)), spc}, pageClass);
                         }
                     } else {
                         JOptionPane.showMessageDialog(null, OUT_OF_RANGE);
                         return;
                     }
                 } else {
                     JOptionPane.showMessageDialog(null, OUT_OF_RANGE);
                     return;
                 }
             } else {
                 // isInteger accepts only positive numbers without leading zeros, so startIndex is
                 // at least 0 and only the upper bound needs checking: "3" gives startIndex 2 and
                 // is rejected when fewer than three pages exist.
                 if (this.isInteger(index)) {
                     PaperSettingProvider ps;
                     int startIndex = Integer.parseInt(index) - 1;
                     if (startIndex > allPages.length - 1) {
                         JOptionPane.showMessageDialog(null, OUT_OF_RANGE);
                         return;
                     }
                     pages = new BaseSinglePagePrintable[1];
                     for (int j = 0; j < pages.length; j++) {
                         ps = allPages[startIndex + j].getPaperSetting();
                         HashMap pageClass = new HashMap();
                         pageClass.put("2", PaperSettingProvider.class);
                         pageClass.put("4", BaseSingleReportCache.class);
                         pages[j] = (BaseSinglePagePrintable) StableFactory.createNewObject("SinglePagePrintable", new Object[]{Integer.valueOf(String.valueOf(pages.length)), servletURL, ps, Integer.valueOf(String.valueOf(startIndex)), spc}, pageClass);
                     }
                 } else {
                     // A null, "0" or non-numeric index prints every page; pages is the allPages
                     // array itself, whose entries are replaced in place, and here spc sits at
                     // argument position 3, matching the "3" key.
                     pages = allPages;
                     PaperSettingProvider ps;
                     for (int i = 0; i < pages.length; i++) {
                         ps = pages[i].getPaperSetting();
                         HashMap pageClass = new HashMap();
                         pageClass.put("2", PaperSettingProvider.class);
                         pageClass.put("3", BaseSingleReportCache.class);
                         pages[i] = (BaseSinglePagePrintable) StableFactory.createNewObject("SinglePagePrintable", new Object[]{Integer.valueOf(String.valueOf(pages.length)), servletURL, ps, spc}, pageClass);
                     }
                 }
             }

             if (pages.length > 0) {
                 if (isSingleSheet) {// 打印在同一张sheet中
                     for (int i = 0; i < pages.length; i++) {
                         if (i != 0) {
                             //除第一个外其余的页都不再打印字页眉页脚
                             pages[i].setReadreportsettings(false);
                         }
                     }
                 }
             }
             // The cache clear and the final printvalue=true request run only after print returns;
             // an exception anywhere above jumps to the catch and skips both.
             print(isShowDialog);
             spc.clearReportPageCache();
             //在所有之后再把打印结束判断打开
             trueServletURL = new URL(servletURL.toString().replaceAll("op=fr_applet&cmd=print", "op=fr_applet&cmd=printover&printvalue=true"));
             trueServletURL.openStream().close();
         } catch (Exception e) {
             // Failures such as an index too large for int or a range without a second number end
             // up here, logged and shown in a dialog.
             FRContext.getLogger().error(e.getMessage(), e);
             JOptionPane.showMessageDialog(null, " e=" + e.getMessage());
         }
     }

     /**
      * Loads the class, creates it through its no-argument constructor and calls its public
      * no-argument init method; every exception is swallowed.
      */
     private void startModule(String moduleName) {
        try {
            final Class c = Class.forName(moduleName);
            final Method m = c.getMethod("init", null);
            m.invoke(c.newInstance());
        } catch (Exception e) {

        }
    }

    /**
     * Matches a whole run of digits starting with 1-9: "12" passes, while "0", "012", "-1" and
     * null fail.
     */
    public boolean isInteger(String value) {
         if (value == null) return false;
         Pattern p = Pattern.compile("^[1-9]\\d*$");
         return p.matcher(value).matches();
     }

    /**
     * Wraps the selected pages in one SinglePageSet and prints them with or without the print
     * dialog; printer errors are logged and shown rather than thrown.
     */
    public void print(boolean isShowDialog){
        if (pages != null){
            try {
                PrintUtils.print(new SinglePageSet(pages), isShowDialog);
            } catch (PrinterException e) {
                FRContext.getLogger().error(e.getMessage(), e);
                JOptionPane.showMessageDialog(null, e.getMessage());
            }catch (SecurityException se) {//拦截此处，允许用户点击取消按钮
                // Only a SecurityException whose message is exactly "checkPrintJobAccess" is
                // treated as a cancel and written to standard output; any other is rethrown to the
                // caller.
                if ("checkPrintJobAccess".equals(se.getMessage())) {
                    System.out.println("User cancel.");
                } else {
                    throw se;
                }
            }
        }
    }
}
