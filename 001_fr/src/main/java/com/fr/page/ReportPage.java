/*
 * Represents one laid-out page of a generated report. It is backed by its source ResultReport and
 * holds the clipped pages that make up its content. Paper size, margins and the first-page number
 * come from report settings that are fetched lazily from the source report, and headers and
 * footers are chosen by page number from that same report. Page numbers set from outside are
 * pushed into the clipped pages held at that moment, so clipped pages should be added before
 * numbering. Output goes through PagePainter, either to a 96-dpi image or to a printer. The nested
 * XML variant fills the same state from a parsed document and supplies its own settings, header
 * and footer.
 */
package com.fr.page;

import com.fr.base.FRContext;
import com.fr.base.Margin;
import com.fr.report.core.ReportHF;
import com.fr.report.core.ReportUtils;
import com.fr.report.report.ResultReport;
import com.fr.report.stable.ReportSettings;
import com.fr.stable.CoreGraphHelper;
import com.fr.stable.FCloneable;
import com.fr.stable.html.Tag;
import com.fr.stable.html.TextHtml;
import com.fr.stable.unit.UNIT;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import com.fr.xml.SynchronizedStyleList;

public class ReportPage implements PageAttributeGetter, Printable, Serializable, FCloneable, PaperSettingGetter, ReportPageProvider {

	private static final long serialVersionUID = 4854581643677224811L;

	//解析使用的标记
	public static final String XML_TAG = "REPORTPAGE";

    //对应的源report
    protected ResultReport source_report;
    //对应的RepoertSetting,先初始为空,而后如果调用到了再赋值.
    protected ReportSettingsProvider reportSettings;

    //当前页
    protected int currentPageNumber;
    //总页数
    protected int totalPageNumber;

    //当前页码
    protected int bsCurrentPageNumber = -1;
    //总页数
    protected int bsTotalPageNumber = -1;
    
    //在所有模板页中布局的位置 x,y.
    protected int x;
    protected int y;

    //分辨率
    protected int resolution = 72;

    // 当前页在全局中的裁剪页.
    protected List clippedPageList = new ArrayList(1);

    /**
     * Creates new ReportPage 
     */
    public ReportPage() {

    }

    /**
     * Creates new ReportPage
     *
     * @param source     对应的ResultReport.
     * @param totalReportPageNum 所属模板的总页数.
     * @param x          x
     * @param y          y
     * @param reportSettings  ReportSettings.
     */
    public ReportPage(ResultReport source, int totalReportPageNum, int x, int y, ReportSettings reportSettings) {
        // Delegates the shared setup first, then stores the supplied settings so that
        // getReportSettings never has to look them up from the source report.
        this(source, totalReportPageNum, x, y);
        this.reportSettings = reportSettings;
    }

    /**
     * Creates a new instance of ReportPage
     *
     * @param source     ResultReport
     * @param totalReportPageNum int
     * @param x          int
     * @param y          int
     */
    public ReportPage(ResultReport source, int totalReportPageNum, int x, int y) {

        this.source_report = source;
        this.totalPageNumber = totalReportPageNum;
        this.x = x;
        this.y = y;
    }

    /**
     * 得到裁剪页
     *
     * @return the pages
     */
    public ClippedPageProvider[] getPages() {
        // Copies the list into a ClippedPage array, so every entry added through addClippedPage
        // must actually be a ClippedPage for this copy to succeed.
        return (ClippedPage[]) clippedPageList.toArray(new ClippedPage[clippedPageList.size()]);
    }

    /**
     * 添加裁剪页
     *
     * @param currentClipped 当前裁剪页
     */
    public void addClippedPage(ClippedPageProvider currentClipped) {
        // Each added clipped page moves this page's layout origin to that clipped page's
        // coordinates, so after several additions x and y hold the position of the last one added.
        this.x = currentClipped.getXY()[0];
        this.y = currentClipped.getXY()[1];
        clippedPageList.add(currentClipped);
    }

    /**
     *
     * 取得起始xy坐标.
     * @return 返回在模板总布局中的xy坐标.
     */
    public int[] getXY() {
        // Builds a fresh array on each call, so a caller that changes it does not move this page.
        return new int[]{x, y};
    }

    /**
     * 返回报表页属性.
     *
     * @return 返回报表页属性.
     *
     */
    public ReportPageAttrProvider getReportPageAttr() {
        return source_report.getReportPageAttr();
    }

