/*
 * Builds the HTML `td` Tag for one report cell. cell2Tag runs a fixed sequence on it. It creates
 * the tag with its spans, hides it for a zero-width column, sums row heights and column widths
 * into cellWidth and cellHeight, resolves the GUI attributes, wraps hyperlinks and writes the id
 * and tooltip. It then resolves the raw value and binds it in the calculator under "$$$".
 * Background, content, widget and other-attribute steps follow, and the binding is removed.
 * resTag, cellWidth, cellHeight and cellGUIAttr are per-call state that the helpers read, so they
 * only hold meaning during or after a cell2Tag call. Subclasses supply position, visibility,
 * content and widget decisions through abstract methods and empty hooks.
 */
package com.fr.web.core.chwriter;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.GraphHelper;
import com.fr.base.Painter;
import com.fr.base.Style;
import com.fr.base.Utils;
import com.fr.base.background.ColorBackground;
import com.fr.cache.Attachment;
import com.fr.data.DataUtils;
import com.fr.form.ui.DateEditor;
import com.fr.form.ui.DependProvider;
import com.fr.form.ui.MultiFileEditor;
import com.fr.form.ui.Widget;
import com.fr.general.DateUtils;
import com.fr.general.FArray;
import com.fr.general.FRFont;
import com.fr.js.NameJavaScriptGroup;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.page.ReportSettingsProvider;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.cellattr.CellGUIAttr;
import com.fr.report.core.PaintUtils;
import com.fr.report.stable.PolyBlockAttr;
import com.fr.script.Calculator;
import com.fr.stable.CodeUtils;
import com.fr.stable.ColumnRow;
import com.fr.stable.StringUtils;
import com.fr.stable.html.Html;
import com.fr.stable.html.Tag;
import com.fr.stable.html.TextHtml;
import com.fr.stable.unit.PT;
import com.fr.stable.web.Repository;
import com.fr.web.RepositoryHelper;
import com.fr.web.core.reportcase.WebReportCase;
import com.fr.web.core.utils.ReportHTMLWriterUtils;
import com.fr.web.core.utils.StyleWithSize;

