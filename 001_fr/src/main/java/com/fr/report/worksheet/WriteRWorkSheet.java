/*
 * Editable result sheet made from a calculated template. Inserting rows copies the cells of the
 * row block under a given cell into new rows, moves references in copied formulas and stretches
 * ranges next to the new rows, then can recalculate. Deleting only flags cells, so the rows stay.
 * Verification and write settings come through the template and parameter map given to
 * setTemplate. importStashData replays stashed inserts, then values, then deletions, and
 * recalculates once.
 */
package com.fr.report.worksheet;

import com.fr.base.FRContext;
import com.fr.base.ResultFormula;
import com.fr.data.Verifier;
import com.fr.form.ui.Widget;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.report.cell.AbstractWriteCellElement;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.CellElementCaseCreator;
import com.fr.report.cell.DefaultWriteCellElement;
import com.fr.report.cell.ResultCellElement;
import com.fr.report.cell.WidgetAttrElem;
import com.fr.report.cell.WriteCellElement;
import com.fr.report.core.cal.BoxCE;
import com.fr.report.elementcase.mod.AbstractRowColumnMOD;
import com.fr.report.report.WriteECReport;
import com.fr.report.write.ReportWriteAttr;
import com.fr.stable.ColumnRow;
import com.fr.stable.Constants;
import com.fr.write.AppendRowData;
import com.fr.write.ReportWriteAttrProvider;
import com.fr.write.WriteException;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 填报的结果报表: 格子可改值, 可插入删除行, 按模板的填报设置校验和提交.
 */
public class WriteRWorkSheet extends CalculatableResWorkSheet implements WriteECReport {
    /**
     * Cells the inherited grid code creates are DefaultWriteCellElement, so each can hold edits
     * and the delete and new-insert flags.
     */
    private static final CellElementCaseCreator WRITE_CELL_CREATOR = new CellElementCaseCreator() {
        public CellElement createCellElement() {
            return new DefaultWriteCellElement();
        }
    };

    /**
     * Matches ranges such as $B$3:B10; groups 1 and 3 keep the column with any $, and groups 2 and
     * 4 hold the row numbers that extendRanges adjusts.
     */
    private static final Pattern RANGE = Pattern.compile("(\\$?[A-Z]+\\$?)(\\d+):(\\$?[A-Z]+\\$?)(\\d+)");

    /**
     * Transient, so it is not serialized; until setTemplate runs, getReportWriteAttr is null and
     * checkVerifiers returns an empty array.
     */
    private transient WorkSheet template;
    private transient Map parameterMap = new HashMap();

    protected CellElementCaseCreator getDefaultCellElementCaseCreator() {
        return WRITE_CELL_CREATOR;
    }

    /**
     * 计算出这张报表的模板报表和执行参数, 校验时要用.
     */
    public void setTemplate(WorkSheet template, Map parameterMap) {
        this.template = template;
        this.parameterMap = parameterMap == null ? new HashMap() : parameterMap;
    }

    public ResultCellElement getResultCellElement(int column, int row) {
        return (ResultCellElement) getCellElement(column, row);
    }

    public WriteCellElement getWriteCellElement(int column, int row) {
        CellElement cell = getCellElement(column, row);
        // Returns null rather than failing when the cell is missing or not editable.
        return cell instanceof WriteCellElement ? (WriteCellElement) cell : null;
    }

    public void addCellElement(WriteCellElement cell, boolean override) {
        super.addCellElement(cell, override);
    }

    public ReportWriteAttrProvider getReportWriteAttr() {
        return template == null ? null : template.getReportWriteAttr();
    }

    public Verifier[] checkVerifiers() {
        ReportWriteAttrProvider attr = getReportWriteAttr();
        if (attr == null) {
            return new Verifier[0];
        }
        // Verifiers are evaluated against this sheet, its data sources and the parameters given to
        // setTemplate.
        return attr.checkVerifiers(ReportWriteAttr.createCalculator(this, getTableDataSource(), parameterMap));
    }

