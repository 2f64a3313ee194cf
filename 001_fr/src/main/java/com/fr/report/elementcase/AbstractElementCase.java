/*
 * Keeps a grid in memory: cells in a CellCase, row heights and column widths in DynamicUnitLists,
 * an ordered list of float elements, and row and column privilege controls keyed by index.
 * Inserting or removing a row or column updates the cells, the size list and the privilege keys
 * together, so they stay aligned. __mod_column_row then rewrites the cell references held in cell
 * values, expand attributes and float element values. The same state is read from XML child tags
 * one tag at a time, written back as tags, copied in clone with each part replaced by its own
 * clone, and compared in equals.
 */
package com.fr.report.elementcase;

import com.fr.base.BaseUtils;
import com.fr.base.DynamicUnitList;
import com.fr.base.GraphHelper;
import com.fr.base.ScreenResolution;
import com.fr.base.Utils;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.MOD_COLUMN_ROW;
import com.fr.page.ReportPageAttrProvider;
import com.fr.privilege.finegrain.ColumnRowPrivilegeControl;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.FloatElement;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cellcase.CellCase;
import com.fr.report.cellcase.DefaultCellCase;
import com.fr.stable.StringUtils;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;
import com.fr.stable.unit.UNITConstants;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;
import com.fr.xml.ReportXMLUtils;
import java.awt.Font;
import java.awt.FontMetrics;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 单元格网格的公共实现: 格子, 行高列宽, 悬浮元素, 行列权限和分页属性.
 * 子类决定新建格子的类型(createDefaultCellElementCase).
 */
