/*
 * Holds a report sheet that acts as a template: it stores cells, float elements and sheet-level
 * settings, and it becomes a result report only when run against data. The readXML method reads
 * each child tag. When a workbook is attached, it first passes the tag to readNotEmptyWorkBook and
 * nowWorkBook, which move older sheet-level table data, web, parameter and export settings up into
 * the workbook. The tag then goes through the sheet's own chain and readOthers. execute clones the
 * sheet and hands the copy to a layer report or to SE. __mod_column_row keeps formulas, write
 * settings and frozen cells in step when rows or columns are inserted or deleted.
 */
package com.fr.report.worksheet;

import com.fr.base.Parameter;
import com.fr.base.TableData;
import com.fr.base.headerfooter.FormulaHFElement;
import com.fr.base.headerfooter.HFElement;
import com.fr.data.core.DataCoreXmlUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.MOD_COLUMN_ROW;
import com.fr.io.attr.ReportExportAttr;
import com.fr.main.TemplateWorkBook;
import com.fr.main.parameter.ReportParameterAttr;
import com.fr.page.ReportHFProvider;
import com.fr.page.ReportPageAttrProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.privilege.finegrain.WorkSheetPrivilegeControl;
import com.fr.report.block.ElementCaseBlockImplement;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.DefaultTemplateCellElement;
import com.fr.report.cell.FloatElement;
import com.fr.report.cell.TemplateCellCaseCreator;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.core.cal.SE;
import com.fr.report.core.cal.layer.LayerPageReport;
import com.fr.report.core.cal.layer.LayerReport;
import com.fr.report.elementcase.TemplateElementCase;
import com.fr.report.elementcase.mod.InsertDeleteRowOrColumnAction;
import com.fr.report.report.AbstractECReport;
import com.fr.report.report.ResultReport;
import com.fr.report.report.TemplateReport;
import com.fr.report.stable.LayerReportAttr;
import com.fr.report.stable.WorkSheetAttr;
import com.fr.stable.Actor;
import com.fr.stable.StringUtils;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.attr.ReportWebAttr;
import com.fr.write.ReportWriteAttrProvider;
import com.fr.xml.ReportXMLUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

/**
 * 继承自Report,作为工作表.
 * WorkSheet可以认为是一个模板,它要和数据源才能生成报表,生成报表由SE类完成.
 */
public class WorkSheet extends AbstractECReport implements TemplateReport, TemplateElementCase {

    /**
     * Version threshold compared against the XML version in nowWorkBook; files whose version is
     * below it get the older table data and parameter handling.
     */
    private static final double NUM = 6.5;
    private static final long serialVersionUID = -8922304295595224713L;
    
    /**
     * Report name matched against the workbook's first report name in readNotEmptyWorkBook to pick
     * the compatibility read path.
     */
    public static final String REPORT_NAME_COMPATIBLE0651WORKSHEET = "Compatible0651WorkSheet";
	
    /**
     * Stays null until set or read from a WorkSheetAttr tag; writeXML, clone and __mod_column_row
     * all skip it while it is null.
     */
    private WorkSheetAttr workSheetAttr = null;
    /**
     * Its presence, together with the actor's on-demand flag, makes execute build a layer report
     * instead of running SE.
     */
    private LayerReportAttr layerReportAttr = null;
    /**
     * Only stored here through setFocus and returned by isAlreadySetFocus; equals does not compare
     * it.
     */
    private boolean focus = false;
    protected ReportWriteAttrProvider reportWriteAttr;
    /**
     * Starts true, so selection backgrounds are painted unless a caller turns them off.
     */
    private boolean isPaintSelection = true; //是否需要画选区背景

    /**
     * Created lazily by getWorkSheetPrivilegeControl, so code that reads it through the getter
     * never sees null.
     */
    private WorkSheetPrivilegeControl workSheetPrivilegeControl;

    public WorkSheet() {
        super();
    }

    /**
     * 设置是否需要画选区背景.
     * @param paintSelection 是否需要画选区背景.
     */
    public void setPaintSelection(boolean paintSelection) {
        this.isPaintSelection = paintSelection;
    }

    /**
     * 是否需要画选区背景.
     * @return 是否需要.
     */
    public boolean isPaintSelection() {
        return isPaintSelection;
    }