    /**
     * 返回模板纸张设定.
     *
     * @return 返回模板纸张设定.
     *
     */
    public PaperSettingProvider getPaperSetting() {
        // Goes through getReportSettings so the lazy lookup from the source report runs before the
        // paper setting is read.
        return getReportSettings().getPaperSetting();
    }

     /**
     * 默认百分之百的缩放.
     * @see com.fr.page.PageAttributeGetter#getPaperWidth()
     */
    public UNIT getPaperWidth() {
        return ReportUtils.getPaperWidth(getReportSettings().getPaperSetting());
    }

    /**
     * 返回html中的PageWidth., 在html中的宽度单位采用像素.
     * @return pagewidth of html page
     */
    public int getWebPageWidth() {
        //先统一的设定resolution的大小为96,再说.
        return getPaperWidth().toPixI(96);
    }

    /**
     * 默认百分之百的缩放.
     *
     * @return paper height.
     *
     */
    public UNIT getPaperHeight() {
        return ReportUtils.getPaperHeight(getReportSettings().getPaperSetting());
    }

    /**
     * 返回html中的PageHeight., 在html中的宽度单位采用像素.
     * @return pageheight of html page
     */
    public int getWebPageHeight() {
        // Uses the same fixed 96 pixels per inch as the web width, not the resolution field.
        return getPaperHeight().toPixI(96);
    }

    /**
     * Shared by the four margin getters: when the settings carry no paper setting, a newly
     * constructed Margin is returned instead of dereferencing the missing paper setting.
     */
    private Margin getMargin(){
    	ReportSettingsProvider rsettings = getReportSettings();
		if(rsettings.getPaperSetting() != null ){
			return rsettings.getPaperSetting().getMargin();
		}
		return new Margin();
    }
    
    /**
     *
     * 返回页顶边距.
     * @return UNIT
     */
    public UNIT getMarginTop() {
    	return getMargin().getTop();
    }

    /**
     * 返回页左边距.
     * @return UNIT
     */
    public UNIT getMarginLeft() {
    	return getMargin().getLeft();
    }

    /**
     * 返回页底边距.
     * @return UNIT
     */
    public UNIT getMarginBottom() {
    	return getMargin().getBottom();
    }

    /**
     *
     * 返回页右边距.
     * @return UNIT
     */
    public UNIT getMarginRight() {
    	return getMargin().getRight();
    }

    /**
     * 返回ReportSettings.
     * @return
     */
    public ReportSettingsProvider getReportSettings() {
        // Resolves the settings from the source report on first use and caches them in the field,
        // so later calls reuse the same object; the five-argument constructor pre-fills the field
        // and skips this lookup.
        if (reportSettings == null) {
        	reportSettings = ReportUtils.getReportSettings(source_report);
        }
        return reportSettings;
    }

    /**
     * 返回当前页眉
     * @return the Header
     */
    public ReportHFProvider getHeader() {
        // Picks the header by priority: type 1 on the first page, then type 2 on the last page,
        // then type 3 on odd pages or type 4 on even pages, each only if the source report defines
        // it, and finally the default type 0. Example: page 1 of 1 with no type-1 header tries
        // type 2, then type 3 because 1 is odd, and falls back to type 0 only if both are missing.
        ReportHFProvider res = null;

        // 首页页眉
        if (currentPageNumber == 1) {
            res = getHeader(1);// 首页页眉
        }
        if (res != null) {
            return res;
        }
        // 尾页页眉
        if (currentPageNumber == getTotalPages()) {
            res = getHeader(2);
        }
        if (res != null) {
            return res;
        }
        // 奇页页眉
        if (currentPageNumber % 2 != 0) {
            res = getHeader(3);
        }
        if (res != null) {
            return res;
        }
        // 偶页页眉
        if (currentPageNumber % 2 == 0) {
            res = getHeader(4);
        }
        if (res != null) {
            return res;
        }

        return getHeader(0);
    }

