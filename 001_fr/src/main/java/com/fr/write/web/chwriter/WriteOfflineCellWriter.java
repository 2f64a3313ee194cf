/*
 * Offline variant of the write cell writer that builds widget configs itself instead of through
 * the parent, and so does without a widget URL. The config embeds the session id, location, report
 * index, dependency map, font size and any option items loaded for field editors. Date values for
 * date editors are turned into strings first. Append and delete row buttons get extra fixCell
 * attributes. Values that unwrap to a Painter are drawn into a bitmap, sized from column widths
 * and row heights read once in the constructor.
 */
package com.fr.write.web.chwriter;

import com.fr.base.DynamicUnitList;
import com.fr.base.FRContext;
import com.fr.base.Painter;
import com.fr.base.Style;
import com.fr.cache.Attachment;
import com.fr.data.TableDataSource;
import com.fr.form.ui.DateEditor;
import com.fr.form.ui.DependProvider;
import com.fr.form.ui.FieldEditor;
import com.fr.form.ui.MultiFileEditor;
import com.fr.form.ui.TreeEditor;
import com.fr.form.ui.Widget;
import com.fr.general.DateUtils;
import com.fr.general.FArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.report.ReportHelper;
import com.fr.report.cell.CellElement;
import com.fr.report.report.ECReport;
import com.fr.report.web.button.write.AppendRowButton;
import com.fr.report.web.button.write.DeleteRowButton;
import com.fr.report.worksheet.CalculatableReport;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.CoreGraphHelper;
import com.fr.stable.StringUtils;
import com.fr.stable.web.Repository;
import com.fr.web.RepositoryHelper;
import com.fr.web.core.SessionIDInfor;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 单元格写, 离线中使用
 */
public class WriteOfflineCellWriter extends WriteCellWriter {
    private DynamicUnitList columnWidthList;
    private DynamicUnitList rowHeightList;

    /**
     * 构造函数
     *
     * @param repo        仓库
     * @param reportIndex 模板索引
     * @param report      计算后的模板
     */
    public WriteOfflineCellWriter(Repository repo, int reportIndex, CalculatableReport report) {
        super(repo, reportIndex, report);
        // The report must be an ECReport or this cast fails; the lists are kept for sizing images
        // in unwrapLobs.
        columnWidthList = ReportHelper.getColumnWidthList((ECReport) report);
        rowHeightList = ReportHelper.getRowHeightList((ECReport) report);
    }

    @Override
    protected void processWidget(CellElement cell, Widget wi, Object rawValue, ColumnRow position, Calculator c) {
        // The parent may return early on mobile, yet the row button attributes below are still
        // written.
        super.processWidget(cell, wi, rawValue, position, c);
        if (wi instanceof AppendRowButton) {
            resTag.attr("fixCell", ((AppendRowButton) wi).getFixCell() + "");
            resTag.attr("fixCount", ((AppendRowButton) wi).getCount() + "");
        } else if (wi instanceof DeleteRowButton) {
            resTag.attr("fixCell", ((DeleteRowButton) wi).getFixCell() + "");
        }
    }

    @Override
    protected JSONObject widget2ConfigWithJSONStyle(Widget widget, Object value4Widget, ColumnRow cr4Widget, CellElement ce, int reportIndex, String fType4Widget, Calculator c) throws JSONException {
        // Timestamps pass through unchanged; a Date is formatted with DATEFORMAT1, falling back to
        // its toString if formatting throws; a blank value becomes its blank string; any other
        // value is left as is.
        if ((widget instanceof DateEditor) && value4Widget != null && !(value4Widget instanceof Timestamp)) {
            String dateString = value4Widget.toString();
            if (StringUtils.isNotBlank(dateString)) {
                try {
                    if (value4Widget instanceof Date) {
                        value4Widget = DateUtils.DATEFORMAT1.format((Date) value4Widget);
                    }
                } catch (Throwable e) {
                    value4Widget = dateString;
                }
            } else {
                value4Widget = dateString;
            }
        }
        JSONObject editorO = widget.createJSONConfig(repo, c);
        // The value is converted with the repository's calculator, not the one passed in.
        editorO.put("value", widget.value2Config(value4Widget, repo.getCalculator()));

        createItems(widget, editorO, c);

        editorO.put("sessionID", RepositoryHelper.getSessionIDInfor(repo).getSessionID());

        // A fresh ColumnRow holding only the column and row of the given position.
        editorO.put("location", ColumnRow.valueOf(cr4Widget.getColumn(), cr4Widget.getRow()));
        editorO.put("reportIndex", reportIndex);
        // Only a non-null map is put, and its key is what the parent's addHasAttr checks to set
        // the dependency flag.
        if (widget instanceof DependProvider) {
            Map map = ((DependProvider) widget).getDependenceMap();
            if (map != null) {
                editorO.put("dependenceMap", map);
            }
        }


        // The attachment flag is set only for a multi-file editor whose value is an FArray,
        // Attachment or Image.
        if (widget instanceof MultiFileEditor) {
            if (value4Widget instanceof FArray || value4Widget instanceof Attachment || value4Widget instanceof Image) {
                editorO.put("attachment", true);
            }
        }
        editorO.put("fontSize", ce.getStyle().getFRFont().getSize());
        editorO.put("widgetUrl", "");
        return editorO;
    }

    private void createItems(Widget widget, JSONObject editorO, Calculator c) {
        // The table data source is set on the calculator for every widget, even those that load no
        // items.
        SessionIDInfor sessionIDInfor = RepositoryHelper.getSessionIDInfor(repo);
        HttpServletRequest req = repo.getHttpServletReques();
        c.setAttribute(TableDataSource.class, sessionIDInfor.getTableDataSource());
        if (widget instanceof FieldEditor) {
            try {
                Object items;
                // Only field editors reach here; tree editors load their direct tree data instead
                // of the general JSON data.
                if (widget instanceof TreeEditor) {
                    items = ((TreeEditor) widget).loadDirectTreeData(sessionIDInfor, c, req);
                } else {
                    items = ((FieldEditor) widget).createJSONData(sessionIDInfor, c, req);
                }
                editorO.put("items", items);
            } catch (Exception e) {
                // A load failure is logged and leaves the items key out, while the rest of the
                // config is still returned.
                FRContext.getLogger().error("Failed to load items of widget " + widget.getWidgetName(), e);
            }
        }
    }

    @Override
    protected Object unwrapLobs(CellElement ce, Object ob) {
        Style style = ce.getStyle();
        Object value = super.unwrapLobs(ce, ob);
        if (value instanceof Painter) {
            // Pixel size at 96 DPI of the range from the cell's column to column plus span, so
            // merged cells get their full width.
            int width = columnWidthList.getRangeValue(ce.getColumn(), ce.getColumn() + ce.getColumnSpan()).toPixI(96);
            int height = rowHeightList.getRangeValue(ce.getRow(), ce.getRow() + ce.getRowSpan()).toPixI(96);
            BufferedImage bufImage = CoreGraphHelper.createBufferedImage(width, height, 2);
            Graphics2D g2d = bufImage.createGraphics();
            ((Painter) value).paint(g2d, width, height, 96, style);
            // The painted bitmap replaces the Painter value that is returned.
            g2d.dispose();
            value = bufImage;
        }
        return value;
    }

}