public abstract class AbstractElementCase implements ElementCase, Cloneable, Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Subclasses reach the cell store directly; setCellCase replaces it wholesale, and the cache
     * methods only call recalculate on it.
     */
    protected CellCase cellcase = new DefaultCellCase();
    /**
     * DEFAULT_ROW_HEIGHT is passed as the list's default; the list's size takes part in
     * getRowCount, so rows that only have a height still count.
     */
    private DynamicUnitList rowHeightList = new DynamicUnitList(UNITConstants.DEFAULT_ROW_HEIGHT, 0);
    private DynamicUnitList columnWidthList = new DynamicUnitList(UNITConstants.DEFAULT_COL_WIDTH, 0);
    /**
     * Raw list of FloatElement; the list order is what the bring and send methods rearrange, and
     * addFloatElement keeps nulls and equal duplicates out.
     */
    private List floatElementList = new ArrayList();
    private ReportPageAttrProvider reportPageAttr;
    /**
     * Maps an Integer row index to its ColumnRowPrivilegeControl; entries are created on demand by
     * privilegeControl and renumbered when rows are inserted or removed.
     */
    private Map rowPrivilegeControlMap = new HashMap();
    private Map columnPrivilegeControlMap = new HashMap();

    /**
     * 设置值时位置上没有格子, 用它新建格子.
     */
    protected abstract CellElement createDefaultCellElementCase();

    public CellCase getCellCase() {
        return cellcase;
    }

    public void setCellCase(CellCase cellCase) {
        this.cellcase = cellCase;
    }

    public DynamicUnitList getRowHeightList_DEC() {
        return rowHeightList;
    }

    public void setRowHeightList_DEC(DynamicUnitList rowHeightList) {
        this.rowHeightList = rowHeightList;
    }

    public DynamicUnitList getColumnWidthList_DEC() {
        return columnWidthList;
    }

    public void setColumnWidthList_DEC(DynamicUnitList columnWidthList) {
        this.columnWidthList = columnWidthList;
    }

    public ReportPageAttrProvider getReportPageAttr() {
        return reportPageAttr;
    }

    public void setReportPageAttr(ReportPageAttrProvider reportPageAttr) {
        this.reportPageAttr = reportPageAttr;
    }

    // ---- 行列权限 ----

    public void addRowPrivilegeControl(int row, String selectedRole) {
        privilegeControl(rowPrivilegeControlMap, row).addInvisibleRole(selectedRole);
    }

    public void addColumPrivilegeControl(int column, String selectedRole) {
        privilegeControl(columnPrivilegeControlMap, column).addInvisibleRole(selectedRole);
    }

    /**
     * Removing also creates an empty control for a row that had none, so afterwards
     * getRowPrivilegeControl returns non-null and writeXML emits a tag for that row.
     */
    public void removeRowPrivilegeControl(int row, String selectedRole) {
        privilegeControl(rowPrivilegeControlMap, row).removeInvisibleRole(selectedRole);
    }

    public void removeColumPrivilegeControl(int column, String selectedRole) {
        privilegeControl(columnPrivilegeControlMap, column).removeInvisibleRole(selectedRole);
    }

    public ColumnRowPrivilegeControl getRowPrivilegeControl(int row) {
        // Returns null for a row that was never touched; unlike the add and remove methods, this
        // does not create an entry.
        return (ColumnRowPrivilegeControl) rowPrivilegeControlMap.get(Integer.valueOf(row));
    }

    public ColumnRowPrivilegeControl getColumnPrivilegeControl(int column) {
        return (ColumnRowPrivilegeControl) columnPrivilegeControlMap.get(Integer.valueOf(column));
    }

    private ColumnRowPrivilegeControl privilegeControl(Map map, int index) {
        Integer key = Integer.valueOf(index);
        ColumnRowPrivilegeControl control = (ColumnRowPrivilegeControl) map.get(key);
        if (control == null) {
            control = new ColumnRowPrivilegeControl();
            map.put(key, control);
        }
        return control;
    }

    // ---- 格子 ----

    public void addCellElement(CellElement cell) {
        addCellElement(cell, true);
    }

    /**
     * override is passed straight to the CellCase; the one-argument form uses true, while
     * setCellValue and XML reading use false.
     */
    public void addCellElement(CellElement cell, boolean override) {
        cellcase.add(cell, override);
    }

    public boolean removeCellElement(CellElement cell) {
        return cellcase.remove(cell);
    }

    public CellElement removeCellElement(int column, int row) {
        return cellcase.remove(column, row);
    }

    public void removeAllCellElements() {
        cellcase.removeAll();
    }

    public CellElement getCellElement(int column, int row) {
        return cellcase.get(column, row);
    }

    public Object getCellValue(int column, int row) {
        CellElement cell = getCellElement(column, row);
        return cell == null ? null : cell.getValue();
    }

    /**
     * 位置上没有格子时新建一个.
     */
    public void setCellValue(int column, int row, Object newValue) {
        CellElement cell = getCellElement(column, row);
        // The new cell gets its position before it is added; setting null on an empty position
        // therefore still leaves a cell behind.
        if (cell == null) {
            cell = createDefaultCellElementCase();
            cell.setColumn(column);
            cell.setRow(row);
            addCellElement(cell, false);
        }
        cell.setValue(newValue);
    }

    public Iterator cellIterator() {
        return cellcase.cellIterator();
    }

    public Iterator getRow(int rowIndex) {
        return cellcase.getRow(rowIndex);
    }

    public Iterator getColumn(int columnIndex) {
        return cellcase.getColumn(columnIndex);
    }

    public Iterator intersect(int column, int row, int width, int height) {
        return cellcase.intersect(column, row, width, height);
    }

    /**
     * 列数是格子和设置过列宽的列中较大的.
     */
    public int getColumnCount() {
        return Math.max(cellcase.getColumnCount(), columnWidthList.size());
    }

    public int getRowCount() {
        return Math.max(cellcase.getRowCount(), rowHeightList.size());
    }

    /**
     * 把区域内的格子合成一个: 保留左上角的格子(没有时取区域内第一个格子), 其他的删掉.
     */
    public void merge(int rowFrom, int rowTo, int colFrom, int colTo) {
        // Width and height are inclusive counts: rows 2 to 4 and column 1 give an intersection
        // starting at (1, 2) with width 1 and height 3.
        Iterator it = intersect(colFrom, rowFrom, colTo - colFrom + 1, rowTo - rowFrom + 1);
        List cells = new ArrayList();
        while (it.hasNext()) {
            cells.add(it.next());
        }
        CellElement kept = getCellElement(colFrom, rowFrom);
        if (kept == null && !cells.isEmpty()) {
            // In this fallback the kept cell is itself one of the collected cells; it is removed
            // in the loop below and added again once its position and spans are reset.
            kept = (CellElement) cells.get(0);
        }
        if (kept == null) {
            kept = createDefaultCellElementCase();
        }
        for (int i = 0; i < cells.size(); i++) {
            cellcase.remove((CellElement) cells.get(i));
        }
        kept.setColumn(colFrom);
        kept.setRow(rowFrom);
        // Spans are inclusive: colFrom 1 and colTo 3 give a column span of 3.
        kept.setColumnSpan(colTo - colFrom + 1);
        kept.setRowSpan(rowTo - rowFrom + 1);
        addCellElement(kept, true);
    }

    public void recalculateCellCase() {
        cellcase.recalculate();
    }

    /**
     * 网格全部放在内存中, 没有要缓存到外存的格子.
     */
    public void cacheCellElement(int maxCount, int activePoolCount, boolean cacheFirst) {
        // maxCount, activePoolCount and cacheFirst are ignored; the call only recalculates the
        // cell store.
        cellcase.recalculate();
    }

    public void releaseCellElementCache() {
        cellcase.recalculate();
    }

    // ---- 行列 ----

    public void insertRow(int rowIndex) {
        cellcase.insertRow(rowIndex);
        // Heights move only when the row lies inside the stored list; inserting past its end
        // leaves the list as it is.
        if (rowIndex < rowHeightList.size()) {
            rowHeightList.insert(rowIndex);
        }
        // Privilege keys at rowIndex and above move up by one: keys {1, 3} with an insert at 3
        // become {1, 4}.
        shiftPrivilege(rowPrivilegeControlMap, rowIndex, 1);
    }

    public void removeRow(int rowIndex) {
        cellcase.removeRow(rowIndex);
        if (rowIndex < rowHeightList.size()) {
            rowHeightList.remove(rowIndex);
        }
        // The removed row's control is dropped first, and then the later keys move down: keys {1,
        // 2, 5} with a removal at 2 become {1, 4}.
        rowPrivilegeControlMap.remove(Integer.valueOf(rowIndex));
        shiftPrivilege(rowPrivilegeControlMap, rowIndex + 1, -1);
    }

    public void insertColumn(int columnIndex) {
        cellcase.insertColumn(columnIndex);
        if (columnIndex < columnWidthList.size()) {
            columnWidthList.insert(columnIndex);
        }
        shiftPrivilege(columnPrivilegeControlMap, columnIndex, 1);
    }

    public void removeColumn(int columnIndex) {
        cellcase.removeColumn(columnIndex);
        if (columnIndex < columnWidthList.size()) {
            columnWidthList.remove(columnIndex);
        }
        columnPrivilegeControlMap.remove(Integer.valueOf(columnIndex));
        shiftPrivilege(columnPrivilegeControlMap, columnIndex + 1, -1);
    }

    private void shiftPrivilege(Map map, int from, int delta) {
        if (map.isEmpty()) {
            return;
        }
        // The keys are rebuilt into a fresh map rather than updated in place, so a moved key
        // cannot overwrite an entry that has not been moved yet. The remove paths delete the one
        // key that would collide before calling this.
        Map shifted = new HashMap();
        Iterator it = map.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            int index = ((Integer) entry.getKey()).intValue();
            shifted.put(Integer.valueOf(index >= from ? index + delta : index), entry.getValue());
        }
        map.clear();
        map.putAll(shifted);
    }

    /**
     * 插入删除行列后, 调整格子中公式, 悬浮元素等对格子的引用.
     * 返回 this, 子类据此判断是否继续调整自己的属性.
     */
    public Object __mod_column_row(MOD_COLUMN_ROW mod) {
        Iterator it = cellIterator();
        while (it.hasNext()) {
            CellElement cell = (CellElement) it.next();
            Object value = cell.getValue();
            if (value != null) {
                // Each non-null value is replaced by what mod_object returns, so mod may hand back
                // a new object; the expand attribute is changed in place instead.
                cell.setValue(mod.mod_object(value));
            }
            CellExpandAttr expandAttr = cell.getCellExpandAttr();
            if (expandAttr != null) {
                expandAttr.modColumnRow(mod);
            }
        }
        // Float element values get the same rewrite; row heights, column widths and privilege maps
        // are not touched here.
        for (int i = 0; i < floatElementList.size(); i++) {
            FloatElement floatElement = (FloatElement) floatElementList.get(i);
            if (floatElement.getValue() != null) {
                floatElement.setValue(mod.mod_object(floatElement.getValue()));
            }
        }
        return this;
    }

    public FU getColumnWidth(int column) {
        // setColumnWidth accepts any UNIT; the getter converts the stored value to FU on the way
        // out.
        return FU.getInstance(columnWidthList.get(column).toFU());
    }

    public void setColumnWidth(int column, UNIT newValue) {
        columnWidthList.set(column, newValue);
    }

    public FU getRowHeight(int row) {
        return FU.getInstance(rowHeightList.get(row).toFU());
    }

    public void setRowHeight(int row, UNIT newValue) {
        rowHeightList.set(row, newValue);
    }

    // ---- 悬浮元素 ----

    public void addFloatElement(FloatElement floatElement) {
        // Null elements and elements equal to one already present are ignored, and readXML goes
        // through this path too.
        if (floatElement != null && !floatElementList.contains(floatElement)) {
            floatElementList.add(floatElement);
        }
    }

    public FloatElement getFloatElement(String name) {
        for (int i = 0; i < floatElementList.size(); i++) {
            FloatElement floatElement = (FloatElement) floatElementList.get(i);
            // The comparison is null-safe, and the first match wins, so a later element with the
            // same name cannot be found by name.
            if (ComparatorUtils.equals(floatElement.getName(), name)) {
                return floatElement;
            }
        }
        return null;
    }

    public Iterator floatIterator() {
        // The iterator runs over a snapshot, so callers can add or remove float elements while
        // iterating without disturbing it.
        return new ArrayList(floatElementList).iterator();
    }

    public void removeAllFloatElements() {
        floatElementList.clear();
    }

    public boolean removeFloatElement(FloatElement floatElement) {
        return floatElementList.remove(floatElement);
    }

    public FloatElement removeFloatElement(String name) {
        FloatElement floatElement = getFloatElement(name);
        if (floatElement != null) {
            floatElementList.remove(floatElement);
        }
        return floatElement;
    }

    /**
     * 列表中靠后的悬浮元素画在上面.
     */
    public void bringFloatElementForward(FloatElement floatElement) {
        int index = floatElementList.indexOf(floatElement);
        // The element moves one step toward the end by swapping with its neighbour; an element
        // already last, or not in the list, stays put.
        if (index >= 0 && index < floatElementList.size() - 1) {
            Collections.swap(floatElementList, index, index + 1);
        }
    }

    public void bringFloatElementToFront(FloatElement floatElement) {
        // Only an element that is already in the list is moved; removing it and adding it again
        // puts it last.
        if (floatElementList.remove(floatElement)) {
            floatElementList.add(floatElement);
        }
    }

    public void sendFloatElementBackward(FloatElement floatElement) {
        int index = floatElementList.indexOf(floatElement);
        // Index 0 is already first, and -1, meaning absent, also fails this test.
        if (index > 0) {
            Collections.swap(floatElementList, index, index - 1);
        }
    }

    public void sendFloatElementToBack(FloatElement floatElement) {
        if (floatElementList.remove(floatElement)) {
            floatElementList.add(0, floatElement);
        }
    }

    // ---- 自适应 ----

    /**
     * 行高不够放下格子的内容(按列宽折行)时, 加高格子的最后一行.
     */
    public void shrinkTOFitRowHeightForCellElement(CellElement cellElement) {
        // Nothing is measured without a value; the available width is summed over every spanned
        // column, in pixels at screen resolution.
        if (cellElement == null || cellElement.getValue() == null) {
            return;
        }
        int resolution = ScreenResolution.getScreenResolution();
        int width = 0;
        for (int i = 0; i < cellElement.getColumnSpan(); i++) {
            width += getColumnWidth(cellElement.getColumn() + i).toPixI(resolution);
        }
        Font font = cellElement.getStyle().getFRFont().applyResolutionNP(resolution);
        FontMetrics fm = GraphHelper.getFontMetrics(font);
        int lineCount = lineCount(Utils.objectToString(cellElement.getValue()), fm, width);
        // Example: a 250-pixel line in a 100-pixel cell needs 3 lines; with a 15-pixel font height
        // the preferred height is 3*15+2 = 47 pixels.
        int preferred = lineCount * fm.getHeight() + 2;
        int current = 0;
        for (int i = 0; i < cellElement.getRowSpan(); i++) {
            current += getRowHeight(cellElement.getRow() + i).toPixI(resolution);
        }
        // Only the last spanned row grows, and only by the shortfall: two 20-pixel rows against 47
        // make the last row 20+7 = 27 pixels. Rows are never shrunk here.
        if (preferred > current) {
            int last = cellElement.getRow() + cellElement.getRowSpan() - 1;
            int lastHeight = getRowHeight(last).toPixI(resolution);
            setRowHeight(last, FU.valueOfPix(lastHeight + preferred - current, resolution));
        }
    }

    /**
     * 列宽不够放下格子最长的一行时, 加宽格子的最后一列.
     */
    public void shrinkTOFitColumnWidthForCellElement(CellElement cellElement) {
        if (cellElement == null || cellElement.getValue() == null) {
            return;
        }
        int resolution = ScreenResolution.getScreenResolution();
        Font font = cellElement.getStyle().getFRFont().applyResolutionNP(resolution);
        FontMetrics fm = GraphHelper.getFontMetrics(font);
        String[] lines = Utils.objectToString(cellElement.getValue()).split("\n");
        int preferred = 0;
        for (int i = 0; i < lines.length; i++) {
            // Each hard line is measured on its own with 4 pixels of padding, and the widest line
            // decides.
            preferred = Math.max(preferred, fm.stringWidth(lines[i]) + 4);
        }
        int current = 0;
        for (int i = 0; i < cellElement.getColumnSpan(); i++) {
            current += getColumnWidth(cellElement.getColumn() + i).toPixI(resolution);
        }
        if (preferred > current) {
            int last = cellElement.getColumn() + cellElement.getColumnSpan() - 1;
            int lastWidth = getColumnWidth(last).toPixI(resolution);
            // The shortfall again goes to the last spanned column only, so for a 130-pixel need
            // across 60 and 50 pixels, the second column becomes 70.
            setColumnWidth(last, FU.valueOfPix(lastWidth + preferred - current, resolution));
        }
    }

    private static int lineCount(String text, FontMetrics fm, int width) {
        String[] lines = text.split("\n");
        int count = 0;
        for (int i = 0; i < lines.length; i++) {
            int w = fm.stringWidth(lines[i]);
            // This is ceiling division per hard line: a 200-pixel line in a width of 100 gives
            // (200+99)/100 = 2. An empty line still counts as 1, and a width of zero or less
            // counts every line as 1 instead of dividing.
            count += width <= 0 ? 1 : Math.max(1, (w + width - 1) / width);
        }
        return count;
    }

    // ---- XML ----

    /**
     * 读行高(RowHeight), 列宽(ColumnWidth), 格子(CellElementList), 悬浮元素(FloatElementList),
     * 分页属性(ReportPageAttr)和行列权限(RowPrivilegeControl, ColumnPrivilegeControl).
     */
    public void readXML(XMLableReader reader) {
        // The method is called once for each child tag, and the tag name decides which part of the
        // state is replaced or added to.
        if (!reader.isChildNode()) {
            return;
        }
        String tagName = reader.getTagName();
        if ("RowHeight".equals(tagName)) {
            // A RowHeight tag replaces the whole list, its default included.
            rowHeightList = readUnitList(reader, UNITConstants.DEFAULT_ROW_HEIGHT);
        } else if ("ColumnWidth".equals(tagName)) {
            columnWidthList = readUnitList(reader, UNITConstants.DEFAULT_COL_WIDTH);
        } else if ("CellElementList".equals(tagName)) {
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader reader) {
                    if (reader.isChildNode()) {
                        // Each child node becomes a cell made by the subclass, filled from XML,
                        // and added with override false.
                        CellElement cell = createDefaultCellElementCase();
                        reader.readXMLObject(cell);
                        addCellElement(cell, false);
                    }
                }
            });
        } else if ("FloatElementList".equals(tagName)) {
            List list = new ArrayList();
            // Float elements go through addFloatElement, so nulls and duplicates read from the
            // file are dropped.
            ReportXMLUtils.readFloatElementList(reader, list, this);
            for (int i = 0; i < list.size(); i++) {
                addFloatElement((FloatElement) list.get(i));
            }
        } else if ("ReportPageAttr".equals(tagName)) {
            ReportPageAttrProvider attr = (ReportPageAttrProvider) StableFactory.createXmlObject("ReportPageAttr");
            reader.readXMLObject(attr);
            setReportPageAttr(attr);
        } else if ("RowPrivilegeControl".equals(tagName) || "ColumnPrivilegeControl".equals(tagName)) {
            // 0 is the fallback when the index attribute is missing; a later tag with the same
            // index replaces the earlier control.
            int index = reader.getAttrAsInt("index", 0);
            ColumnRowPrivilegeControl control = new ColumnRowPrivilegeControl();
            reader.readXMLObject(control);
            ("RowPrivilegeControl".equals(tagName) ? rowPrivilegeControlMap : columnPrivilegeControlMap)
                    .put(Integer.valueOf(index), control);
        }
    }

    private DynamicUnitList readUnitList(XMLableReader reader, UNIT defaultValue) {
        // The given default is the fallback for the defaultValue attribute. The text is a
        // comma-separated list of FU longs placed at positions 0, 1, 2 and so on, so "5,7" sets
        // entries 0 and 1.
        long defaultFU = reader.getAttrAsLong("defaultValue", defaultValue.toFU());
        DynamicUnitList list = new DynamicUnitList(FU.getInstance(defaultFU), 0);
        String text = reader.getElementValue();
        if (StringUtils.isNotBlank(text)) {
            long[] values = BaseUtils.toLongArrayFromStr(text, ',');
            for (int i = 0; i < values.length; i++) {
                list.set(i, FU.getInstance(values[i]));
            }
        }
        return list;
    }

    private void writeUnitList(XMLPrintWriter writer, String tag, DynamicUnitList list) {
        // Every entry up to size() is written along with the default, which is what readUnitList
        // needs to rebuild the same list.
        long[] values = new long[list.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = list.get(i).toFU();
        }
        writer.startTAG(tag).attr("defaultValue", list.getDefaultValue().toFU())
                .textNode(BaseUtils.toLongArrayString(values, ',')).end();
    }

    public void writeXML(XMLPrintWriter writer) {
        writeCommonXML(writer);
        // Privilege tags follow the common part; readXML dispatches on the tag name, so the order
        // of tags does not matter when reading.
        writePrivilege(writer, "RowPrivilegeControl", rowPrivilegeControlMap);
        writePrivilege(writer, "ColumnPrivilegeControl", columnPrivilegeControlMap);
    }

    private void writePrivilege(XMLPrintWriter writer, String tag, Map map) {
        Iterator it = map.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            ColumnRowPrivilegeControl control = (ColumnRowPrivilegeControl) entry.getValue();
            // The map key becomes the index attribute that readXML reads back.
            writer.startTAG(tag).attr("index", ((Integer) entry.getKey()).intValue());
            control.writeXML(writer);
            writer.end();
        }
    }

    /**
     * 行高, 列宽, 分页属性, 格子和悬浮元素.
     */
    public void writeCommonXML(XMLPrintWriter writer) {
        writeUnitList(writer, "RowHeight", rowHeightList);
        writeUnitList(writer, "ColumnWidth", columnWidthList);
        // The page attribute is written only when set; CellElementList is written even when empty,
        // while FloatElementList is skipped when the list is empty.
        if (reportPageAttr != null) {
            reportPageAttr.writeXML(writer);
        }
        writer.startTAG("CellElementList");
        Iterator it = cellIterator();
        while (it.hasNext()) {
            ReportXMLUtils.writeCellElement(writer, (CellElement) it.next());
        }
        writer.end();
        if (!floatElementList.isEmpty()) {
            writer.startTAG("FloatElementList");
            for (int i = 0; i < floatElementList.size(); i++) {
                ReportXMLUtils.writeFloatElement(writer, (FloatElement) floatElementList.get(i));
            }
            writer.end();
        }
    }

    // ---- 克隆 ----

    /**
     * 克隆除格子以外的内容, 格子为空.
     */
    public Object cloneWithoutCellCase() throws CloneNotSupportedException {
        // super.clone copies field references, so every shared field is replaced: cellcase here
        // with an empty store, the rest in cloneAttributes.
        AbstractElementCase cloned = (AbstractElementCase) super.clone();
        cloned.cellcase = new DefaultCellCase();
        cloneAttributes(cloned);
        return cloned;
    }

    /**
     * 把除格子以外的内容克隆到另一个网格.
     */
    public void cloneWithoutCellCase(AbstractElementCase target) throws CloneNotSupportedException {
        // A null target is ignored; otherwise the target keeps its own cells and takes copies of
        // everything else.
        if (target == null) {
            return;
        }
        cloneAttributes(target);
    }

    private void cloneAttributes(AbstractElementCase target) throws CloneNotSupportedException {
        // Lists, float elements, the page attribute and the privilege controls are each replaced
        // by their clone() result instead of being shared with this grid.
        target.rowHeightList = (DynamicUnitList) rowHeightList.clone();
        target.columnWidthList = (DynamicUnitList) columnWidthList.clone();
        target.floatElementList = new ArrayList(floatElementList.size());
        for (int i = 0; i < floatElementList.size(); i++) {
            target.floatElementList.add(((FloatElement) floatElementList.get(i)).clone());
        }
        // A grid without a page attribute yields a copy without one.
        target.reportPageAttr = reportPageAttr == null ? null : (ReportPageAttrProvider) reportPageAttr.clone();
        target.rowPrivilegeControlMap = clonePrivilege(rowPrivilegeControlMap);
        target.columnPrivilegeControlMap = clonePrivilege(columnPrivilegeControlMap);
    }

    private Map clonePrivilege(Map map) throws CloneNotSupportedException {
        Map cloned = new HashMap();
        Iterator it = map.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            cloned.put(entry.getKey(), ((ColumnRowPrivilegeControl) entry.getValue()).clone());
        }
        return cloned;
    }

    public Object clone() throws CloneNotSupportedException {
        AbstractElementCase cloned = (AbstractElementCase) super.clone();
        // Unlike cloneWithoutCellCase, the cell store is cloned as well.
        cloned.cellcase = (CellCase) cellcase.clone();
        cloneAttributes(cloned);
        return cloned;
    }

    /**
     * 比较格子, 行高列宽, 悬浮元素和分页属性.
     */
    public boolean equals(Object o) {
        if (!(o instanceof AbstractElementCase)) {
            return false;
        }
        AbstractElementCase other = (AbstractElementCase) o;
        // Counts are compared first, so both index loops below cover the same range on each side.
        if (getRowCount() != other.getRowCount() || getColumnCount() != other.getColumnCount()) {
            return false;
        }
        for (int i = 0; i < getRowCount(); i++) {
            if (!ComparatorUtils.equals(getRowHeight(i), other.getRowHeight(i))) {
                return false;
            }
        }
        for (int i = 0; i < getColumnCount(); i++) {
            if (!ComparatorUtils.equals(getColumnWidth(i), other.getColumnWidth(i))) {
                return false;
            }
        }
        // Float elements are compared in list order, so the same elements in a different order
        // make the grids unequal. Cells are compared in iterator order, and the privilege maps
        // take no part in the comparison.
        return ComparatorUtils.equals(floatElementList, other.floatElementList)
                && ComparatorUtils.equals(reportPageAttr, other.reportPageAttr)
                && ComparatorUtils.equals(cellList(), other.cellList());
    }

    /**
     * The cell iterator is copied into a list so that two grids' cells can be compared with list
     * equality.
     */
    private List cellList() {
        List list = new ArrayList();
        Iterator it = cellIterator();
        while (it.hasNext()) {
            list.add(it.next());
        }
        return list;
    }
}