    /**
     * 返回当前页脚
     * @return the Footer
     */
    public ReportHFProvider getFooter() {
        // Same priority chain as getHeader, applied to footers: first page, last page, odd or even
        // page, then the default type 0.
        ReportHFProvider res = null;
        // 首页页脚
        if (currentPageNumber == 1) {
            res = getFooter(1);
        }
        if (res != null) {
            return res;
        }
        // 尾页页脚
        if (currentPageNumber == getTotalPages()) {
            res = getFooter(2);
        }
        if (res != null) {
            return res;
        }
        // 奇页页脚
        if (currentPageNumber % 2 != 0) {
            res = getFooter(3);
        }
        if (res != null) {
            return res;
        }
        // 偶页页脚
        if (currentPageNumber % 2 == 0) {
            res = getFooter(4);
        }
        if (res != null) {
            return res;
        }
        return getFooter(0);
    }

    /**
     * 返回页脚
     * @return the Footer with index reportPageType
     */
    public ReportHFProvider getFooter(int reportPageType) {
        return source_report.getFooter(reportPageType);
    }

    /**
     * 返回页眉
     * @return the Header with index reportPageType
     */
    public ReportHFProvider getHeader(int reportPageType) {
        return source_report.getHeader(reportPageType);
    }

    /**
     *
     * @return 此ReportPage的内容宽度
     */
    public int getContentWidth() {
        // The width is the largest right edge among the clipped pages, where each edge is that
        // page's content width plus its horizontal offset converted at 96 pixels per inch; with no
        // clipped pages the result is 0. Example: a page 500 wide at offset 0 and a page 300 wide
        // at offset 400 give 700.
        int contentWidth = 0;
        for (int i = 0; i < clippedPageList.size(); i++) {
            ClippedPage page = (ClippedPage) clippedPageList.get(i);
            int offsetX = page.getOffsetX().toPixI(96);
            contentWidth = Math.max(contentWidth, page.getContentWidth() + offsetX);
        }
        return contentWidth;
    }

    /**
     *
     * @return 此ReportPage的内容高度加上定位信息后的高度
     */
    public int getContentHeight() {
        // Vertical counterpart of getContentWidth: the largest content height plus vertical offset
        // among the clipped pages, or 0 when there are none.
        int contentHeight = 0;
        for (int i = 0; i < clippedPageList.size(); i++) {
            ClippedPage page = (ClippedPage) clippedPageList.get(i);
            int offsetY = page.getOffsetY().toPixI(96);
            contentHeight = Math.max(contentHeight, page.getContentHeight() + offsetY);
        }
        return contentHeight;
    }

    /**
     *
     * 设置当前页码.
     * @param currentPage int
     */
    public void setCurrentPageNumber(int currentPage) {
        // Pushes the number and the settings' first-page number into every clipped page held now;
        // clipped pages added later do not receive them. Reading the first-page number here also
        // triggers the lazy settings lookup.
        int len = clippedPageList.size();
        for (int i = 0; i < len; i++) {
            ClippedPage cp = (ClippedPage) clippedPageList.get(i);
            cp.setCurrentPageNumber(currentPage);
            cp.setFirstPageNumber(getReportSettings().getFirstPageNumber());
        }
        this.currentPageNumber = currentPage;
    }

    /**
     * 返回当前页码.
     *
     * @return The index of current Page.(Begin with 1).
     * 返回当前页码.
     */
    public int getCurrentPageNumber() {
        return currentPageNumber;
    }

    /**
     * 获取总页数
     * @return total page
     */
    public int getTotalPages() {
        return totalPageNumber;
    }

    /**
     * 返回首页值
     * @return the first page parameter
     */
    public int getFirstPage() {
        return getReportSettings().getFirstPageNumber();
    }

    /**
     *
     * 设置总页数
     * @param pages int
     */
    public void setTotalPages(int pages) {
        // Mirrors setCurrentPageNumber for the total: each clipped page held now gets the total
        // and the first-page number before the field is stored.
        int len = clippedPageList.size();
        for (int i = 0; i < len; i++) {
            ClippedPage cp = (ClippedPage) clippedPageList.get(i);
            cp.setTotalPageNumber(pages);
            cp.setFirstPageNumber(getReportSettings().getFirstPageNumber());
        }
        this.totalPageNumber = pages;
    }

    /**
      * 设置当前表单的当前页码
      * @param bsCurrentPageNumber
      */
     public void setBsCurrentPageNumber(int bsCurrentPageNumber) {
         this.bsCurrentPageNumber = bsCurrentPageNumber;
     }
     
     /**
      * 得到当前表单的当前页码
      * @return 返回当前页码.
      */
     public int getBsCurrentPageNumber() {
         return bsCurrentPageNumber;
     }
     
