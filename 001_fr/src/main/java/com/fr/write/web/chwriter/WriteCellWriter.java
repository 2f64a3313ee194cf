/*
 * Renders the cells of a fill-in report as HTML td tags by overriding the rendering hooks of the
 * editable cell writer, and writes everything onto the shared resTag inherited from it. Deleted
 * cells get a "del" class and are treated as invisible, which also stops their background from
 * being drawn. For a cell with a widget, processWidget writes the cell size, zero horizontal
 * padding and the widget's JSON config into an "editor" or "widget" attribute. It then flags
 * dependency, watermark and attachment keys found in that config. processOtherAttributes adds the
 * position attribute and a "presentable" class for cells with a present.
 */
package com.fr.write.web.chwriter;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.present.Present;
import com.fr.form.ui.NameWidget;
import com.fr.form.ui.Widget;
import com.fr.form.ui.WidgetManager;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.WriteCellElement;
import com.fr.report.worksheet.CalculatableReport;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.web.Repository;
import com.fr.web.core.chwriter.EditableCellWriter;
import com.fr.web.core.chwriter.HtmlWriteCellBox;

/**
 * 单元格写
 */
public class WriteCellWriter extends EditableCellWriter {

    /**
     * 构造函数
     *
     * @param repo        报表的数据仓库
     * @param reportIndex 报表对应模板索引
     * @param report      需要输出HTML的报表模板
     */
    public WriteCellWriter(Repository repo, int reportIndex, CalculatableReport report) {
        super(repo, reportIndex, report);
    }

    /**
     * 生成td的position属性
     *
     * @param crs         crs
     * @param reportIndex 模板索引
     * @return 各位置后附模板索引，多个位置之间以“-”连接
     */
    private static String generateTdPositionAttr(ColumnRow[] crs, int reportIndex) {
        // With two ColumnRows whose string forms are A1 and B2 and reportIndex 0, the result is
        // "A1-0-B2-0"; an empty array gives an empty string.
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < crs.length; i++) {
            if (i > 0) {
                // The same dash joins each position to its index and the positions to each other.
                stringBuffer.append('-');
            }
            stringBuffer.append(crs[i] + "-" + reportIndex);
        }
        return stringBuffer.toString();
    }

    /**
     * 单元格是否可见
     * 若标记为删除则，不显示
     *
     * @param box 单元格盒子
     * @return 可见，返回true, 否则返回false
     */
    @Override
    protected boolean isVisible(HtmlWriteCellBox box) {
        // Every cell passed to this writer is assumed to be a WriteCellElement; any other type
        // throws ClassCastException here.
        WriteCellElement wce = (WriteCellElement) box.getCell();
        if (wce.isDel()) {
            // The class is set before returning false so the hidden td still carries the deleted
            // marker.
            resTag.cls("del");
            return false;
        }
        return super.isVisible(box);
    }

    /**
     * Delegating to isVisible means any cell the parent hides also gets no background, and deleted
     * cells get the "del" class added again here.
     */
    @Override
    protected boolean shouldDrawBackground(HtmlWriteCellBox box) {
        // 不可见的单元格不画背景
        return isVisible(box);
    }

    @Override
    protected Object getDisplayValue(CellElement cell, Object rawValue) {
        // In preview mode a cell with a present shows its computed show value, skipping the
        // parent's formatting.
        if (cellGUIAttr.isPreviewContent() && ((WriteCellElement) cell).getPresent() != null) {
            // 如果是预览状态， 且有展示效果，直接返回展示值
            return ((WriteCellElement) cell).getShowValue();
        }
        return super.getDisplayValue(cell, rawValue);
    }

    @Override
    protected Widget getWidgetOfCell(CellElement cell) {
        // May return null, which skipValueWrapper checks before use.
        return ((WriteCellElement) cell).getWidget();
    }

    /**
     * 输出js对象，包含了控件的属性信息
     *
     * @param cell     单元格元素
     * @param wi       控件
     * @param rawValue 原始值
     * @param position 单元格位置
     * @param c        计算器
     */
    @Override
    protected void processWidget(CellElement cell, Widget wi, Object rawValue, ColumnRow position, Calculator c) {
        // On a mobile browser a widget without mobile support is dropped entirely, so no size or
        // config attributes are written.
        if (repo.getBrowser().isMobile() && !wi.supportMobile()) {
            return;
        }
        resTag.attr("widgetWidth", cellWidth + "");
        resTag.attr("widgetHeight", cellHeight + "");
        resTag.css("padding-left", "0").css("padding-right", "0");
        try {
            // The config is built from the widget as given, before a NameWidget is resolved below.
            JSONObject jo = widget2ConfigWithJSONStyle(wi, rawValue, position, (WriteCellElement) cell, reportIndex, null, c);
            String config = jo.toString();
            if (wi instanceof NameWidget) {
                // A NameWidget is looked up by name in the global WidgetManager only to decide
                // between the editor and widget attributes.
                wi = WidgetManager.getInstance().getWidgetConfig(((NameWidget) wi).getName()).toWidget();
            }
            if (wi.isEditor()) {
                resTag.attr("editor", config);
            } else {
                resTag.attr("widget", config);
            }
            addHasAttr(jo);
        } catch (JSONException e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
    }

    /**
     * 根据控件配置标记依赖、水印、附件属性
     *
     * @param jo 控件配置
     */
    private void addHasAttr(JSONObject jo) {
        // Either key alone sets the dependency flag.
        if (jo.has("dependenceMap") || jo.has("dependence")) {
            resTag.attr("hasDependece", "true");
        }
        if (jo.has("watermark")) {
            resTag.attr("hasWatermark", "true");
        }
        if (jo.has("attachment")) {
            resTag.attr("hasAttachment", "true");
        }
    }

    /**
     * 自己设置一些，该体系下的属性值
     *
     * @param box 单元格盒子
     */
    @Override
    protected void processOtherAttributes(HtmlWriteCellBox box) {
        super.processOtherAttributes(box);
        WriteCellElement wce = (WriteCellElement) box.getCell();
        ColumnRow[] columnRows = box.getHtmlID();
        // Cells without an HTML id get no position attribute.
        if (columnRows != null) {
            resTag.attr("position", generateTdPositionAttr(columnRows, reportIndex));
        }
        Present present = wce.getPresent();
        if (present != null) {
            resTag.cls("presentable");
        }
    }

    /**
     * 是否跳过值包装器
     *
     * @param ce 单元格元素
     * @return 返回true, 表示skip, false表示不skip
     */
    @Override
    public boolean skipValueWrapper(CellElement ce) {
        // Skips the wrapper only for a cell that has a widget that is not an editor; cells without
        // a widget keep it.
        return getWidgetOfCell(ce) != null && !getWidgetOfCell(ce).isEditor();
    }

    /**
     * 获取值外包装的高度
     *
     * @param box 单元格盒子
     * @return height
     */
    @Override
    public int getHeightOfValueWrapper(HtmlWriteCellBox box) {
        // Only half the summed border widths is subtracted: cellHeight 20 with borders 1 and 2
        // gives (1+2+1)/2 = 2 by integer division, so 18.
        return cellHeight - (BaseUtils.getBorderWidth(box.getCell().getStyle().getBorderTop()) +
                BaseUtils.getBorderWidth(box.getCell().getStyle().getBorderBottom()) + 1) / 2;
    }

}