    /**
     * 是否已经有了焦点.
     * @return 如果有返回true.
     */
    public boolean isAlreadySetFocus() {
        return focus;
    }

    /**
     * 设置该工作表为焦点.
     * @param flag 是否为焦点.
     */
    public void setFocus(boolean flag) {
        focus = flag;
    }

    /**
     * 返回所在的工作薄.
     * @return 所在的工作薄.
     */
    public TemplateWorkBook getTemplateWorkBook() {
        // The cast assumes the owning book is a TemplateWorkBook; any other book type would throw
        // ClassCastException here.
        return (TemplateWorkBook) super.getBook();
    }

    /**
     * 设置所在的工作薄.
     * @param templateWorkBook 所在的工作薄.
     */
    public void setTemplateWorkBook(TemplateWorkBook templateWorkBook) {
        super.setBook(templateWorkBook);
    }

    public TemplateReport getTemplateReport() {
        // The sheet is its own template, so this returns the same instance.
        return this;
    }

    /**
     * 指定报表的填报属性
     *
     * @return 返回报表的填报属性
     */
    public ReportWriteAttrProvider getReportWriteAttr() {
        return reportWriteAttr;
    }

    /**
     * 设置报表的填报属性
     *
     * @param reportWriteAttr 报表的填报属性
     */
    public void setReportWriteAttr(ReportWriteAttrProvider reportWriteAttr) {
        this.reportWriteAttr = reportWriteAttr;
    }

    /**
     * 增加单元格.
     * 注意这个函数是内部函数,外部不要经常使用!!!
     * 因为有一些是需要同步的.
     * @param cell 要增加的单元格.
     */
    public void addCellElement(TemplateCellElement cell) {
        super.addCellElement(cell);
    }

    /**
     * 增加单元格.
     * 注意这个函数是内部函数,外部不要经常使用!!!
     * 因为有一些是需要同步的.
     * @param cell 要增加的单元格.
     * @param override 是否覆盖调已存在的.
     */
    public void addCellElement(TemplateCellElement cell, boolean override) {
        super.addCellElement(cell, override);
    }

    /**
     * 删除单元格.
     * 注意这个函数是内部函数,外部不要经常使用!!!因为一些属性是要同步的.
     *
     * @param cell 要删除的单元格.
     */
    public boolean removeCellElement(TemplateCellElement cell) {
        // A null cell counts as already removed and reports success without reaching the base
        // class.
        if (cell == null) {
            return true;
        }
        return super.removeCellElement(cell);
    }

    /**
     * 得到某一个单元格.
     *
     * @param column 整数位置.
     * @param row    整数位置.
     * @return 单元格.
     */
    public TemplateCellElement getTemplateCellElement(int column, int row) {
        return (TemplateCellElement) super.getCellElement(column, row);
    }

    /**
     * 删除某一个单元格,并返回被删除的单元格.
     *
     * @param column 整数位置.
     * @param row    整数位置.
     * @return 被删除的单元格.
     */
    public TemplateCellElement removeTemplateCellElement(int column, int row) {
        return (TemplateCellElement) super.removeCellElement(column, row);
    }