     /**
      * 设置当前表单页数
      * @param bsTotalPageNumber
      */
     public void setBsTotalPageNumber(int bsTotalPageNumber) {
         this.bsTotalPageNumber = bsTotalPageNumber;
     }
     
     /**
      * 得到当前表单总页数
      * @return
      */
     public int getBsTotalPageNumber() {
         return bsTotalPageNumber;
     }
     
	/**
     * 将报表页总页数,当前页等信息输出 for get page number.
     *
     * @param writer PrintWriter
     */
    public void writeScriptForWebPage(PrintWriter writer) {
    	// The bs values start at -1, meaning not set; only once set do they replace this page's
    	// own current and total numbers in the script. Example: bsCurrentPageNumber 3 with
    	// currentPageNumber 1 writes index 3.
    	int pageIndex = (bsCurrentPageNumber == -1 ? currentPageNumber : bsCurrentPageNumber);
    	int pagecount = (bsTotalPageNumber == -1 ? totalPageNumber : bsTotalPageNumber);
        new Tag("script").sub(new TextHtml(pageNumberBuffer(pageIndex, pagecount).toString())).writeHtml(writer);
    }

    /**
     * 将报表页总页数,当前页等信息转换成JavaScript for get page number.
     *
     * @param pageIndex
     * @param pagecount
     * @return the page number info Buffer
     */
    private StringBuffer pageNumberBuffer(int pageIndex, int pagecount) {
        StringBuffer textHtml = new StringBuffer();

        // Assigns the index and total to a temporary FR._p object obtained from _g() and then
        // deletes that temporary name, so only the values written onto the object remain.
        textHtml.append("FR._p=_g();")
                .append("FR._p.currentPageIndex=").append(pageIndex).append(";")
                .append("FR._p.reportTotalPage=").append(pagecount).append(";")
                .append("delete FR._p;");
        return textHtml;
    }

    /**
     * Convert report page to a image.
     * 
     * @return Image
     */
    public Image toImage() {
        // Defaults to print mode with web image display turned off.
        return toImage(true, false);
    }

    /**
     * Convert report page to a image.
     * 
     * @param isPrint 是否打印
     * @param isShowAsImageInWeb 是否图片显示
     * 
     * @return Image
     */
    public Image toImage(boolean isPrint, boolean isShowAsImageInWeb) {
        // Sizes the image to the whole paper at 96 pixels per inch. PagePainter is given the same
        // 96, so the painted content lines up with the image size.
        int width = getPaperWidth().toPixI(96);
        int height = getPaperHeight().toPixI(96);
        final BufferedImage bufImage = CoreGraphHelper.createBufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d = bufImage.createGraphics();
        PagePainter pp = new PagePainter(this, g2d, 96, isPrint, isShowAsImageInWeb);
        pp.convert();
        // Only the graphics context is released; the image stays fully painted and is returned to
        // the caller.
        g2d.dispose();
        return bufImage;
    }

    /**
    * 打印接口
    * 
    * @param g Graphics
    * @param pf PageFormat
    * @param pageIndex int
    * @return
    * @throws PrinterException
    */
   public int print(Graphics g, PageFormat pf, int pageIndex) throws PrinterException {
       // Paints on a copy of the supplied graphics, so the scale below does not carry over to the
       // caller's context.
       Graphics2D g2d = (Graphics2D) g.create();
       // 0.75 is 72/96: the page is painted at 96 dpi, while Java print graphics use 72 units per
       // inch. The page index is not used, and PAGE_EXISTS is always returned, so the caller alone
       // decides which pages get printed.
       double ps = 0.75;
       g2d.scale(ps,ps);
       PagePainter pp = new PagePainter(this, g2d, 96, true);
       pp.convert();
       g2d.dispose();
       return Printable.PAGE_EXISTS;
   }
   
   
   private double[] readFromText(){
       double returnValue[] = new double[]{1,1};

       try {
           FileInputStream fs = new FileInputStream("d:\\1.txt");
           InputStreamReader is = new InputStreamReader(fs);
           BufferedReader br = new BufferedReader(is);
           String[] tempArray = br.readLine().split(",");
           for (int i = 0; i < tempArray.length; i++) {
               returnValue[i] = Double.parseDouble(tempArray[i]);
           }
           br.close();
       } catch (Exception e) {
       }

       return returnValue;

   }
    