    /**
     * 在格子所在的行(块)前或后插入 count 行, 复制这些行上的格子: 新格子没有值(公式格的公式除外), 标记为新插入.
     */
    public AppendRowData appendData(ColumnRow columnRow, boolean beforePoint, int count) {
        return simpleAppendData(columnRow, beforePoint, count, true);
    }

    /**
     * With recalculate false the caller must recalculate later, as importStashData does once after
     * all its changes.
     */
    public AppendRowData simpleAppendData(ColumnRow columnRow, boolean beforePoint, int count, boolean recalculate) {
        CellElement cell = getCellElement(columnRow.getColumn(), columnRow.getRow());
        // The block starts at the found cell's top row, since a merged cell may start above the
        // given row, and is as tall as its row span, at least 1; an empty position is a one-row
        // block.
        int from = cell == null ? columnRow.getRow() : cell.getRow();
        int height = cell == null ? 1 : Math.max(cell.getRowSpan(), 1);
        // Example: a cell at row 4 with row span 2 and count 3 gives block rows 4 and 5; inserting
        // after gives insertAt 6, inserting before gives insertAt 4, and 6 rows go in either way.
        int insertAt = beforePoint ? from : from + height;
        List source = new ArrayList();
        // Source cells are gathered before any row is inserted, so the new empty rows are never
        // copied.
        Iterator it = intersect(0, from, getColumnCount(), height);
        while (it.hasNext()) {
            source.add(it.next());
        }
        for (int n = 0; n < count * height; n++) {
            insertRow(insertAt);
        }
        // When inserting before, the source block is looked for below the new rows: in the example
        // srcFrom is 4 + 6 = 10; after, it stays at 4.
        int srcFrom = beforePoint ? from + count * height : from;
        ColumnRow firstEditable = null;
        for (int n = 0; n < count; n++) {
            for (int i = 0; i < source.size(); i++) {
                CellElement template = (CellElement) source.get(i);
                // Cells starting above the block or reaching below it, such as merges taller than
                // the block, are not copied.
                if (template.getRow() < srcFrom || template.getRow() + template.getRowSpan() > srcFrom + height) {
                    continue;
                }
                // Copy n lands n blocks below insertAt at the same offset within the block;
                // inserting after, the cell at row 5 gives 6 + 2 + 1 = 9 for n = 1.
                int newRow = insertAt + n * height + (template.getRow() - srcFrom);
                // 由模板格扩展出的格子, 新格子记住同一个模板格, 提交和引用它的公式才算上它
                AbstractWriteCellElement newCell = template instanceof BoxCE && template instanceof AbstractWriteCellElement
                        ? (AbstractWriteCellElement) template.deriveCellElement(template.getColumn(), newRow)
                        : new DefaultWriteCellElement(template.getColumn(), newRow, template.getColumnSpan(), template.getRowSpan(), null);
                Object value = template.getValue();
                // Only formula values carry over, with references into the block moved and the
                // result cleared; every other value starts empty.
                newCell.setValue(value instanceof ResultFormula
                        ? copyToNewRow((ResultFormula) value, srcFrom, height, newRow - template.getRow()) : null);
                // Each copy starts undeleted and new, with no original value, even when its source
                // row is flagged deleted.
                newCell.setDel(false);
                newCell.setStyle(template.getStyle());
                newCell.setNewInsert(true);
                newCell.setOriValue(null);
                // A widget is cloned so the new row's widget is separate from the source's; a
                // failed clone is only logged, and the first copy with a widget still becomes the
                // returned editable position.
                if (template instanceof WidgetAttrElem && ((WidgetAttrElem) template).getWidget() != null) {
                    try {
                        newCell.setWidget((Widget) ((WidgetAttrElem) template).getWidget().clone());
                    } catch (CloneNotSupportedException e) {
                        FRContext.getLogger().error(e.getMessage(), e);
                    }
                    if (firstEditable == null) {
                        firstEditable = ColumnRow.valueOf(newCell.getColumn(), newCell.getRow());
                    }
                }
                addCellElement(newCell, true);
            }
        }
        // Ranges are stretched after all copies exist and before recalculation, so totals take in
        // the new rows.
        extendRanges(beforePoint, insertAt, count * height);
        if (recalculate) {
            recalculate(this, parameterMap);
        }
        // Reports the inserted row count, the block's top row in the requested column, and the
        // first editable position, which is null when no copied cell had a widget.
        return new AppendRowData(count * height, 0, ColumnRow.valueOf(columnRow.getColumn(), from), firstEditable);
    }