import java.awt.Image;
import java.awt.Rectangle;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class CellHtmlWriter {
	/**
	 * Supplies the browser, the resolution, the calculator and the session info used throughout
	 * rendering.
	 */
	protected Repository repo;

    // whole tag for cell
	//<td>
    protected Tag resTag;

	//cache
    protected int cellWidth;

    //cache
    protected int cellHeight;

    /**
     * Replaced on every cell2Tag call and never null after makeSureCellGUIAtrrNotEmpty, which
     * falls back to the default attribute object.
     */
    protected CellGUIAttr cellGUIAttr;

    // use heavy
    protected boolean heavy = false;

	// 快速模式开关
	private boolean isQuickModel = false;
	
	/**
	 * Written into every cell id and into widget configs, so ids stay distinct across reports on
	 * one page.
	 */
	protected int reportIndex;
	
	/**
	 * Third part of the cell id "ColumnRow-reportIndex-tableID"; it defaults to 0 until setTableID
	 * is called.
	 */
	protected int tableID = 0;

	// reportCase中的设置项.
	protected ReportSettingsProvider reportSettings;

	public CellHtmlWriter(Repository repo, int reportIndex, ReportSettingsProvider reportSettings){
		this.repo = repo;
		this.reportIndex = reportIndex;
		this.reportSettings = reportSettings;
	}

	/**
	 * Lists every grid position covered by a cell in row-major order, so index 0 is always the
	 * top-left position. For example, a cell at column 2, row 3 with column span 2 and row span 2
	 * yields (2,3), (3,3), (2,4), (3,4). Spans of 0 or 1 are both treated as a single position.
	 */
	public static ColumnRow[] retriveCellElementPositions(CellElement ce) {
		// 未合并的单元格只有一个位置
		if (ce.getColumnSpan() <= 1 && ce.getRowSpan() <= 1) {
			return new ColumnRow[] {ColumnRow.valueOf(ce.getColumn(), ce.getRow())};
		}

		int row = ce.getRow();
		int col = ce.getColumn();
		int rowSpan = ce.getRowSpan();
		int colSpan = ce.getColumnSpan();

		List<ColumnRow> colRowList = new ArrayList<ColumnRow>();

		for (int r = row; r < row + rowSpan; r++) {
			for (int c = col; c < col + colSpan; c++) {
				colRowList.add(ColumnRow.valueOf(c, r));
			}
		}

		return colRowList.toArray(new ColumnRow[colRowList.size()]);
	}

	/**
     * c is the calculator of the cell
	 */
	public Tag cell2Tag(HtmlWriteCellBox box, WebReportCase reportCase, Rectangle span_intersection,
			Rectangle length_intersection, Calculator c) throws JSONException {
		// The order below matters: resTag must exist before any step writes to it, the size must
		// be known before background and content use it, and cellGUIAttr must be set before the
		// tooltip and the value unwrapping read it.
		CellElement ce = box.getCell();
		initCellTagAndFillColumnRowSpan(span_intersection);
        hideCellWhenNeed(reportCase.getColumnPixWidth(ce.getColumn()));
		calculateCellWidthAndHeight(reportCase, length_intersection);
		makeSureCellGUIAtrrNotEmpty(ce);
		// contentTag is resTag itself, or a span nested in it when the cell has hyperlinks and the
		// content must go inside the link.
		Tag contentTag = dealWithHyperlinkGroup(ce, resTag);
		ColumnRow boxColumnRow = createAndMarkColumnRow(box);
		calculateTooltip(c, reportCase);
		
        // Besides returning the value, this binds it as "$$$" in the calculator, so the content
        // decision and the widget processing below can see it.
        Object rawValue = calculateRawValue(ce, c);
		
		if (shouldDrawBackground(box)) {
            List exception = new ArrayList();
            ReportHTMLWriterUtils.style2Css4Background(new StyleWithSize(ce.getStyle(), cellWidth, cellHeight), resTag, cellGUIAttr, repo, rawValue, exception);
		}

		if (shouldDrawContent(rawValue, ce, c, contentTag)) {
			dealBeforeDrawContent(box);

			drawContent(box, rawValue, contentTag);
		} 

        dealWidgetWhenNotEmpty(ce, boxColumnRow, rawValue, c);

		processOtherAttributes(box);

		anyElse(box);

		// Drops the "$$$" binding so it does not carry over into the next cell; this only happens
		// when every earlier step returned normally.
		c.remove("$$$");
		
		return resTag;
	}

    public int getReportIndex() {
    	return reportIndex;
    }

    /**
	 * 压缩样式
	 */
	private int getMode() {
		if (cellGUIAttr != null && cellGUIAttr.getAdjustMode() != CellGUIAttr.ADJUST_MODE_DEFAULT) {
			return cellGUIAttr.getAdjustMode();
		}
		return reportSettings.getShrinkToFitMode();
	}

	private void initCellTagAndFillColumnRowSpan(Rectangle span_intersection) {
		// <td>
		resTag = new Tag("td");//this is the cell tag

		// A span of 1 writes no attribute, because 1 is already the HTML default.
		if (span_intersection.width > 1) {
			resTag.attr("colSpan", span_intersection.width + "");
		}
		if (span_intersection.height > 1) {
			resTag.attr("rowSpan", span_intersection.height + "");
		}
	}

	private void hideCellWhenNeed(int columnPixWidth) {
		// A zero-width column hides the cell but keeps its td, so the spans of the row are still
		// correct.
		if(columnPixWidth == 0){
			resTag.css("display", "none");
		}
	}

	//计算当前单元格的 高与宽
	private void calculateCellWidthAndHeight(WebReportCase reportCase, Rectangle length_intersection) {
		// length_intersection.y and x are the first row and column. For example, y=4 with height=2
		// sums the pixel heights of rows 4 and 5.
		cellHeight = 0;
		//向下遍历的行索引
		int ri = length_intersection.y;
		for (int rs = 0; rs < length_intersection.height; rs++) {
			cellHeight += reportCase.getRowPixHeight(ri);
			ri++;
		}
		cellWidth = 0;
		//向右遍历的列索引
		int ci = length_intersection.x;
		for (int cs = 0; cs < length_intersection.width; cs++) {
			cellWidth += reportCase.getColumnPixWidth(ci);
			ci++;
		}

		// Only some browsers get an explicit width attribute on the td; the rest rely on the
		// column widths.
		if (repo.getBrowser().isUseTDWidthInTable()) {
			resTag.attr("width", cellWidth + "");
		}
	}

	private void makeSureCellGUIAtrrNotEmpty(CellElement ce) {
		cellGUIAttr = ce.getCellGUIAttr();
		if (cellGUIAttr == null) {
			cellGUIAttr = CellGUIAttr.DEFAULT_CELLGUIATTR;
		}
	}

	private ColumnRow createAndMarkColumnRow(HtmlWriteCellBox box) {
		ColumnRow boxColumnRow = getColumnRowOfBox(box);
		// A null position means the subclass chose not to identify this box, so no id or location
		// attributes are written.
		if(boxColumnRow != null) {
			writeLocationID(boxColumnRow);//set the cell's id 
			columnRowPosition(boxColumnRow);//set the cell's Location (actually the column and row location)
		}
		return boxColumnRow;
	}

	/**
	 * A Formula first goes through the processFormula hook, then is replaced by its result. LOB
	 * values are then resolved, and processUnwrappedRawValue sees the final value before it is
	 * bound as "$$$".
	 */
	public Object calculateRawValue(CellElement ce, Calculator c) {
		Object rawValue = getRawValue(ce);

		if (rawValue instanceof Formula) {
			processFormula(ce, (Formula)rawValue);
			rawValue = dealWithValue4Formula((Formula)rawValue);
		}

		rawValue = unwrapLobs(ce, rawValue);
		
		processUnwrappedRawValue(ce, rawValue);

    	c.set("$$$", rawValue);
		
		return rawValue;
	}

	/**
	 * Adds a title attribute only when tooltip text is set; the calculator and report case are not
	 * consulted.
	 */
	private void calculateTooltip(Calculator c, WebReportCase reportCase) {
		String tooltip = cellGUIAttr.getTooltipText();
		if (tooltip != null) {
			resTag.attr("title", tooltip);
		}
	}
	
	/**
	 * 是否用十分厚重的方式去写
	 */
	public boolean showUseHeavy(CellElement ce) {
		// Resolves the mode from the cell itself rather than the cellGUIAttr field, so it gives
		// the right answer before cell2Tag has set that field. Modes 1 and 2 give the light layout
		// unless heavy is forced; for example, mode 2 with heavy false returns false, and mode 0
		// returns true.
		int mode = ce.getCellGUIAttr() == null || ce.getCellGUIAttr().getAdjustMode() == CellGUIAttr.ADJUST_MODE_DEFAULT
				? reportSettings.getShrinkToFitMode()
				: ce.getCellGUIAttr().getAdjustMode();
				
		return mode != 1 && mode != 2
				|| isHeavy();
	}

	/**
	 * The display value comes from the getDisplayValue hook and is unwrapped again. The wrapper
	 * height is one pixel less than the box height, so a 20-pixel cell gets 19.
	 */
	protected void drawContent(HtmlWriteCellBox box, Object rawValue, Tag contentTag) {
		CellElement ce = box.getCell();
		Style style = ce.getStyle();
		Object displayValue = unwrapLobs(ce, getDisplayValue(ce, rawValue));
		int valueWrapperHeight = Math.max(getHeightOfValueWrapper(box), 0) - 1;
		Tag valueWrapper = getValueWrapper(contentTag, style, ce, valueWrapperHeight);

		// A hook may return a Formula as the display value, so it is resolved here the same way as
		// the raw value.
		if (displayValue instanceof Formula) {
			processFormula(ce, (Formula) displayValue);
			displayValue = dealWithValue4Formula((Formula) displayValue);
		}

		// Both the painted path and a non-zero rotation go to displayVerticalText; only unrotated,
		// plain values are written as text.
		if (shouldBeDisplayAsVerticalText(style, displayValue)) {
			displayVerticalText(style, displayValue, valueWrapper, valueWrapperHeight);
		} else if (displayValue != null) {
			if (style.getRotation() != 0) {
				displayVerticalText(style, displayValue, valueWrapper, valueWrapperHeight);
			} else {
				displayNormalText(ce, displayValue, valueWrapper, valueWrapperHeight);
			}
		}
	}

	/**
	 * True for every case that needs painted rendering rather than plain text: vertical or
	 * multi-line text, text that adjusts its font, horizontal alignment code 6, images, painters,
	 * attachments, show-as-image or show-as-download, or an underline thicker than one.
	 */
	protected boolean shouldBeDisplayAsVerticalText(Style style, Object displayValue) {
		FRFont font = style.getFRFont();
		int linesize = GraphHelper.getLineStyleSize(font.getUnderline());
		return style.getVerticalText() == 1
				|| style.getTextStyle() == Style.TEXTSTYLE_MULTILINE
				|| style.getTextStyle() == Style.TEXTSTYLE_SINGLELINEADJUSTFONT
				|| BaseUtils.getAlignment4Horizontal(style) == 6
				|| displayValue instanceof Painter
				|| displayValue instanceof Image
				|| displayValue instanceof Attachment
				|| cellGUIAttr.isShowAsImage()
				|| cellGUIAttr.isShowAsDownload()
				|| linesize > 1;
	}

	/**
	 * HTML strings are first rendered into an image the size of the cell, so they can take the
	 * same painted path as other content.
	 */
	protected void displayVerticalText(Style style, Object displayValue, Tag valueWrapper, int valueWrapperHeight) {
		if (displayValue instanceof String && cellGUIAttr.isShowAsHTML()) {
			displayValue = PaintUtils.createHTMLContentBufferedImage(
					(String) displayValue, new Rectangle(cellWidth, cellHeight),
					0, 0);
		}

		// Subclasses that return true from painterAsImage get the print variant of the painted
		// output.
		if (painterAsImage()) {
			ReportHTMLWriterUtils.value2PaintableTag4Print(
					displayValue, new StyleWithSize(style, cellWidth, valueWrapperHeight), valueWrapper, repo);
		} else {
			ReportHTMLWriterUtils.value2PaintableTag(
					displayValue, new StyleWithSize(style, cellWidth, valueWrapperHeight), valueWrapper, repo);
		}
		
		style = style.derivePadding(0, 0);
	}

	protected void displayNormalText(CellElement ce, Object displayValue, Tag valueWrapper, int valueWrapperHeight) {
		Html texthtml = getHtmlValue(ce, displayValue, valueWrapper, valueWrapperHeight);

		if (texthtml != null) {
			valueWrapper.sub(texthtml);
		}
	}

	/**
	 * Returns null when the cell's widget exists but is not an editor, or when the resulting text
	 * is blank. With show-as-HTML on, the value is kept as markup; otherwise it is formatted and
	 * HTML-encoded.
	 */
	private Html getHtmlValue(CellElement ce, Object displayValue, Tag valueWrapper, int valueWrapperHeight) {
		Style style = ce.getStyle();
		String htmltext = null;

		Widget widget = getWidgetOfCell(ce);
		if (cellGUIAttr.isShowAsHTML()) {
			valueWrapper.attr("showAsHtml", "true");

			if (widget == null || widget.isEditor()) {
				String script = Utils.objectToString(displayValue);
				// The non-greedy match removes each script element separately, and [\d\D] lets a
				// match span line breaks.
				Pattern p = Pattern.compile(
						"<script[^>]*>[\\d\\D]*?</script>", Pattern.CASE_INSENSITIVE);
				Matcher m = p.matcher(script);

				htmltext = m.replaceAll("");
				// Event handlers and script URLs are removed inside tags only; the text between
				// tags is kept as it is.
				Matcher tag = Pattern.compile("<(\"[^\"]*\"|'[^']*'|[^\"'>])*>").matcher(htmltext);
				// The tag pattern accepts quoted attribute values that contain '>', so such a
				// value does not end the tag early.
				StringBuffer sb = new StringBuffer();
				while (tag.find()) {
					// The lookbehind only removes on...= attributes that follow whitespace, a
					// slash or a quote, so the text of an attribute name containing "on" is not
					// cut mid-word.
					String t = tag.group().replaceAll(
							"(?i)(?<=[\\s/\"'])on\\w+\\s*=\\s*(\"[^\"]*\"|'[^']*'|[^\\s>]*)", "");
					t = t.replaceAll("(?i)(javascript|vbscript|livescript)\\s*:", "");
					// quoteReplacement is needed because tag text may contain '$' or '\', which
					// appendReplacement would otherwise treat as group references.
					tag.appendReplacement(sb, Matcher.quoteReplacement(t));
				}
				tag.appendTail(sb);
				htmltext = sb.toString();
			}
		} else {
			if (widget == null || widget.isEditor()) {
				String text = Style.valueToText(displayValue, ce.getStyle().getFormat());
				// The adjusted style returned here, not the cell's original one, decides the
				// subscript and superscript wrapping below.
				style = Style.modCellStyleString(cellWidth, valueWrapperHeight, text, style, repo.getResolution());
				htmltext = CodeUtils.htmlEncode(text);
			}
		}

		Html texthtml = null;
		if (StringUtils.isNotBlank(htmltext)) {
			texthtml = new TextHtml(htmltext);
			// Subscript is checked first, so a font marked as both is written as subscript.
			if (style.getFRFont().isSubscript()) {
				texthtml = new Tag("sub").sub(texthtml);
			} else if (style.getFRFont().isSuperscript()) {
				texthtml = new Tag("sup").sub(texthtml);
			}
		}

		return texthtml;
	}

	private void dealWidgetWhenNotEmpty(CellElement ce, ColumnRow boxColumnRow, Object rawValue, Calculator c) {
		Widget wi = getWidgetOfCell(ce);

		if (wi != null) {
			processWidget(ce, wi, rawValue, boxColumnRow, c);
		}
	}

	protected boolean painterAsImage() {
		return false;
	}

	/**
	 * Writes the same id that writeLocationID already set; subclasses override one or both of the
	 * two methods to add attributes.
	 */
	protected void columnRowPosition(ColumnRow boxColumnRow) {
		resTag.attr("id", boxColumnRow + "-" + reportIndex + "-" + tableID);
	}

	protected void writeLocationID(ColumnRow boxColumnRow) {

		resTag.attr("id", boxColumnRow + "-" + reportIndex + "-" + tableID);
	}

	/**
	 * Returns the position used for the cell id, or null to skip writing the id.
	 */
	abstract protected ColumnRow getColumnRowOfBox(HtmlWriteCellBox box);

	abstract protected boolean isVisible(HtmlWriteCellBox box);

	/**
	 * By default the background is drawn only for visible boxes; subclasses may use a size test
	 * instead.
	 */
	protected boolean shouldDrawBackground(HtmlWriteCellBox box) {
		return isVisible(box);
	}

	/**
	 * When this returns false, dealBeforeDrawContent and drawContent are both skipped, but the
	 * background and widget steps still run.
	 */
	abstract protected boolean shouldDrawContent(Object rawValue, CellElement ce, Calculator c, Tag contentTag);

	/**
	 * 得到放置内容的父元素的高度。
	 */
	public int getHeightOfValueWrapper(HtmlWriteCellBox box) {
        // The default is the full summed cell height; the value is reduced by one pixel and
        // floored at zero before use in drawContent.
        return cellHeight;
	}

	/**
	 * 得到输出内容的父元素。
	 * 如果采用heavy的方式，那么得到div包裹td
	 */
	private Tag getValueWrapper(Tag contentTag, Style style, CellElement ce, int valueWrapperHeight) {
	    // In the light layout, content goes straight into contentTag. In the heavy layout it goes
	    // into an inner td nested as div.fx > table > tbody > tr > td, and that inner td is
	    // returned.
	    Tag valueWrapper = contentTag;
	    boolean useHeavy = showUseHeavy(ce);
		if (useHeavy) {
		    Tag fixHeightDiv = new Tag("div").cls("fx").css("height", valueWrapperHeight + "px");

            // When skipValueWrapper is true, the div is built but never attached, yet the inner td
            // is still returned and filled.
            if (!skipValueWrapper(ce)) {
                contentTag.sub(fixHeightDiv);
            }

		    // The inner width is cellWidth minus a delay. The delay is the right padding in pixels
		    // (zero when left plus right padding equals 2), plus half the summed left and right
		    // border widths, plus 2.
		    double delay = PT.pt2pix((style.getPaddingLeft() + style.getPaddingRight() == 2 ? 0 : style.getPaddingRight()), repo.getResolution());
			//根据边框宽度减少一定的宽度。
			delay += (style.getBorderLeftWidth() + style.getBorderRightWidth())/2;
			delay +=2;

			valueWrapper = new Tag("td").attr("hv", "true")
							.css("height", valueWrapperHeight + "px").css("width", cellWidth-delay + "px");
		    // Horizontal padding is stripped from both the class string and the CSS map, so the
		    // inner cell applies no left or right padding.
		    String table_css = style.getContentClsCss(ce.getValue()).replaceAll("pl", "").replaceAll("pr","");
            valueWrapper.attr("class", table_css);
			Map cssMap = style.getContentStyleCssMap();
			cssMap.remove("padding-left");
			cssMap.remove("padding-right");

		    valueWrapper.css(cssMap);

		    fixHeightDiv.sub(new Tag("table").css("width", cellWidth-delay + "px")
		    		.sub(new Tag("tbody").sub(new Tag("tr").sub(valueWrapper))));
		}
		return valueWrapper;
	}

    public boolean skipValueWrapper(CellElement ce) {
        return false;
    }

    protected Object getRawValue(CellElement cell) {
    	return cell.getValue();
    }

    /**
     * 处理Formula的情况
     */
	protected void processFormula(CellElement ce, Formula formula) {
	}

    /**
     * 处理展开去掉Formula后的值
     * @param ce，单元格
     * @param ob, 去掉Formula之后的值
     */
	protected void processUnwrappedRawValue(CellElement ce, Object ob) {
	}

    protected Object getDisplayValue(CellElement cell, Object rawValue) {
    	return rawValue;
    }

    abstract protected Widget getWidgetOfCell(CellElement cell);

	protected void processWidget(CellElement cell, Widget wi, Object rawValue, ColumnRow position, Calculator c) {
	}

	protected void processOtherAttributes(HtmlWriteCellBox box) {

	}

	protected void anyElse(HtmlWriteCellBox box) {

	}

	protected void dealBeforeDrawContent(HtmlWriteCellBox box) {
		
	}

	/**
	 * A cell with no background or a plain colour background gets its link on a nested span. Other
	 * backgrounds put the link on the td itself, so the whole cell is clickable. The returned tag
	 * is where content must be placed.
	 */
	protected Tag dealWithHyperlinkGroup(CellElement ce, Tag tag) throws JSONException {
		NameJavaScriptGroup links = ce.getNameHyperlinkGroup();
        if (links != null && links.size() > 0) {
			Style style = ce.getStyle();
			Tag linkTag = tag;
			if (style.getBackground() == null || style.getBackground() instanceof ColorBackground) {
		        linkTag = new Tag("span");
				tag.sub(linkTag);
			}
			linkTag.css("cursor", "pointer");
        	linkTag.attr("onclick", "FR.doHyperlink(event||window.event, " + BaseUtils.writeJSLinkContent(links, repo) + ", true)");
			tag.cls("celink");
			linkTag.cls("linkspan");
			return linkTag;
        }
        return tag;
	}
	
	/**
	 * Rows with empty height are hidden rather than removed.
	 */
	public void dealWithEmptyHeight(Tag trTag){
	    trTag.css("display", "none");
	}

	protected JSONObject widget2ConfigWithJSONStyle(Widget widget, Object value4Widget, ColumnRow cr4Widget,
			CellElement ce, int reportIndex, String fType4Widget, Calculator c) throws JSONException {
		// Only non-Timestamp Date values are reformatted with DATEFORMAT1. Other values keep their
		// form, and a formatting error falls back to the value's toString and is logged.
		if (widget instanceof DateEditor && value4Widget != null 
				&& !(value4Widget instanceof Timestamp)) {
			String dateString = value4Widget.toString();
			if (StringUtils.isNotBlank(dateString)) {
				try {
					if (value4Widget instanceof Date) {
						value4Widget = DateUtils.DATEFORMAT1.format((Date)value4Widget);
					}
				} catch (Throwable e) {
					value4Widget = dateString;
					FRContext.getLogger().error(e.getMessage());
				}
			} else {
				value4Widget = dateString;
			}
		}

		// The widget builds its own config, which is then extended with its value, a checked-out
		// URL keyed by report index, column, row and fType4Widget, the session id, its location
		// and the font size.
		JSONObject editorO = widget.createJSONConfig(repo, c);

		editorO.put("value", widget.value2Config(value4Widget, repo.getCalculator()));
		editorO.put("widgetUrl", repo.checkoutObject(new JSONObject().put("reportIndex", reportIndex).put("column", cr4Widget.getColumn())
				.put("row", cr4Widget.getRow()), fType4Widget));
		editorO.put("sessionID", RepositoryHelper.getSessionIDInfor(repo).getSessionID());
		editorO.put("location", ColumnRow.valueOf(cr4Widget.getColumn(), cr4Widget.getRow()));
		editorO.put("reportIndex", reportIndex);

		if (widget instanceof DependProvider) {
			Map map = ((DependProvider) widget).getDependenceMap();
			if (map != null) {
	            editorO.put("dependenceMap", map);
			}
		}
		// The attachment flag tells the file editor that its value is already an array, an
		// attachment or an image.
		if (widget instanceof MultiFileEditor && 
				(value4Widget instanceof FArray ||value4Widget instanceof Attachment
				|| value4Widget instanceof Image)) {
			editorO.put("attachment", true);
		}

		editorO.put("fontSize", ce.getStyle().getFRFont().getSize());

		return editorO;
	}

	protected String widget2Config(Widget widget, Object value4Widget, ColumnRow cr4Widget,
			CellElement ce, int reportIndex, String fType4Widget, Calculator c) throws JSONException {
		return widget2ConfigWithJSONStyle(widget, value4Widget, cr4Widget, ce, reportIndex, 
				fType4Widget, c).toString();
	}

	protected Object dealWithValue4Formula(Formula formula) {
		return formula.getResult();
	}
	
	/**
	 * Resolves LOB-type values according to the show-as-image, download and file-name settings.
	 * Any Attachment result has its ID registered with the session, so this needs cellGUIAttr set
	 * first.
	 */
	protected Object unwrapLobs(CellElement ce, Object value) {
		Object o = DataUtils.resolveOtherValue(value, cellGUIAttr.isShowAsImage(), 
				cellGUIAttr.isShowAsDownload(), cellGUIAttr.getFileName(), true);
		if (o instanceof Attachment) {
			String id = ((Attachment) o).getID();
    		RepositoryHelper.getSessionIDInfor(repo).addImageID(id);
		}
		return o;
	}

    /**
     * Forcing heavy makes showUseHeavy return true whatever the shrink mode is.
     */
    public void setHeavy(boolean heavy) {
        this.heavy = heavy;
    }

    /**
     * @return true，使用显得很重的方式去实现，例如div table td
     */
    public boolean isHeavy() {
        return heavy;
    }

	/**
	 * @param tableID the tableID to set
	 */
	public void setTableID(int tableID) {
		this.tableID = tableID;
	}
	
	/**
	 * @return the tableID
	 */
	public int getTableID() {
		return tableID;
	}
	
	public Tag getTitleTag(PolyBlockAttr blockAttr) {
		return null;
	}
	
    public void setTablePosition(Tag table){
	}

	public boolean mayHideTailRows() {
		return false;
	}
	
	public void setQuickModel(boolean isQuickModel){
		this.isQuickModel = isQuickModel;
	}
	
	public boolean isQuickModel(){
		return this.isQuickModel;
	}
}