    /**
     * Object.clone gives a shallow copy, so the copy shares clippedPageList and the other
     * references until deriveResolution replaces the list.
     */
    public Object clone() throws CloneNotSupportedException {
    	return super.clone();
    }

	/**
	 * Returns this page itself when the resolution already matches. Otherwise it returns a copy
	 * with its own list of cloned clipped pages that carry the new resolution, keeping null
	 * entries in place so indexes stay aligned. The original list is not modified. Returns null if
	 * cloning fails.
	 */
	public ReportPageProvider deriveResolution(int resolution) {
		if(resolution == this.resolution){
			return this;
		}
		try {
			ReportPage rp = (ReportPage)this.clone();
			rp.resolution = resolution;
			// Replaces the list that the shallow clone shares with this page before filling it;
			// otherwise adding to it would also change this page's clipped pages.
			rp.clippedPageList = new ArrayList(rp.clippedPageList.size());
			int len = this.clippedPageList.size();
			for(int i=0;i<len;i++){
				ClippedPage p = (ClippedPage)clippedPageList.get(i);
				if(p!=null){
					p = (ClippedPage)p.clone();
					p.resolution = rp.resolution;
					rp.clippedPageList.add(p);
				}else{
					rp.clippedPageList.add(null);
				}
			}
			return rp;
		} catch (CloneNotSupportedException e) {
			FRContext.getLogger().error(e.getMessage(),e);
		}
		return null;
	}

	/**
	 * Adds an empty clipped page when there are none, so index 0 exists for the get below. This
	 * also moves x and y to that page's coordinates through addClippedPage.
	 */
	public ClippedPageProvider getDefaultPage() {
		if(clippedPageList.isEmpty()){
			this.addClippedPage(new ClippedECPage.EmptyClippedReportPage());
		}
		//默认返回第0页.
		return (ClippedECPage)clippedPageList.get(0);
	}
    
    /**
     * Page filled from XML. It returns its own parsed header, footer and settings instead of
     * asking a source report, so header and footer are not chosen by page number, and each stays
     * null until its element is read.
     */
    public static class XMLReportPage extends ReportPage implements XMLReadable{
    	 private ReportHF header;
         private ReportHF footer;
         //xml解析使用
         public ReportSettings rsettings;
        
		public ReportHFProvider getFooter() {
			return footer;
		}

		public ReportHFProvider getHeader() {
			return header;
		}

		public ReportSettingsProvider getReportSettings() {
			return rsettings;
		}

		/**
		 * Called for the element's attributes and then for each child element. The attribute pass
		 * clears any clipped pages. PageAttr sets the page numbers (0 when absent) and keeps the
		 * current x, y and bs values when their attributes are missing. Each ClippedPage child is
		 * parsed and appended in document order, which also moves x and y to its coordinates.
		 */
		public void readXML(XMLableReader reader) {
	        if (reader.isAttr()) {
	            clippedPageList.clear();//清空页面的基本属性
	        }
	        if (reader.isChildNode()) {
	            String tagName = reader.getTagName();

	            if (tagName.equals("PageAttr")) {
	            	currentPageNumber = reader.getAttrAsInt("currentpagenumber", 0);
	            	totalPageNumber = reader.getAttrAsInt("totalpagenumber", 0);
	            	x = reader.getAttrAsInt("x", x);
	            	y = reader.getAttrAsInt("y", y);
	            	bsCurrentPageNumber = reader.getAttrAsInt("bsCurrentPageNumber", bsCurrentPageNumber);
	            	bsTotalPageNumber = reader.getAttrAsInt("bsTotalPageNumber", bsTotalPageNumber);
	            } else if (tagName.equals("ClippedPage")) {
	            	ClippedECPage.XMLClippedReportPage xml = new ClippedECPage.XMLClippedReportPage(); 
	                xml.readXML(reader);
	                addClippedPage(xml);          
	            } else if("ReportSettings".equals(tagName)){
	                rsettings = new ReportSettings();
	                reader.readXMLObject(rsettings);
	            }else if("Header".equals(tagName)){
	                header = new ReportHF();
	                header.readXML(reader);
	            }else if("Footer".equals(tagName)){
	                footer = new ReportHF();
	                footer.readXML(reader);
	            }else if("StyleList".equals(tagName)){
	                // Styles go into the shared synchronized style list rather than onto this
	                // page.
	                SynchronizedStyleList.getSynchronizedStyleList().deXmlizeStyleList(reader);
	            }
	        }
	    }
    }
}
