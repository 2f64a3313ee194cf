/*
 * Prints a multi-page report one page at a time. For each page it requests that page's XML from a
 * server URL, parses it into a report page and hands the actual printing to that page. A cache
 * object remembers the last fetched page and its index, so repeated print calls for the same index
 * reuse it instead of fetching it again. When per-page settings are turned off and a first
 * settings page is cached, the server is asked to omit settings and the first page's settings are
 * copied onto the new page.
 */
package com.fr.page;

import com.fr.base.FRContext;

import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

/**单报表模板的打印.
 * 
 */
public class SinglePagePrintable implements Printable,PaperSettingGetter,BaseSinglePagePrintable {
	//解析使用的标记
	public static final String XML_TAG = "REPORTPAGE";

	/**
	 * 报表总页数
	 */
	private int totalPageNumber;
	//报表url
	private URL servletURL;
	//记录纸张的属性
	private PaperSettingProvider paperSetting;
    //当前报表页号
    private int currentPageNumber;
    /**
     * Offset added to the printing system's page index to get the server page index; it is 0
     * unless given to the constructor.
     */
    private int startIndex;
    private int endIndex;
    
	//暂时存放report-page的地方
	private BaseSingleReportCache spc;
	
	//此参数为是否从每一次请求的打印页中读取报表settings值,如果选中true为从每一页中读取,否则false为单个跳页值中读取
	private boolean readreportsettings = true;
	
	/**
	 * 构造函数
	 * @param paperSettings 纸张属性
	 */
	public SinglePagePrintable(PaperSettingProvider paperSettings){
		this.paperSetting = paperSettings;
	}
	
	/**
	 * 构造函数
	 * @param pagenum 报表总页数
	 * @param servletURL 报表url
	 * @param paperSetting 纸张属性
	 * @param spc 传递ReportPage的地方
	 */
	public SinglePagePrintable(int pagenum, URL servletURL, PaperSettingProvider paperSetting, BaseSingleReportCache spc){
		this.totalPageNumber = pagenum;
		this.servletURL = servletURL;
		this.paperSetting = paperSetting;
		this.spc = spc;
	}

    /**
     * 构造函数
     * @param pagenum 报表总页数
     * @param servletURL 报表url
     * @param paperSetting 纸张属性
     * @param startIndex 起始页号
     * @param spc 传递ReportPage的地方
     */
    public SinglePagePrintable(int pagenum, URL servletURL, PaperSettingProvider paperSetting, int startIndex, BaseSingleReportCache spc){
	    this(pagenum, servletURL, paperSetting,spc);
        this.startIndex = startIndex;
    }

	/**
	 * When false and the cache already holds a first settings page, later fetched pages take their
	 * settings from that page instead of from the response.
	 */
	public void setReadreportsettings(boolean readreportsettings) {
		this.readreportsettings = readreportsettings;
	}

	/**
	 * getPaperSetting.
	 * 
	 * @return the PaperSetting.
	 */
	public PaperSettingProvider getPaperSetting() {
		return paperSetting;
	}

	/**
	 * 打印接口
	 * @param g Graphics
	 * @param pf PageFormat
	 * @param pageIndex int
	 * @return
	 * @throws PrinterException
	 */
	public int print(Graphics g, PageFormat pf, int pageIndex)
			throws PrinterException {
		System.out.println("当前处理中的页码为："+(pageIndex+1));
        ReportPageProvider page = null ;
        // Example: startIndex 10 turns the printing system's page 0 into server page 10.
        if(startIndex>=0){
          pageIndex += startIndex;
        }
		// Fetches only when the requested index differs from the one last cached; otherwise the
		// cached page is printed again.
		if(spc.getOldIndex() != pageIndex) {
			InputStream input = null;
			try {
                String opAndIndex = "op=fr_applet&cmd=printIndexPage&pageIndex="+pageIndex;
                // Rewrites the print command in the base URL into a single-page request for this
                // index. replaceAll treats the pattern as a regular expression, and the URL must
                // contain this exact fragment for the replacement to happen.
                String url = servletURL.toString().replaceAll("op=fr_applet&cmd=print", opAndIndex);
             //每个请求中都包含了纸张的信息
             boolean b = (!readreportsettings && spc.getFirstRSSPage() != null);
             if(b){
	             url += ("&noreadreportsettings=true");				
             } 
             URL serverURL = new URL(url);
			 input = serverURL.openStream();
			 StringBuffer sb = new StringBuffer();
			String line = null;
			// Reads the response as UTF-8 and joins the lines back with newline characters,
			// dropping the final line terminator.
			BufferedReader br = new BufferedReader(new InputStreamReader(input, "UTF-8"));
			while ((line = br.readLine()) != null) {
				if (sb.length() > 0)  sb.append('\n');
				sb.append(line);
			}
			page = (new PageXmlOperator()).deXmlizable(sb.toString());	
			
			//当前单表单可以在跨表单中提出来, 已经取过了,就不用每次都返回了
			spc.setOldReportPage(page, pageIndex);
			// Assumes both pages are XMLReportPage. With per-page settings off, the new page gets
			// the first page's parsed settings, because the server was asked not to send them.
			// With per-page settings on, each fetched page becomes the new settings source.
			if(!readreportsettings && spc.getFirstRSSPage() != null){
				((ReportPage.XMLReportPage)page).rsettings = ((ReportPage.XMLReportPage)spc.getFirstRSSPage()).rsettings;
			}else if(readreportsettings){
				spc.setFirstRSSPage(page);
			}
			input.close();
			} catch(IOException e) {
				FRContext.getLogger().error(e.getMessage(), e);
				PrinterException pe = new PrinterException(e.getMessage());
				pe.initCause(e);
				throw pe;
			} finally {
				if (input != null) {
					try {
						input.close();
					} catch (IOException ignore) {
					}
				}
			}
        } else {
        	 page = spc.getOldReportPage();

        }
		// Passes the shifted index on; ReportPage.print does not use the index.
		return  page.print(g, pf, pageIndex);
	}

}