    /**
     * Reads one table data entry for the older layout and stores it in the owning workbook under
     * the node's name attribute. A NameTableData node wraps the data in an inner TableData tag,
     * which is unwrapped first; any other child node is read directly as table data.
     */
    private void compatibleTableDataRead(XMLableReader reader) {
        if (reader.isChildNode()) {
            final String name = reader.getAttrAsString("name", null);
            if (ComparatorUtils.equals("NameTableData", reader.getTagName())) {
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {
                        if (ComparatorUtils.equals(reader.getTagName(), "TableData")) {
                            TableData tableData = DataCoreXmlUtils.readXMLTableData(reader);
                            getTemplateWorkBook().putTableData(name, tableData);
                        }
                    }
                });
            } else {
                TableData tableData = DataCoreXmlUtils.readXMLTableData(reader);
                getTemplateWorkBook().putTableData(name, tableData);
            }
        }
    }


    /**
     * 返回工作属性.
     * @return 工作属性.
     */
    public WorkSheetAttr getWorkSheetAttr() {
        return workSheetAttr;
    }

    /**
     * 设置工作属性.
     * @param workSheetAttr 工作属性.
     */
    public void setWorkSheetAttr(WorkSheetAttr workSheetAttr) {
        this.workSheetAttr = workSheetAttr;
    }

    /**
     * 层次报表属性.
     * @return 返回层次报表属性.
     */
    public LayerReportAttr getLayerReportAttr() {
        return this.layerReportAttr;
    }

    /**
     * 设置层次报表属性.
     * @param layerReportAttr 层次报表属性.
     */
    public void setLayerReportAttr(LayerReportAttr layerReportAttr) {
        this.layerReportAttr = layerReportAttr;
    }


    /**
     * 获取Sheet的权限控制类
     *
     * @return WorkSheetPrivilegeControl workSheetPrivilegeControl
     */
    public WorkSheetPrivilegeControl getWorkSheetPrivilegeControl() {
        // Lazy creation here means that clone and writeXML, which both go through this getter, add
        // a default control to a sheet that had none.
        if (workSheetPrivilegeControl == null) {
            workSheetPrivilegeControl = new WorkSheetPrivilegeControl();
        }
        return workSheetPrivilegeControl;
    }

    /**
     * 设置sheet的权限控制
     *
     * @param workSheetPrivilegeControl 权限控制
     */
    public void setWorkSheetPrivilegeControl(WorkSheetPrivilegeControl workSheetPrivilegeControl) {
        this.workSheetPrivilegeControl = workSheetPrivilegeControl;
    }

    /**
     * 执行该报表为结果报表.
     * @param parameterMap 参数.
     * @param actor 要做的事情.
     * @return 设计参数后的结果报表.
     */
    public ResultReport execute(Map parameterMap, Actor actor) {
        // execute works on a clone, so the calculation can change the copy while this template
        // stays unchanged.
        WorkSheet newWorkSheet;
        try {
            newWorkSheet = (WorkSheet) this.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
        //防止出错!
        if (parameterMap == null) {
            // A null parameter map becomes the shared empty map, so the executors below always
            // receive a map.
            parameterMap = Collections.EMPTY_MAP;
        }
        // The layer path is taken only when the actor allows on-demand calculation and layer
        // settings exist. With page query on, the per-page count is passed as well; for example, a
        // count of 30 builds a LayerPageReport that pages 30 records at a time.
        if (actor.canCalculateOnDemand() && layerReportAttr != null) {
            if (layerReportAttr.isPageQuery()) {
                return new LayerPageReport(newWorkSheet, parameterMap, layerReportAttr.getCountPerPage());
            }
            return new LayerReport(newWorkSheet, parameterMap);

        } else {
            // Every other case runs SE on the cloned sheet with its own table data source; SE
            // builds the result report for the given actor.
            SE executer = new SE(newWorkSheet, parameterMap, null, newWorkSheet.getTableDataSource());
            return executer.execute(actor);
        }
    }

    /**
     * 读取XML报表文件.
     *
     * @param reader XMLReader输入流.
     */
    public void readXML(XMLableReader reader) {
        // Attributes and shared tags are read by the base class first; only child nodes are
        // handled below.
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            // Workbook-level tags are routed to the workbook first. The same tag then still goes
            // through the sheet chain below, where it matches no branch when it is a workbook-only
            // tag.
            if (getTemplateWorkBook() != null) {
                reader = readNotEmptyWorkBook(reader, tagName);
            }
                String tmpVal = null;
                boolean pix = !reader.getXMLVersion().isAfterREPORT_REFECT_FOR65_4_XML_VERSION();
                // Reuses an existing WorkSheetAttr, so values read from the tag are filled into
                // the current object rather than a new one.
                if ("WorkSheetAttr".equals(tagName)) {
                    if (this.workSheetAttr == null) {
                        workSheetAttr = new WorkSheetAttr();
                    }
                    reader.readXMLObject(workSheetAttr);
                } else if ("ReportWriteAttr".equals(tagName)) {
                    // The write settings object is built by StableFactory from its XML tag name,
                    // so this class does not name its concrete type.
                    ReportWriteAttrProvider rwa = (ReportWriteAttrProvider) StableFactory.createXmlObject("ReportWriteAttr");
                    reader.readXMLObject(rwa);
                    setReportWriteAttr(rwa);
                } else if ("LayerAttr".equals(tagName)) {
                    // Boolean.valueOf ignores case, so element text "true" or "TRUE" turns layer
                    // reporting on with default settings, and any other text leaves it unchanged.
                    if (Boolean.valueOf(reader.getElementValue()).booleanValue()) {
                        setLayerReportAttr(new LayerReportAttr());
                    }
                } else if ("ElementCase".equals(tagName)) {
                    setElementCase(reader);
                } else if ("LayerReportAttr".equals(tagName)) {
                    // The LayerReportAttr tag fills the existing settings object, or a new one
                    // when none was set.
                    if (getLayerReportAttr() == null) {
                        setLayerReportAttr(new LayerReportAttr());
                    }
                    reader.readXMLObject(getLayerReportAttr());
                } else if (tagName.equals("SheetRegion")) {
                    setSheetRegion(tmpVal, reader);
                } else {
                	readOthers(tagName, reader);
                }
        }
    }


	/**
	 * Handles page settings, cell lists, float elements and privilege control; unknown tags are
	 * ignored with no error.
	 */
	private void readOthers(String tagName, XMLableReader reader) {
		if ("ReportPageAttr".equals(tagName)) {
		    ReportPageAttrProvider attr = (ReportPageAttrProvider) StableFactory.createXmlObject("ReportPageAttr");
		    reader.readXMLObject((XMLReadable) attr);
		    setReportPageAttr(attr);

		} else if ("CellElementList".equals(tagName)) {
		    setCellElementList(reader);
		} else if ("FloatElementList".equals(tagName)) {
		    // Float elements are first collected into a temporary list and then added to the block
		    // one at a time, in the order they were read.
		    ArrayList floatElementList = new ArrayList();
		    ReportXMLUtils.readFloatElementList(reader, floatElementList, block);
		    for (int i = 0, len = floatElementList.size(); i < len; i++) {
		        block.addFloatElement((FloatElement) floatElementList.get(i));
		    }
		} else if ("PrivilegeControl".equals(tagName)) {
		    // A PrivilegeControl tag replaces any control the sheet already held.
		    WorkSheetPrivilegeControl wpc = new WorkSheetPrivilegeControl();
		    reader.readXMLObject(wpc);
		    setWorkSheetPrivilegeControl(wpc);
		}
	}


	/**
	 * Each child node of the ElementCase tag is handed to the cell block's own XML reader.
	 */
	private void setElementCase(XMLableReader reader) {
		reader.readXMLObject(new XMLReadable() {
		    public void readXML(XMLableReader reader) {
		        if (reader.isChildNode()) {
		            block.readXML(reader);
		        }
		    }
		});
	}


	/**
	 * Each child node becomes a new DefaultTemplateCellElement, which reads itself and is then
	 * added with the override flag off.
	 */
	private void setCellElementList(XMLableReader reader) {
		reader.readXMLObject(new XMLReadable() {
		    public void readXML(XMLableReader reader) {
		        if (reader.isChildNode()) {
		            CellElement cell = new DefaultTemplateCellElement();
		            reader.readXMLObject(cell);
		            addCellElement(cell, false);
		        }
		    }
		});
	}


	/**
	 * Maps the short SheetRegion attributes onto repeat header and footer ranges in the page
	 * settings; it creates the page settings first if they are missing. Absent attributes leave
	 * the matching value unchanged, and unparsable ones store -1.
	 */
	private void setSheetRegion(String tmpVal,
			XMLableReader reader) {
		ReportPageAttrProvider attr = getReportPageAttr();
		if (attr == null) {
		    attr = (ReportPageAttrProvider) StableFactory.createXmlObject("ReportPageAttr");
		    setReportPageAttr(attr);
		}
		if ((tmpVal = reader.getAttrAsString("prhf", null))
		        != null) {
		    attr.setRepeatHeaderRowFrom(parseIntWithoutException(tmpVal));

		}
		if ((tmpVal = reader.getAttrAsString("drf", null))
		        != null) {
		    attr.setRepeatHeaderRowTo(parseIntWithoutException(tmpVal));

		}
		if ((tmpVal = reader.getAttrAsString("prff", null))
		        != null) {
		    attr.setRepeatFooterRowFrom(parseIntWithoutException(tmpVal));
		}
		if ((tmpVal = reader.getAttrAsString("frff", null))
		        != null) {
		    attr.setRepeatFooterRowTo(parseIntWithoutException(tmpVal));
		}
		// Only the end of the repeated header columns is stored in this attribute, so the range
		// always starts at column 0; for example, pcht="2" repeats columns 0 to 2.
		if ((tmpVal = reader.getAttrAsString("pcht", null))
		        != null) {

		    attr.setRepeatHeaderColumnFrom(0);
		    attr.setRepeatHeaderColumnTo(parseIntWithoutException(tmpVal));

		}
		if ((tmpVal = reader.getAttrAsString("pcff", null))
		        != null) {
		    // Only the start of the repeated footer columns is read here; the footer column end is
		    // left as it was.
		    attr.setRepeatFooterColumnFrom(parseIntWithoutException(tmpVal));	
		}
	}


	/**
	 * Compatibility path for sheets whose workbook carries the special report name: sheet-level
	 * workbook tags fill the workbook's objects. Existing web, parameter and export settings are
	 * read into in place; new ones are created only when missing. The reader is returned
	 * unchanged.
	 */
	private XMLableReader readNotEmptyWorkBook(XMLableReader reader,
			String tagName) {
		if (REPORT_NAME_COMPATIBLE0651WORKSHEET.equals(getTemplateWorkBook().getReportName(0))) {
		    if ("TableDataMap".equals(tagName)) {
		        reader.readXMLObject(new XMLReadable() {
		            public void readXML(XMLableReader reader) {
		                // Table data is cleared when the TableDataMap node's attributes are read,
		                // before its child entries are read, so the workbook keeps only the table
		                // data read from this map.
		                if (reader.isAttr()) {
		                    getTemplateWorkBook().clearAllTableData();
		                }
		                compatibleTableDataRead(reader);
		            }
		        });
		    } else if ("ReportWebAttr".equals(tagName)) {
		        ReportWebAttr reportWebAttr = getTemplateWorkBook().getReportWebAttr();
		        if (reportWebAttr == null) {
		            reportWebAttr = new ReportWebAttr();
		            getTemplateWorkBook().setReportWebAttr(reportWebAttr);
		        }
		        reader.readXMLObject(reportWebAttr);
		    } else if ("ReportParameterAttr".equals(tagName)) {
		        ReportParameterAttr reportParameterAttr = getTemplateWorkBook().getReportParameterAttr();
		        if (reportParameterAttr == null) {
		            reportParameterAttr = new ReportParameterAttr();
		            getTemplateWorkBook().setReportParameterAttr(reportParameterAttr);
		        }
		        reader.readXMLObject(reportParameterAttr);
		    } else if ("ReportExportAttr".equals(tagName)) {
		        ReportExportAttr reportExportAttr = getTemplateWorkBook().getReportExportAttr();
		        if (reportExportAttr == null) {
		            reportExportAttr = new ReportExportAttr();
		            getTemplateWorkBook().setReportExportAttr(reportExportAttr);
		        }
		        reader.readXMLObject(reportExportAttr
		        );
		    }
		} else {
		    // Every other workbook goes through the version-based handling.
		    nowWorkBook(reader, tagName);
		}
		return reader;
	}


	/**
	 * Moves workbook tags from older files into the workbook. For versions below NUM, table data
	 * is added to the workbook without clearing it, and parameters are either set or appended. Web
	 * settings are merged only when the XML version is not after the set version check. Export
	 * settings are read only when the workbook has none yet.
	 */
	private void nowWorkBook(XMLableReader reader,
			String tagName) {
		if (reader.getXMLVersion().getVersion() < NUM) {
		    if ("TableDataMap".equals(tagName)) {
		        reader.readXMLObject(new XMLReadable() {
		            public void readXML(XMLableReader reader) {
		                compatibleTableDataRead(reader);
		            }
		        });
		    } else if ("ReportParameterAttr".equals(tagName)) {
		        ReportParameterAttr reportParameterAttr = new ReportParameterAttr();
		        reader.readXMLObject(reportParameterAttr);
		        // When the workbook already has parameter settings, only the parameters read here
		        // are appended to them; the other settings in this tag are not copied.
		        if (getTemplateWorkBook().getReportParameterAttr() == null) {
		            getTemplateWorkBook().setReportParameterAttr(reportParameterAttr);
		        } else {
		            Parameter[] parameter = reportParameterAttr.getParameters();
		            for (int i = 0; i < parameter.length; i++) {
		                getTemplateWorkBook().getReportParameterAttr().addParameter(parameter[i]);
		            }
		        }
		    }
		}
		if (getTemplateWorkBook() != null && "ReportWebAttr".equals(tagName)) {
		    if (!reader.getXMLVersion().isAfterREPORT_REFECT_FOR65_XML_VERSION()) {
		        ReportWebAttr reportWebAttr = new ReportWebAttr();
		        reader.readXMLObject(reportWebAttr);
		        webReportAtr(reportWebAttr);
		    }
		} else if (getTemplateWorkBook() != null && "ReportExportAttr".equals(tagName)) {
		    // Export settings are read into a new object only when the workbook has none; an
		    // existing export setting is left as it is.
		    ReportExportAttr reportExportAttr = getTemplateWorkBook().getReportExportAttr();
		    if (reportExportAttr == null) {
		        reportExportAttr = new ReportExportAttr();
		        getTemplateWorkBook().setReportExportAttr(reportExportAttr);
		        reader.readXMLObject(reportExportAttr);
		    }
		}
	}


	/**
	 * Merges sheet web settings into the workbook's, with the workbook's own values taking
	 * precedence. Web page and write sections, background and printer fill only the gaps; toolbars
	 * are copied only when the workbook's section has none. Every CSS and JS import is appended,
	 * and the title is copied only when the workbook title is blank.
	 */
	private void webReportAtr(ReportWebAttr reportWebAttr
			) {
		ReportWebAttr wbWebAttr = getTemplateWorkBook().getReportWebAttr();
		if (wbWebAttr == null) {
		    getTemplateWorkBook().setReportWebAttr(reportWebAttr);
		} else {
		    if (reportWebAttr.getWebPage() != null) {
		        if (wbWebAttr.getWebPage() == null) {
		            wbWebAttr.setWebPage(reportWebAttr.getWebPage());
		        } else if (wbWebAttr.getWebPage().getToolBarManagers() == null) {
		            wbWebAttr.getWebPage().setToolBarManagers(reportWebAttr.getWebPage().getToolBarManagers());
		        }
		    }
		    if (reportWebAttr.getWebWrite() != null) {
		        if (wbWebAttr.getWebWrite() == null) {
		            wbWebAttr.setWebWrite(reportWebAttr.getWebWrite());
		        } else if (wbWebAttr.getWebWrite().getToolBarManagers() == null) {
		            wbWebAttr.getWebWrite().setToolBarManagers(reportWebAttr.getWebWrite().getToolBarManagers());
		        }
		    }
		    if (reportWebAttr.getBackground() != null && wbWebAttr.getBackground() == null) {
		        wbWebAttr.setBackground(reportWebAttr.getBackground());
		    }
		    if (reportWebAttr.getPrinter() != null && wbWebAttr.getPrinter() == null) {
		        wbWebAttr.setPrinter(reportWebAttr.getPrinter());
		    }
		    int len = reportWebAttr.getCSSImportCount();
		    for (int i = 0; i < len; i++) {
		        wbWebAttr.addCSSImport(reportWebAttr.getCSSImport(i));
		    }
		    int len1 = reportWebAttr.getJSImportCount();
		    for (int i = 0; i < len1; i++) {
		        wbWebAttr.addJSImport(reportWebAttr.getJSImport(i));
		    }
		    if (StringUtils.isNotBlank(reportWebAttr.getTitle()) && StringUtils.isBlank(wbWebAttr.getTitle())) {
		        wbWebAttr.setTitle(reportWebAttr.getTitle());
		    }
		}
	}

    /**
     * Returns -1 instead of throwing on text that is not a number; for example, "12" gives 12 and
     * "abc" gives -1.
     */
    private int parseIntWithoutException(String str) {
        try {
            return Integer.parseInt(str);
        } catch (NumberFormatException numberFormatException) {
            return -1;
        }
    }

    /**
     * 写XML.
     *
     * @param writer XML打印类.
     */
    public void writeXML(XMLPrintWriter writer) {
        // Write order is base content, sheet settings, layer settings, write settings, then
        // privilege control.
        super.writeXML(writer);
        if (workSheetAttr != null) {
            workSheetAttr.writeXML(writer);
        }
        if (layerReportAttr != null) {
            layerReportAttr.writeXML(writer);
        }

        ReportWriteAttrProvider rwa = getReportWriteAttr();
        if (rwa != null) {
            rwa.writeXML(writer);
        }
        Object obj;
        // The getter creates a default control when none exists, so a privilege control block is
        // written every time.
        if ((obj = getWorkSheetPrivilegeControl()) != null)
            ((WorkSheetPrivilegeControl) obj).writeXML(writer);
    }

    /**
     * Equality uses the base comparison plus sheet, layer and write settings; focus, selection
     * painting and privilege control do not take part.
     */
    public boolean equals(Object o) {
        return (o instanceof WorkSheet
                && super.equals(o)
                && ComparatorUtils.equals(this.workSheetAttr, ((WorkSheet) o).workSheetAttr)
                && ComparatorUtils.equals(layerReportAttr, ((WorkSheet) o).layerReportAttr)
                && ComparatorUtils.equals(reportWriteAttr, ((WorkSheet) o).reportWriteAttr)

        );
    }


    public void cloneWithoutCellCase(AbstractECReport abs) throws CloneNotSupportedException {
        super.cloneWithoutCellCase(abs);
    }

    /**
     * 克隆本模版, 返回克隆后的备份.
     * @return 该模版的一个clone.
     */
    public Object clone() throws CloneNotSupportedException {
        // The sheet, write and layer settings are cloned deeply when present, so changes to the
        // copy in execute do not reach this template.
        WorkSheet newWorkSheet = (WorkSheet) super.clone();
        if (this.workSheetAttr != null) {
            newWorkSheet.workSheetAttr = (WorkSheetAttr) workSheetAttr.clone();
        }
        if (this.reportWriteAttr != null) {
            newWorkSheet.reportWriteAttr = (ReportWriteAttrProvider) reportWriteAttr.clone();
        }
        if (this.layerReportAttr != null) {
            newWorkSheet.layerReportAttr = (LayerReportAttr) layerReportAttr.clone();
        }
        // Going through the getter means this call gives the original sheet a default control if
        // it had none, and gives the copy a clone of it.
        newWorkSheet.workSheetPrivilegeControl = (WorkSheetPrivilegeControl) this.getWorkSheetPrivilegeControl().clone();
        return newWorkSheet;
    }

  /**
     * 创建单元格块的实现.
     * @return 单元格块的实现.
     */
    protected ElementCaseBlockImplement createElementCaseBlockImplement() {
        // The block is built from the shared TemplateCellCaseCreator instance.
        return new TemplateElementCaseBlockImplement(TemplateCellCaseCreator.getInstance());
    }

    protected CellElement createDefaultCellElementCase() {
        return new DefaultTemplateCellElement();
    }

    //region mod_column_row
    protected Object __mod_column_row(MOD_COLUMN_ROW mod) {
        // A null result from the base adjustment stops the method, so none of the sheet-specific
        // updates below run.
        if (super.__mod_column_row(mod) == null) return null;
        setFormula(mod);
        __mod_report_write_attr(mod);
        __mod_write_frozen(mod);
        WorkSheetAttr wsa = getWorkSheetAttr();
        // The sheet attribute is adjusted only for insert or delete actions and only when its
        // direction is not 2.
        if (wsa != null && wsa.getDirection() != 2) {
            if (mod instanceof InsertDeleteRowOrColumnAction) {
                ((InsertDeleteRowOrColumnAction) mod).mod_sheetAttr(wsa);
            }
        }
        return mod;
    }

    /**
     * Moves the frozen cell used in write mode through the same row and column change, so it keeps
     * pointing at the same cell after the insert or delete.
     */
    private void __mod_write_frozen(MOD_COLUMN_ROW mod) {
        ReportSettingsProvider rs = getReportSettings();
        if (rs != null) {
            rs.setWriteFrozenColumnRow(mod.mod_columnrow(rs.getWriteFrozenColumnRow()));
        }
    }

    /**
     * Every submitter and verifier in the write settings adjusts its own cell references through
     * the given change.
     */
    private void __mod_report_write_attr(MOD_COLUMN_ROW mod) {
        ReportWriteAttrProvider writeAttr = reportWriteAttr;
        if (writeAttr != null) {
            int submiterCount = writeAttr.getSubmiterCount();
            for (int i = 0; i < submiterCount; i++) {
                writeAttr.getSubmiter(i).__mod_column_row(mod);
            }
            int count = writeAttr.getVerifierCount();
            for (int i = 0; i < count; i++) {
                writeAttr.getVerifier(i).__mod_column_row(mod);
            }
        }
    }
    //region_end


    /*
   *按行列修改调整页眉页脚中的公式
   *@param 行列修改的类
  */
    private void setFormula(MOD_COLUMN_ROW mod) {
        // Page types 0 through 4 are all visited. Headers are rewritten through set, and footers
        // are rewritten by the loops below.
        for (int reportPageType = 0; reportPageType <= 4; reportPageType++) {
            if (getHeader(reportPageType) != null) {
                ReportHFProvider reportHF = getHeader(reportPageType);
                reportHF = set(reportHF, mod);
            }
            if (getFooter(reportPageType) != null) {
                ReportHFProvider reportHF = getFooter(reportPageType);
                HFElement hfElement;
                String statement;
                // Only formula elements with non-null content are rewritten, through
                // mod_fm_statement; text and other elements are left untouched.
                for (int i = 0; i < reportHF.getLeftList().size(); i++) {
                    hfElement = (HFElement) reportHF.getLeftList().get(i);
                    if (hfElement instanceof FormulaHFElement) {
                        statement = ((FormulaHFElement) hfElement).getFormulaContent();
                        if (statement != null) {
                            ((FormulaHFElement) hfElement).setFormulaContent(mod.mod_fm_statement(statement));
                        }
                    }
                }
                for (int i = 0; i < reportHF.getCenterList().size(); i++) {
                    hfElement = (HFElement) reportHF.getCenterList().get(i);
                    if (hfElement instanceof FormulaHFElement) {
                        statement = ((FormulaHFElement) hfElement).getFormulaContent();
                        if (statement != null) {
                            ((FormulaHFElement) hfElement).setFormulaContent(mod.mod_fm_statement(statement));
                        }
                    }
                }
                for (int i = 0; i < reportHF.getRightList().size(); i++) {
                    hfElement = (HFElement) reportHF.getRightList().get(i);
                    if (hfElement instanceof FormulaHFElement) {
                        statement = ((FormulaHFElement) hfElement).getFormulaContent();
                        if (statement != null) {
                            ((FormulaHFElement) hfElement).setFormulaContent(mod.mod_fm_statement(statement));
                        }
                    }
                }
            }
        }
    }

    /**
     * Rewrites the formulas in the left, center and right lists of one header or footer in place
     * and returns the same provider.
     */
    private ReportHFProvider set(ReportHFProvider reportHF, MOD_COLUMN_ROW mod) {
        HFElement hfElement;
        String statement;
        // Elements that are not FormulaHFElement and formulas with null content are skipped.
        for (int i = 0; i < reportHF.getLeftList().size(); i++) {
            hfElement = (HFElement) reportHF.getLeftList().get(i);
            if (hfElement instanceof FormulaHFElement) {
                statement = ((FormulaHFElement) hfElement).getFormulaContent();
                if (statement != null) {
                    ((FormulaHFElement) hfElement).setFormulaContent(mod.mod_fm_statement(statement));
                }
            }
        }
        for (int i = 0; i < reportHF.getCenterList().size(); i++) {
            hfElement = (HFElement) reportHF.getCenterList().get(i);
            if (hfElement instanceof FormulaHFElement) {
                statement = ((FormulaHFElement) hfElement).getFormulaContent();
                if (statement != null) {
                    ((FormulaHFElement) hfElement).setFormulaContent(mod.mod_fm_statement(statement));
                }
            }
        }
        for (int i = 0; i < reportHF.getRightList().size(); i++) {
            hfElement = (HFElement) reportHF.getRightList().get(i);
            if (hfElement instanceof FormulaHFElement) {
                statement = ((FormulaHFElement) hfElement).getFormulaContent();
                if (statement != null) {
                    ((FormulaHFElement) hfElement).setFormulaContent(mod.mod_fm_statement(statement));
                }
            }
        }
        return reportHF;
    }
}