    /**
     * 新格子复制公式格的公式: 引用被复制的行(from 起 height 行)的地方移动 offset 行到新行, 结果留给重算.
     */
    private static ResultFormula copyToNewRow(ResultFormula formula, final int from, final int height, final int offset) {
        try {
            // Cloning keeps the source cell's formula content and result unchanged.
            ResultFormula copy = (ResultFormula) formula.clone();
            copy.setResult(null);
            copy.setTransferContent(new AbstractRowColumnMOD(from, null) {
                protected boolean isRow() {
                    return true;
                }

                // Example: with from 3, height 2 and offset 2, references to rows 3 and 4 become 5
                // and 6, while row 7 stays.
                protected int mod(int i) {
                    return i >= from && i < from + height ? i + offset : i;
                }
            }.mod_fm_statement(formula.getTransferContent()));
            return copy;
        } catch (CloneNotSupportedException e) {
            // On a clone failure the new cell ends up with a null value.
            FRContext.getLogger().error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * 结果公式中紧挨着新行的区域(合计)延伸到新行: 插在后面时止于新行上一行的区域, 插在前面时始于新行下一行的区域.
     */
    private void extendRanges(boolean beforePoint, int insertAt, int inserted) {
        // Every formula cell on the sheet is scanned, not only those next to the new rows.
        Iterator it = cellIterator();
        while (it.hasNext()) {
            Object value = ((CellElement) it.next()).getValue();
            String content = value instanceof ResultFormula ? ((ResultFormula) value).getTransferContent() : null;
            if (content == null) {
                continue;
            }
            Matcher m = RANGE.matcher(content);
            StringBuffer sb = new StringBuffer();
            while (m.find()) {
                int start = Integer.parseInt(m.group(2));
                int end = Integer.parseInt(m.group(4));
                // Row numbers in the text are 1-based and insertAt is 0-based: inserting 2 rows
                // after at insertAt 5 turns A1:A5 into A1:A7, and inserting 2 before at insertAt 5
                // turns A8:A20 into A6:A20.
                if (!beforePoint && end == insertAt) {
                    end += inserted;
                } else if (beforePoint && start == insertAt + inserted + 1) {
                    start -= inserted;
                }
                // Unchanged matches are written back as they were; quoteReplacement stops a $ in a
                // column from being read as a group reference.
                m.appendReplacement(sb, Matcher.quoteReplacement(m.group(1) + start + ":" + m.group(3) + end));
            }
            m.appendTail(sb);
            ((ResultFormula) value).setTransferContent(sb.toString());
        }
    }

    /**
     * 删除格子所在行上的数据: 格子标记为删除, 返回删除的行.
     */
    public Rectangle deleteData(ColumnRow columnRow) throws WriteException {
        // Throws when the position holds no cell. No rows are removed; the returned rectangle
        // covers every column of the cell's row block.
        CellElement cell = getCellElement(columnRow.getColumn(), columnRow.getRow());
        if (cell == null) {
            throw new WriteException("No cell at " + columnRow);
        }
        markDeleted(cell.getRow(), Math.max(cell.getRowSpan(), 1), true);
        return new Rectangle(0, cell.getRow(), getColumnCount(), Math.max(cell.getRowSpan(), 1));
    }

    public void simpleDeleteData(ColumnRow columnRow) throws WriteException {
        deleteData(columnRow);
    }

    public void unDeleteData(ColumnRow columnRow) throws WriteException {
        CellElement cell = getCellElement(columnRow.getColumn(), columnRow.getRow());
        if (cell == null) {
            throw new WriteException("No cell at " + columnRow);
        }
        // Clears the flag over the same row block that deleteData marks.
        markDeleted(cell.getRow(), Math.max(cell.getRowSpan(), 1), false);
    }

    private void markDeleted(int row, int height, boolean del) {
        // Cells that are not WriteCellElement keep their state.
        Iterator it = intersect(0, row, getColumnCount(), height);
        while (it.hasNext()) {
            Object cell = it.next();
            if (cell instanceof WriteCellElement) {
                ((WriteCellElement) cell).setDel(del);
            }
        }
    }

    /**
     * 格子所在扩展区域的起点: 这一行上最左边的格子.
     */
    public ColumnRow getRelativeColumnRow(ColumnRow columnRow) {
        // Example: for column 3 on a row whose cells sit at columns 1 and 4, the result is column
        // 1; with no cell further left, the given column is kept.
        CellElement cell = getCellElement(columnRow.getColumn(), columnRow.getRow());
        int row = cell == null ? columnRow.getRow() : cell.getRow();
        Iterator it = getRow(row);
        int column = columnRow.getColumn();
        while (it.hasNext()) {
            column = Math.min(column, ((CellElement) it.next()).getColumn());
        }
        return ColumnRow.valueOf(column, row);
    }

    /**
     * 模板格子扩展出的第一个结果格子的位置; 没有时按行列映射找.
     */
    public ColumnRow getResultColumnRow(ColumnRow templateColumnRow) {
        // The first match in cellIterator order wins.
        Iterator it = cellIterator();
        while (it.hasNext()) {
            CellElement cell = (CellElement) it.next();
            if (cell instanceof BoxCE && ComparatorUtils.equals(((BoxCE) cell).getColumnRowFrom(), templateColumnRow)) {
                return ColumnRow.valueOf(cell.getColumn(), cell.getRow());
            }
        }
        return ColumnRow.valueOf(indexOf(getColumnMappingArray(), templateColumnRow.getColumn()),
                indexOf(getRowMappingArray(), templateColumnRow.getRow()));
    }

    /**
     * Returns the first index whose mapped value equals origin, e.g. mapping {0, 0, 1} with origin
     * 1 gives 2; a null array or no match gives origin itself.
     */
    private static int indexOf(int[] mapping, int origin) {
        for (int i = 0; mapping != null && i < mapping.length; i++) {
            if (mapping[i] == origin) {
                return i;
            }
        }
        return origin;
    }

    /**
     * 导入暂存的填报数据: 先插入行(irs), 再写格子值(cvs, 格子名到值), 最后删除行(drs).
     */
    public void importStashData(JSONObject cellValues, JSONArray rows, JSONArray insertRows, JSONArray deleteRows) throws Exception {
        // Each stashed row is rebuilt by appending one row after row - 1 without recalculating;
        // row 0 is skipped since no row lies above it. Inserting first lets the cell keys below
        // name positions in the grown sheet.
        for (int i = 0; i < insertRows.length(); i++) {
            int row = insertRows.getInt(i);
            if (row > 0) {
                simpleAppendData(ColumnRow.valueOf(0, row - 1), false, 1, false);
            }
        }
        Iterator keys = cellValues.keys();
        while (keys.hasNext()) {
            String key = (String) keys.next();
            ColumnRow cr = ColumnRow.valueOf(key);
            WriteCellElement cell = getWriteCellElement(cr.getColumn(), cr.getRow());
            if (cell != null) {
                // The original value is saved only on the first change, so importing twice keeps
                // the value from before any edit.
                if (cell.getOriValue() == Constants.INIT_NULL) {
                    cell.setOriValue(cell.getValue());
                }
                cell.setValue(cellValues.get(key));
            }
        }
        for (int i = 0; i < deleteRows.length(); i++) {
            // Deletions come last and flag one row each.
            markDeleted(deleteRows.getInt(i), 1, true);
        }
        recalculate(this, parameterMap);
    }
}
