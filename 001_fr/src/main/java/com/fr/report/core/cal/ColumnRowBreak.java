/*
 * Rearranges a computed worksheet by cutting a band of rows (or columns, when the direction is not
 * 0) into layers of divideCount units, and laying each later layer beside the first along the
 * opposite axis. generateNewSheet works out the band and the layer size, clones the sheet without
 * its cells and repeats the opposite-axis sizes once per layer. It then visits each result cell
 * once and hands it to dealWithUpAndLeft, dealWithCenter or dealWithDownAndRight, depending on
 * where the cell lies relative to the band, and may finish with fullFillBlank. These handlers only
 * add derived cells to the new sheet and share the layer count, the band width and a
 * ColumnRowGroupBreak, which initGroupBreak builds when isOpenGroupBreak finds a template cell
 * covering exactly the opposite range. generateNewSheet_old makes the same cut across the whole
 * opposite width, with no group or expansion handling.
 */
package com.fr.report.core.cal;

import com.fr.base.DynamicUnitList;
import com.fr.base.FRContext;
import com.fr.cache.list.IntList;
import com.fr.report.cell.CellHelper;
import com.fr.report.cell.DefaultPageCellElement;
import com.fr.report.cell.ResultCellElement;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cellcase.CellElementCaseHelper;
import com.fr.report.cellcase.DefaultCellCase;
import com.fr.report.elementcase.TemplateElementCase;
import com.fr.report.stable.WorkSheetAttr;
import com.fr.report.worksheet.PageRWorkSheet;

import java.util.HashMap;
import java.util.Iterator;

/**
 * 要加入新的切分形式,直接在此类里修改
 */
public class ColumnRowBreak {

    /**
     * 切页
     *
     * @param res_report  每次切完的页面
     * @param workSheetAttr 切页公式
     * @param boxer2D       动态盒子矩阵
     * @param helper        辅助类
     * @param elementCase   模板单元格集合
     * @return 切页后的报表
     */
    public PageRWorkSheet generateNewSheet(PageRWorkSheet res_report, WorkSheetAttr workSheetAttr,
                                            SE.Box2DCase boxer2D, SE.Helper helper, TemplateElementCase elementCase) {
        // All three helpers come from helper and are passed down to the handlers; cHelper reads
        // and derives cells, with the break axis given as index and span and the opposite axis as
        // opposite index and span.
        Box2DCaseHelper box2DCaseHelper = helper.getBox2DCaseHelper();
        CellElementCaseHelper cellElementCaseHelper = helper.getCellElementCaseHelper();
        CellHelper cHelper = helper.getCellHelper();
        // Direction 0 treats the band as rows, and dealWithCenter then adjusts row heights; any
        // other value treats it as columns and adjusts column widths.
        byte dir = workSheetAttr.getDirection();
        boolean isRowBreak = dir == 0;
        // oi_cr is indexed by result unit, and its entries are compared below with zero-based
        // template indices to find every result unit belonging to a title.
        int[] oi_cr = box2DCaseHelper.getOiUnits(boxer2D);


        //要复制标题的indexs
        IntList copyInts = new IntList();
        // getIndexsToCopy is a comma-separated list of one-based indices, and an empty string
        // yields no title units. Each positive value v selects every result unit k >= v-1 whose
        // oi_cr entry equals v-1. For example, "2" with oi_cr = [0,1,1,2] gives copyInts {1,2}.
        // Zero and negative values are ignored, and a value listed twice adds its units twice.
        if (workSheetAttr.getIndexsToCopy().length() > 0) {
            IntList originList = IntList.toIntListDecimal(workSheetAttr.getIndexsToCopy(), ',');
            for (int i = 0; i < originList.size(); i++) {
                if (originList.get(i) > 0) {
                    //根据关系把逻辑列转换成物理列
                    for (int k = originList.get(i) - 1, len = oi_cr.length; k < len; k++) {
                        if (oi_cr[k] == originList.get(i) - 1) {
                            copyInts.add(k);
                        }
                    }
                }
            }
        }


        int divideCount = 0;

        // These are template indices for the band on the break axis and for the range on the
        // opposite axis.
        int startIndex = workSheetAttr.getStartIndex();
        int endIndex = workSheetAttr.getEndIndex();

        int oppoStartIndex = workSheetAttr.getOppoStartIndex();
        int oppoEndIndex = workSheetAttr.getOppoEndIndex();
        // Must run before freshOppo, because isOpenGroupBreak compares these values with the
        // positions of template cells.
        boolean isOpenGroupBreak = isOpenGroupBreak(elementCase, dir, isRowBreak, oppoStartIndex, oppoEndIndex);

        // fresh and freshOppo resolve the template indices against boxer2D, with true for a start
        // and false for an end; everything after this uses the resolved indices.
        startIndex = box2DCaseHelper.fresh(boxer2D, startIndex, true);
        endIndex = box2DCaseHelper.fresh(boxer2D, endIndex, false);

        oppoStartIndex = box2DCaseHelper.freshOppo(boxer2D, oppoStartIndex, true);
        oppoEndIndex = box2DCaseHelper.freshOppo(boxer2D, oppoEndIndex, false);

        // Number of opposite units in the band; lastOppo and oppoLength below hold the same value,
        // and every layer is offset by this amount.
        int oppoExpandDistance = oppoEndIndex - oppoStartIndex + 1;

        // maxCount fixes the units per layer directly. Otherwise count is the number of layers
        // wanted, turned into units per layer: a band of 9 units (2..10) with count 3 gives 8/3+1
        // = 3.
        if (workSheetAttr.getMaxCount() > 0) {
            divideCount = workSheetAttr.getMaxCount();
        } else if (workSheetAttr.getCount() > 0) {
            divideCount = (endIndex - startIndex) / workSheetAttr.getCount() + 1;
        }

        if (divideCount > 0) {

            // length is the number of layers, rounded up: 9 units with divideCount 4 gives 8/4+1 =
            // 3. blankCell is the number of units in the last layer when that layer is short (9 %
            // 4 = 1), and 0 when the band divides evenly.
            int length = (endIndex - startIndex) / divideCount + 1;
            int oppoLength = oppoEndIndex - oppoStartIndex + 1;
            int lastOppo = oppoEndIndex - oppoStartIndex + 1;
            int blankCell = (endIndex - startIndex + 1) % divideCount;
            PageRWorkSheet newSheet;
            // If cloning fails, an empty sheet is used and the error is logged, so the cut still
            // proceeds without the source page settings.
            try {
                //克隆全部 主要是纸张设置 以及Page部分
                newSheet = res_report.cloneWithoutCell();
            } catch (CloneNotSupportedException ce) {
                newSheet = new PageRWorkSheet();
                FRContext.getLogger().error(ce.getMessage(), ce);
            }
            // 克隆去掉单元格
            newSheet.setCellCase(new DefaultCellCase());
            // The group descriptor is built only when a template cell spans exactly the opposite
            // range; otherwise a default instance is passed along and the group branches are
            // skipped.
            ColumnRowGroupBreak g_b = isOpenGroupBreak ? initGroupBreak(box2DCaseHelper, boxer2D, oppoStartIndex, oppoEndIndex, length, lastOppo) : new ColumnRowGroupBreak();
            //copy 横向或纵向间隔
            DynamicUnitList fromSizeList = cellElementCaseHelper.getSizeList(res_report);
            DynamicUnitList toSizeList = cellElementCaseHelper.getSizeList(newSheet);
            // Layer c is drawn at an opposite offset of c*lastOppo, so the band's opposite sizes
            // are written again at each offset, while layer 0 keeps whatever newSheet already has.
            // Example: band 1..3 with 3 layers writes units 4..6 and 7..9 from units 1..3.
            for (int c = 1; c < length; c++) {
                for (int i = oppoStartIndex; i < lastOppo + oppoStartIndex; i++) {
                    toSizeList.set(i + c * lastOppo, fromSizeList.get(i));
                }
            }

            // Each result cell goes to exactly one of the three handlers, because the
            // break-coordinate tests below exclude one another.
            Iterator ceIt = res_report.cellIterator();
            while (ceIt.hasNext()) {
                ResultCellElement ce = (ResultCellElement) ceIt.next();
                // isExpand is true for cells that extend across the opposite axis (horizontally
                // for a row break, vertically otherwise); the handlers use it to widen such cells
                // over every layer.
                boolean isExpand = false;
                CellExpandAttr attr = ce.getCellExpandAttr();
                if (attr != null) {
                    if (isRowBreak) { //按行切。 寻找右扩展的单元格
                        isExpand = CellExpandAttr.horizontalExtendable(attr.getExtendable());
                    } else {
                        isExpand = CellExpandAttr.verticalExtendable(attr.getExtendable());
                    }
                }
                //取出单元格的 坐标 宽度 等参数
                int coordinateOfCell = cHelper.getIndex(ce);
                int oppoCoordinateOfCell = cHelper.getOppositeIndex(ce);
                int spanOfCell = cHelper.getSpan(ce);
                int oppoSpanOfCell = cHelper.getOppositeSpan(ce);
                //对左侧和上方的单元格的处理
                if (coordinateOfCell < startIndex) {
                    dealWithUpAndLeft(copyInts, coordinateOfCell, oppoCoordinateOfCell, oppoStartIndex, oppoEndIndex, length, oppoLength, cHelper, ce, spanOfCell, oppoSpanOfCell, lastOppo, isExpand, newSheet, divideCount, blankCell, isOpenGroupBreak, g_b);
                }
                //对中间的单元格的处理
                if (coordinateOfCell >= startIndex && coordinateOfCell <= endIndex) {
                    dealWithCenter(coordinateOfCell, oppoCoordinateOfCell, oppoStartIndex, oppoEndIndex, divideCount, isOpenGroupBreak,
                            cHelper, spanOfCell, oppoSpanOfCell, lastOppo, g_b, startIndex, endIndex, length, oppoExpandDistance, res_report, newSheet, ce, isRowBreak);
                }
                //对下面或者右边的单元格的处理
                if (coordinateOfCell > endIndex) {
                    dealWithDownAndRight(copyInts, coordinateOfCell, oppoCoordinateOfCell, oppoStartIndex, oppoEndIndex, length, cHelper, ce, startIndex, endIndex, divideCount, spanOfCell, oppoSpanOfCell, newSheet, oppoLength, lastOppo, isExpand, isOpenGroupBreak);
                }
            }

            //在不能除尽的情况下需要填充垂直或水平单元格，比如9个单元格，3个一页显示，那么倒数第二页只有两个单元格，此时第三个空白单元格仍然显示
            if (blankCell != 0 && workSheetAttr.isShowBlank()) {
                fullFillBlank(lastOppo, helper, res_report, startIndex, endIndex, oppoStartIndex, blankCell, divideCount, length, newSheet, cHelper, isOpenGroupBreak, g_b);
            }
            res_report = newSheet;
        }
        // When divideCount stays 0 (neither maxCount nor count set), the original sheet is
        // returned unchanged; otherwise the source is only read and the new sheet is returned.
        return res_report;
    }

    /**
     * Fills the empty slots of the last layer with copies of the cell that helper finds at
     * endIndex for each opposite offset, with no value and a span of 1. The slots run from
     * blankCell to divideCount-1, at break index startIndex+i. Example: startIndex 2, divideCount
     * 4, blankCell 1, length 3, lastOppo 2, oppoStartIndex 1: offset 0 fills break indices 3, 4
     * and 5 at opposite index 1+0+2*2 = 5.
     */
    private void fullFillBlank(int lastOppo, SE.Helper helper, PageRWorkSheet res_report, int startIndex,
               int endIndex, int oppoStartIndex, int blankCell, int divideCount, int length, PageRWorkSheet newSheet, CellHelper cHelper, boolean isOpenGroupBreak, ColumnRowGroupBreak g_b) {
        for (int c = 0; c < lastOppo; c++) {
            ResultCellElement exampleCell;
            try {
                ResultCellElement fromCell = helper.getExampleCellByEndIndex(res_report, endIndex, c + oppoStartIndex);
                // An offset with no example cell gets no blanks.
                if(fromCell == null){
                    continue;
                }
                // The clone keeps the example's formatting; the value and spans are reset so that
                // each blank occupies exactly one unit.
                exampleCell = (ResultCellElement) fromCell.clone();
                exampleCell.setValue(null);
                exampleCell.setRowSpan(1);
                exampleCell.setColumnSpan(1);
            } catch (CloneNotSupportedException ce) {
                // If cloning fails, a default page cell is used, so the slot is still filled.
                exampleCell = new DefaultPageCellElement();
                FRContext.getLogger().error(ce.getMessage(), ce);
            }
            // Group shift for this offset: the number of whole groups after it, (lastOppo - c - 1)
            // / group length, times the move-back length; it is 0 without group break.
            int blank_move_length = isOpenGroupBreak ? (lastOppo - c - 1) / g_b.getGroup_length() * g_b.getGroup_move_back_length() : 0;
            for (int i = blankCell; i < divideCount; i++) {
                int oppoIndex = oppoStartIndex + c + (length - 1) * lastOppo - blank_move_length;
                int index = i + startIndex;
                newSheet.addCellElement((ResultCellElement) cHelper.derive(exampleCell,
                        oppoIndex,
                        index));
            }
        }
    }

    /**
     * Counts, over the resolved opposite range, how many result units getOppoOiUnits assigns to
     * each template unit. The number of distinct template units, that number times (length-1), and
     * the largest repeat count are passed to ColumnRowGroupBreak. Example: range entries
     * [3,3,4,4,4] give the map {3:2, 4:3}, 2 distinct units and a maximum of 3.
     */
    private ColumnRowGroupBreak initGroupBreak(Box2DCaseHelper box2DCaseHelper, SE.Box2DCase boxer2D, int oppoStartIndex, int oppoEndIndex, int length, int lastOppo) {
        int[] oppo_oi_cr = box2DCaseHelper.getOppoOiUnits(boxer2D);
        int _max_value = -1;
        HashMap oppo_cr = new HashMap();
        for (int i = 0; i < oppo_oi_cr.length; i++) {
            // Only indices inside the range are counted, although the loop walks the whole array.
            if (i >= oppoStartIndex && i <= oppoEndIndex) {
                Integer _key = new Integer(oppo_oi_cr[i]);
                int _value = 1;
                if (oppo_cr.containsKey(_key)) {
                    _value = (Integer) oppo_cr.get(_key);
                    _value += 1;
                }
                oppo_cr.put(_key, new Integer(_value));
                _max_value = Math.max(_max_value, _value);
            }
        }

        return new ColumnRowGroupBreak(oppo_cr.size() * (length - 1), oppo_cr.size(), oppo_oi_cr, oppoStartIndex, oppoEndIndex, _max_value);

    }

    /**
     * Places a cell lying before the band on the break axis. Title units in copyInts that fall
     * inside the opposite range are repeated once per layer. Every other cell keeps its break
     * position and is widened, shifted or shortened according to where it sits on the opposite
     * axis.
     */
    private void dealWithUpAndLeft(IntList copyInts, int coordinateOfCell, int oppoCoordinateOfCell, int oppoStartIndex,
                                   int oppoEndIndex, int length, int oppoLength, CellHelper cHelper, ResultCellElement ce, int spanOfCell, int oppoSpanOfCell, int lastOppo, boolean isExpand, PageRWorkSheet newSheet, int divideCount, int blankCell, boolean isOpenGroupBreak,
                                   ColumnRowGroupBreak g_b) {
        ResultCellElement re = null;
        if (copyInts.contain(coordinateOfCell) && oppoCoordinateOfCell >= oppoStartIndex
                && oppoCoordinateOfCell <= oppoEndIndex) {
            copyTitle(length, oppoLength, ce, cHelper, re, coordinateOfCell, oppoCoordinateOfCell, spanOfCell, oppoSpanOfCell, newSheet);
        }
        // 在当前区域前
        else {
            // The cell starts before the opposite range.
            if (oppoCoordinateOfCell < oppoStartIndex) {
                // An extendable cell that reaches at least to the end of the range is widened by
                // length*oppoLength - lastOppo, which is (length-1)*lastOppo, so it covers every
                // layer.
                if (oppoCoordinateOfCell + oppoSpanOfCell >= oppoStartIndex + lastOppo && isExpand) {
                    re = (ResultCellElement) cHelper.derive(
                            ce, oppoCoordinateOfCell, coordinateOfCell,
                            oppoSpanOfCell + (length * oppoLength - lastOppo),
                            spanOfCell);
                } else {

                    // A cell whose break span runs past the band is shortened by
                    // divideCount*(length-1). Example: divideCount 4 and length 3 turn a span of
                    // 11 into 3, and with blankCell 1 that becomes 3+4-1 = 6.
                    int toBeCutLength = divideCount * (length - 1);
                    if (spanOfCell > toBeCutLength) {
                        //左边Top坐标不变 宽度变小 取小了 取小的差一个divideCount
                        spanOfCell = spanOfCell - toBeCutLength;
                        //在不能整除的情况下 在切分前填充空白单元格会在最左边固定位置出的不对
                        //在此纠正
                        if (blankCell != 0) {
                            spanOfCell = spanOfCell + divideCount;
                            spanOfCell = spanOfCell - blankCell;
                        }
                    }
                    re = (ResultCellElement) cHelper.derive(
                            ce, oppoCoordinateOfCell, coordinateOfCell,
                            oppoSpanOfCell,
                            spanOfCell);
                }
            } else if (oppoCoordinateOfCell > oppoEndIndex) {
                int toBeCutLength = divideCount * (length - 1);
                if (spanOfCell > toBeCutLength) {
                    spanOfCell = spanOfCell - toBeCutLength;
                    //在不能整除的情况下 在切分前填充空白单元格会在最左边固定位置出的不对
                    //在此纠正
                    if (blankCell != 0) {
                        spanOfCell = spanOfCell + divideCount;
                        spanOfCell = spanOfCell - blankCell;
                    }
                }
                // Cells past the opposite range are pushed along it by (length-1)*lastOppo, so
                // they land after the added layers.
                re = (ResultCellElement) cHelper.derive(ce, oppoCoordinateOfCell
                        + (length * oppoLength - lastOppo), coordinateOfCell,
                        oppoSpanOfCell, spanOfCell);
                // 在当前区域上
            } else {
                // Inside the opposite range, an extendable cell at least as wide as the range is
                // widened across all layers, in the same way as above.
                if (oppoSpanOfCell >= lastOppo && isExpand) {
                    // 循环扩大格的处理
                    re = (ResultCellElement) cHelper.derive(
                            ce, oppoCoordinateOfCell, coordinateOfCell,
                            oppoSpanOfCell + (length * oppoLength - lastOppo),
                            spanOfCell);
                } else {
                    // A missing expand attribute and direction 2 are both treated as not
                    // expanding.
                    boolean noExpandDir = ce.getCellExpandAttr() == null || ce.getCellExpandAttr().getDirection() == 2;
                    if (isOpenGroupBreak) {
                        // With group break, non-expanding cells are repeated per layer like
                        // titles; expanding cells are moved by their group id times the move-back
                        // length.
                        if (noExpandDir) {
                            copyTitle(length, oppoLength, ce, cHelper, re, coordinateOfCell, oppoCoordinateOfCell, spanOfCell, oppoSpanOfCell, newSheet);
                        } else {
                            // A cell wider than one group's share (lastOppo / group count) gets
                            // the span (oppoSpan / group length) * length * group length; a
                            // narrower cell only grows by the move-back length.
                            if (oppoSpanOfCell > lastOppo / g_b.getGroup_count()) {
                                int new_oppo_span = (oppoSpanOfCell / g_b.getGroup_length()) * (length * g_b.getGroup_length());
                                re = (ResultCellElement) cHelper.derive(
                                        ce, oppoCoordinateOfCell + g_b.getGroupIdByIndex(oppoCoordinateOfCell) * g_b.getGroup_move_back_length(), coordinateOfCell, new_oppo_span, spanOfCell);
                            } else {
                                re = (ResultCellElement) cHelper.derive(
                                        ce, oppoCoordinateOfCell + g_b.getGroupIdByIndex(oppoCoordinateOfCell) * g_b.getGroup_move_back_length(), coordinateOfCell, oppoSpanOfCell + g_b.getGroup_move_back_length(), spanOfCell);

                            }
                        }
                    } else {
                        // Without group break, the cell keeps its position and spans.
                        re = (ResultCellElement) cHelper.derive(
                                ce, oppoCoordinateOfCell, coordinateOfCell,
                                oppoSpanOfCell,
                                spanOfCell);
                    }
                }
            }
            newSheet.addCellElement(re);
        }
    }

    /**
     * Adds length copies of the cell, one per layer, at opposite offsets 0, oppoLength,
     * 2*oppoLength and so on, since the loop step is oppoLength-1 plus 1. With oppoLength 3 and
     * length 3, the copies land at +0, +3 and +6. The re argument serves only as a scratch
     * variable.
     */
    private void copyTitle(int length, int oppoLength, ResultCellElement ce, CellHelper cHelper, ResultCellElement re, int coordinateOfCell, int oppoCoordinateOfCell, int spanOfCell, int oppoSpanOfCell, PageRWorkSheet newSheet) {
        for (int i = 0; i < length * oppoLength; i += oppoLength - 1, i++) {
            re = (ResultCellElement) cHelper.derive(ce, oppoCoordinateOfCell + i,
                    coordinateOfCell, oppoSpanOfCell,
                    spanOfCell);
            newSheet.addCellElement(re);
        }
    }

    /**
     * A cell that starts at or before the band and reaches its end (start plus span at least
     * endIndex) is cut to one layer of divideCount units; any other span is kept. Example:
     * coordinate 2, span 9 and band 2..10 give 11 >= 10, so divideCount is returned.
     */
    private int getOuterCellSpan(int coordinateOfCell, int startIndex, int spanOfCell, int endIndex, int divideCount) {
        if (coordinateOfCell <= startIndex && coordinateOfCell + spanOfCell >= endIndex) {
            return divideCount;
        }
        return spanOfCell;
    }

    /**
     * Places a cell whose break coordinate lies inside the band. Before the opposite range, the
     * cell stays in place with its span clamped by getOuterCellSpan. Inside the range, it moves
     * into its layer. After the range, it is shifted past the added layers.
     */
    private void dealWithCenter(int coordinateOfCell, int oppoCoordinateOfCell, int oppoStartIndex,
                                int oppoEndIndex,
                                int divideCount,
                                boolean isOpenGroupBreak,
                                CellHelper cHelper, int spanOfCell, int oppoSpanOfCell, int lastOppo, ColumnRowGroupBreak g_b,
                                int startIndex, int endIndex, int length, int oppoExpandDistance,
                                PageRWorkSheet res_report, PageRWorkSheet newSheet, ResultCellElement ce, boolean isRowBreak) {
        // 当前区域之前
        if (oppoCoordinateOfCell < oppoStartIndex) {
            int currentSpan = getOuterCellSpan(coordinateOfCell, startIndex, spanOfCell, endIndex, divideCount);
            newSheet.addCellElement((ResultCellElement) cHelper.derive(
                    ce, oppoCoordinateOfCell, coordinateOfCell, oppoSpanOfCell,
                    currentSpan));
        }
        // 当前区域中
        else if (oppoCoordinateOfCell >= oppoStartIndex
                && oppoCoordinateOfCell <= oppoEndIndex) {
            if (isOpenGroupBreak) {
                // With group break, the cell moves by its group's move-back length plus beginLayer
                // times one group's share of the range, and its break index becomes its offset
                // within the layer; no spans are passed to derive.
                int group_id = g_b.getGroupIdByIndex(oppoCoordinateOfCell);
                int beginLayer = (coordinateOfCell - startIndex) / divideCount;
                int endLayer = (coordinateOfCell + spanOfCell - 1 - startIndex) / divideCount;
                int newColumnIndex = oppoCoordinateOfCell + group_id * g_b.getGroup_move_back_length() + beginLayer * lastOppo / g_b.getGroup_count();
                int newRowIndex = startIndex + (coordinateOfCell - startIndex)
                        % divideCount;
                ResultCellElement re = (ResultCellElement) cHelper.derive(ce, newColumnIndex, newRowIndex);
                newSheet.addCellElement(re);
            } else {
                // beginLayer and endLayer are the layers of the cell's first and last break units;
                // equal values mean the cell fits in one layer.
                int beginLayer = (coordinateOfCell - startIndex) / divideCount;
                int endLayer = (coordinateOfCell + spanOfCell - 1 - startIndex) / divideCount;
                //单元格处在一页内
                if (beginLayer >= endLayer) {
                    // Example: startIndex 2, divideCount 4, lastOppo 3, a cell at 7 with opposite
                    // index 2 lies in layer 5/4 = 1, so it moves to opposite index 2+3 = 5 and
                    // break index 2+5%4 = 3.
                    int new_oppo_index = oppoCoordinateOfCell + beginLayer
                            * lastOppo;
                    int new_index = startIndex + (coordinateOfCell - startIndex)
                            % divideCount;
                    ResultCellElement re = (ResultCellElement) cHelper.derive(ce,
                            new_oppo_index,
                            new_index);
                    // Several source units fold onto one target row or column, so the target keeps
                    // the largest size among them.
                    if (isRowBreak) {
                        long maxRowHeight = Math.max(newSheet.getRowHeight(new_index)
                                        .toFU(),
                                res_report.getRowHeight(ce.getRow()).toFU());
                        newSheet.getRowHeightList_DEC().setToFU(new_index, maxRowHeight);
                    } else {
                        long maxColumnWidth = Math.max(newSheet.getColumnWidth(new_index)
                                        .toFU(),
                                res_report.getColumnWidth(ce.getColumn()).toFU());
                        newSheet.getColumnWidthList_DEC().setToFU(new_index, maxColumnWidth);
                    }
                    newSheet.addCellElement(re);
                } else {
                    // A cell crossing layers is cut into one piece per layer. Each piece runs from
                    // the current position to the end of its layer, and the last piece takes what
                    // remains. Example: startIndex 2, divideCount 4, a cell at 4 with span 4:
                    // layer 0 gets index 4 with span 2, and layer 1 gets index 2 with span 2.
                    int startColumnOrRow = coordinateOfCell;
                    int leftSpan = spanOfCell;
                    for (int i = beginLayer; i <= endLayer; i++) {
                        // 纵向的话i --> 横向的话i+=length个divideCount
                        if (startColumnOrRow + spanOfCell > startIndex + (i + 1)
                                * divideCount) {
                            int new_oppo_co = oppoCoordinateOfCell + i * lastOppo;
                            int new_co = startIndex
                                    + (startColumnOrRow - startIndex) % divideCount;
                            // last_span is nonzero only when the original span is longer than a
                            // layer and leftSpan lies strictly between 0 and divideCount; it then
                            // reduces the piece by divideCount - leftSpan.
                            int last_span = spanOfCell > divideCount && leftSpan > 0 && leftSpan < divideCount ? (divideCount - leftSpan) : 0;//最后会多出来(divideCount - leftSpan)需要减去
                            int new_span = divideCount - (startColumnOrRow - startIndex) % divideCount - last_span;
                            ResultCellElement re = (ResultCellElement) cHelper
                                    .derive(ce, new_oppo_co, new_co,
                                            oppoSpanOfCell, new_span);
                            newSheet.addCellElement(re);
                            // The next piece starts at the first unit of the next layer, whose
                            // offset within the layer is 0.
                            startColumnOrRow = startIndex + (i + 1) * divideCount;
                            leftSpan -= new_span;
                        } else {
                            int new_oppo_co = oppoCoordinateOfCell + i * lastOppo;
                            int new_co = startIndex
                                    + (startColumnOrRow - startIndex) % divideCount;
                            newSheet.addCellElement((ResultCellElement) cHelper.derive(
                                    ce, new_oppo_co, new_co,
                                    oppoSpanOfCell, coordinateOfCell + spanOfCell
                                    - startColumnOrRow));
                        }
                    }
                }
            }
        }
        //当前区域之后
        else if (oppoCoordinateOfCell > oppoEndIndex) {
            // Cells after the opposite range are pushed by (length-1) band widths, past the added
            // layers.
            int newOppoCoordinate = oppoCoordinateOfCell + (length - 1) * oppoExpandDistance;
            // Single-unit cells are repeated at the next divideCount break indices, skipping any
            // beyond startIndex + length; e.g. startIndex 2, length 3, coordinate 4 and
            // divideCount 4 give copies at 4 and 5. Taller cells stay in place, with their span
            // set to divideCount.
            if(spanOfCell <= 1){
                for(int i = 0; i < divideCount; i++){
                    // 上格切到row越界则不输出
                    if(coordinateOfCell + i <= startIndex + length){
                        newSheet.addCellElement((ResultCellElement) cHelper.derive(
                                ce, newOppoCoordinate, coordinateOfCell + i, oppoSpanOfCell,
                                spanOfCell));
                    }
                }
            } else {
                newSheet.addCellElement((ResultCellElement) cHelper.derive(
                        ce, newOppoCoordinate, coordinateOfCell, oppoSpanOfCell,
                        divideCount));
            }
        }
    }

    /**
     * Places a cell lying after the band, moving its break coordinate back so that it follows the
     * first layer: coordinate - endIndex - 1 + startIndex + divideCount. For example, end 10,
     * start 2 and divideCount 4 map 11 to 6. On the opposite axis, the cell is repeated, widened
     * or shifted by the same rules as in dealWithUpAndLeft.
     */
    private void dealWithDownAndRight(IntList copyInts, int coordinateOfCell,
                                      int oppoCoordinateOfCell, int oppoStartIndex, int oppoEndIndex,
                                      int length, CellHelper cHelper,
                                      ResultCellElement ce, int startIndex, int endIndex, int divideCount,
                                      int spanOfCell, int oppoSpanOfCell, PageRWorkSheet newSheet,
                                      int oppoLength, int lastOppo, boolean isExpand, boolean isOpenGroupBreak) {
        // 对下面的处理，对下面格子的要复制标题的同时也按动态宽度增长
        if (copyInts.contain(coordinateOfCell)
                && oppoCoordinateOfCell >= oppoStartIndex
                && oppoCoordinateOfCell <= oppoEndIndex) {
            ResultCellElement re = null;
            // Title cells inside the opposite range are repeated once per layer, at opposite
            // offsets of i * oppoLength.
            for (int i = 0; i < length; i++) {
                re = (ResultCellElement) cHelper.derive(
                        ce,
                        oppoCoordinateOfCell + i * oppoLength,
                        startIndex + divideCount
                                + (coordinateOfCell - endIndex - 1),
                        oppoSpanOfCell, spanOfCell);
                newSheet.addCellElement(re);
            }
        }
        // 对下面或者右面的处理
        else {
            ResultCellElement re = null;
            if (oppoCoordinateOfCell < oppoStartIndex) {
                // An extendable cell reaching the end of the range is widened over all layers;
                // otherwise it only moves on the break axis.
                if (oppoCoordinateOfCell + oppoSpanOfCell >= oppoStartIndex + lastOppo && isExpand) {
                    re = (ResultCellElement) cHelper
                            .derive(
                                    ce,
                                    oppoCoordinateOfCell,
                                    coordinateOfCell - endIndex - 1 + startIndex
                                            + divideCount,
                            // 有扩展功能的多扩展了一些
                            oppoSpanOfCell + (length * oppoLength - lastOppo),
                            spanOfCell);
                } else {
                    re = (ResultCellElement) cHelper.derive(ce,
                            oppoCoordinateOfCell, coordinateOfCell - endIndex - 1
                            + startIndex + divideCount, oppoSpanOfCell,
                            spanOfCell);
                }
            } else if (oppoCoordinateOfCell > oppoEndIndex) { // 在纵向的时候决对不扩展
                // Cells after the opposite range shift by (length-1)*lastOppo; coordinate -
                // (endIndex-startIndex+1) + divideCount is the same break mapping as in the other
                // branches.
                re = (ResultCellElement) cHelper.derive(ce, oppoCoordinateOfCell
                                + (length * oppoLength - lastOppo), coordinateOfCell
                                - (endIndex - startIndex + 1) + divideCount, oppoSpanOfCell,
                        spanOfCell);
            } else {

                if (oppoSpanOfCell >= lastOppo && isExpand) {
                    re = (ResultCellElement) cHelper
                            .derive(
                                    ce,
                                    oppoCoordinateOfCell
                                    , startIndex + divideCount
                                            + (coordinateOfCell - endIndex
                                            - 1),
                            // 有扩展功能的多扩展了一些
                            oppoSpanOfCell + (length * oppoLength - lastOppo),
                            spanOfCell);
                } else if (isOpenGroupBreak) {
                    // Group-break cells and plain cells inside the range are placed the same way:
                    // they keep their opposite coordinate and move only on the break axis.
                    re = (ResultCellElement) cHelper.derive(ce, oppoCoordinateOfCell,
                            startIndex + divideCount
                                    + (coordinateOfCell - endIndex - 1),
                            oppoSpanOfCell,
                            spanOfCell);
                } else {
                    re = (ResultCellElement) cHelper.derive(ce, oppoCoordinateOfCell,
                            startIndex + divideCount
                                    + (coordinateOfCell - endIndex - 1),
                            oppoSpanOfCell,
                            spanOfCell);
                }
            }
            newSheet.addCellElement(re);
        }
    }

    /**
     * Returns true when some template cell expands in a direction other than 2 and other than the
     * break direction, and covers exactly the template range startIndex..endIndex on the opposite
     * axis (columns for a row break, rows otherwise). The first match ends the scan; if no cell
     * matches, group break stays off.
     */
    private boolean isOpenGroupBreak(TemplateElementCase elementCase, byte dir, boolean isRowBreak, int startIndex, int endIndex) {
        Iterator cellIt = elementCase.cellIterator();
        while (cellIt.hasNext()) {
            TemplateCellElement ce = (TemplateCellElement) cellIt.next();
            if (ce.getCellExpandAttr() != null && ce.getCellExpandAttr().getDirection() != 2 && ce.getCellExpandAttr().getDirection() != dir) {
                if (isRowBreak) {
                    if (ce.getColumn() == startIndex && ce.getColumn() + ce.getColumnSpan() - 1 == endIndex)
                        return true;
                } else {
                    if (ce.getRow() == startIndex && ce.getRow() + ce.getRowSpan() - 1 == endIndex)
                        return true;
                }

            }
        }
        return false;
    }


    /**
     * Makes the same layer cut as generateNewSheet, but across the whole opposite width, so every
     * cell moves with its layer. There is no group break, no expansion widening and no span
     * clamping outside the band. The caller gets back the new sheet, or the original one when
     * divideCount stays 0.
     */
    public PageRWorkSheet generateNewSheet_old(PageRWorkSheet res_report, WorkSheetAttr workSheetAttr,
                                            SE.Box2DCase boxer2D, SE.Helper helper) {
        Box2DCaseHelper box2DCaseHelper = helper.getBox2DCaseHelper();
        CellElementCaseHelper cellElementCaseHelper = helper.getCellElementCaseHelper();
        CellHelper cHelper = helper.getCellHelper();
        byte dir = workSheetAttr.getDirection();
        boolean isRowBreak = dir == 0;
        int[] oi_cr = box2DCaseHelper.getOiUnits(boxer2D);


        //要复制标题的indexs
        IntList copyInts = new IntList();
        if (workSheetAttr.getIndexsToCopy().length() > 0) {
            IntList originList = IntList.toIntListDecimal(workSheetAttr.getIndexsToCopy(), ',');
            for (int i = 0; i < originList.size(); i++) {
                if (originList.get(i) > 0) {
                    //根据关系把逻辑列转换成物理列
                    for (int k = originList.get(i) - 1, len = oi_cr.length; k < len; k++) {
                        if (oi_cr[k] == originList.get(i) - 1) {
                            copyInts.add(k);
                        }
                    }
                }
            }
        }


        int divideCount = 0;

        int startIndex;
        // A negative start index means the band starts at unit 0, and a negative end index means
        // it runs to the last unit reported by getUnitSize.
        if (workSheetAttr.getStartIndex() > -1) {
            startIndex = box2DCaseHelper.fresh(boxer2D, workSheetAttr.getStartIndex(), true);
        } else {
            startIndex = 0;
        }
        int endIndex;
        if (workSheetAttr.getEndIndex() > -1) {
            endIndex = box2DCaseHelper.fresh(boxer2D, workSheetAttr.getEndIndex(), false);
        } else {
            endIndex = cellElementCaseHelper.getUnitSize(res_report) - 1;
        }


        if (workSheetAttr.getMaxCount() > 0) {
            divideCount = workSheetAttr.getMaxCount();
        } else if (workSheetAttr.getCount() > 0) {
            divideCount = (endIndex - startIndex) / workSheetAttr.getCount() + 1;
        }

        if (divideCount > 0) {

            int length = (endIndex - startIndex) / divideCount + 1;
            // lastOppo is the sheet's full opposite unit count, so the entire opposite axis is
            // repeated per layer rather than a range of it.
            int lastOppo = cellElementCaseHelper.getOppoUnitSize(res_report);


            PageRWorkSheet newSheet;
            try {
                //克隆全部 主要是纸张设置 以及Page部分
                newSheet = res_report.cloneWithoutCell();
            } catch (CloneNotSupportedException ce) {
                newSheet = new PageRWorkSheet();
                FRContext.getLogger().error(ce.getMessage(), ce);
            }
            // 克隆去掉单元格
            newSheet.setCellCase(new DefaultCellCase());
            //copy 横向或纵向间隔
            DynamicUnitList fromSizeList = cellElementCaseHelper.getSizeList(res_report);
            DynamicUnitList toSizeList = cellElementCaseHelper.getSizeList(newSheet);
            // Opposite sizes 0..lastOppo-1 are written again at each layer offset c*lastOppo.
            for (int c = 1; c < length; c++) {
                for (int i = 0; i < lastOppo; i++) {
                    toSizeList.set(i + c * lastOppo, fromSizeList.get(i));
                }
            }

            Iterator ceIt = res_report.cellIterator();
            while (ceIt.hasNext()) {
                ResultCellElement ce = (ResultCellElement) ceIt.next();
                //取出单元格的 坐标 宽度 等参数
                int coordinateOfCell = cHelper.getIndex(ce);
                int oppoCoordinateOfCell = cHelper.getOppositeIndex(ce);
                int spanOfCell = cHelper.getSpan(ce);
                int oppoSpanOfCell = cHelper.getOppositeSpan(ce);
                //对左侧和上方的单元格的处理
                if (coordinateOfCell < startIndex) {
                    // Title units are repeated per layer; other cells before the band are added as
                    // they are, without deriving.
                    if (copyInts.contain(coordinateOfCell)) {
                        for (int k = 0; k < length; k++) {
                            newSheet.addCellElement((ResultCellElement) cHelper.derive(
                                    ce, oppoCoordinateOfCell + k * lastOppo,
                                    coordinateOfCell));
                        }
                    } else {
                        newSheet.addCellElement(ce);
                    }
                }
                //对中间的单元格的处理
                if (coordinateOfCell >= startIndex && coordinateOfCell <= endIndex) {
                    // Uses the same single-layer placement and per-layer splitting as
                    // dealWithCenter, but without last_span and with the opposite coordinate
                    // offset by the layer number times the full width.
                    int beginLayer = (coordinateOfCell - startIndex) / divideCount;
                    int endLayer = (coordinateOfCell + spanOfCell - 1 - startIndex) / divideCount;
                    //单元格处在一页内
                    if (beginLayer >= endLayer) {
                        int new_oppo_index = oppoCoordinateOfCell + beginLayer
                                * lastOppo;
                        int new_index = startIndex + (coordinateOfCell - startIndex)
                                % divideCount;
                        ResultCellElement re = (ResultCellElement) cHelper.derive(ce,
                                new_oppo_index,
                                new_index);
                        if (isRowBreak) {
                            long maxRowHeight = Math.max(newSheet.getRowHeight(new_index)
                                            .toFU(),
                                    res_report.getRowHeight(ce.getRow()).toFU());
                            newSheet.getRowHeightList_DEC().setToFU(new_index, maxRowHeight);
                        } else {
                            long maxColumnWidth = Math.max(newSheet.getColumnWidth(new_index)
                                            .toFU(),
                                    res_report.getColumnWidth(ce.getColumn()).toFU());
                            newSheet.getColumnWidthList_DEC().setToFU(new_index, maxColumnWidth);
                        }
                        newSheet.addCellElement(re);
                    } else {
                        int startColumnOrRow = coordinateOfCell;
                        for (int i = beginLayer; i <= endLayer; i++) {
                            // 纵向的话i --> 横向的话i+=length个divideCount
                            if (startColumnOrRow + spanOfCell > startIndex + (i + 1)
                                    * divideCount) {
                                // This piece runs from the current position to the end of layer i.
                                newSheet.addCellElement((ResultCellElement) cHelper
                                        .derive(ce, oppoCoordinateOfCell + i * lastOppo,
                                                startIndex
                                                        + (startColumnOrRow - startIndex)
                                                        % divideCount, oppoSpanOfCell,
                                                divideCount
                                                        - (startColumnOrRow - startIndex)
                                                        % divideCount));
                                startColumnOrRow = startIndex + (i + 1) * divideCount;
                            } else {
                                newSheet.addCellElement((ResultCellElement) cHelper.derive(
                                        ce, oppoCoordinateOfCell + i * lastOppo,
                                        startIndex
                                                + (startColumnOrRow - startIndex)
                                                % divideCount, oppoSpanOfCell,
                                        coordinateOfCell + spanOfCell
                                                - startColumnOrRow));
                            }
                        }
                    }
                }
                //对下面或者右边的单元格的处理
                if (coordinateOfCell > endIndex) {
                    // 对下面的处理，对下面格子的要复制的也按动态宽度增长
                    if (copyInts.contain(coordinateOfCell)) {
                        // Units after the band move back to follow the first layer; title units
                        // get one copy per layer.
                        for (int k = 0; k < length; k++) {
                            newSheet.addCellElement((ResultCellElement) cHelper.derive(
                                    ce,
                                    oppoCoordinateOfCell + k * lastOppo,
                                    coordinateOfCell - endIndex - 1 + startIndex
                                            + divideCount));
                        }
                    }
                    // 对下面或者右面的整体下移
                    else {
                        newSheet.addCellElement((ResultCellElement) cHelper.derive(ce,
                                        oppoCoordinateOfCell,
                                        coordinateOfCell - endIndex - 1
                                                + startIndex + divideCount));
                    }
                }
            }

            //在不能除尽的情况下需要填充垂直或水平单元格，比如9个单元格，3个一页显示，那么倒数第二页只有两个单元格，此时第三个空白单元格仍然显示
            if ((endIndex - startIndex + 1) % divideCount != 0 && workSheetAttr.isShowBlank()) {
                for (int c = 0; c < lastOppo; c++) {
                    ResultCellElement exampleCell;
                    try {
                        ResultCellElement fromCell = helper.getExampleCellByEndIndex(res_report, endIndex, c);
                        if(fromCell == null){
                            continue;
                        }
                        exampleCell = (ResultCellElement) fromCell.clone();
                        exampleCell.setValue(null);
                        exampleCell.setRowSpan(1);
                        exampleCell.setColumnSpan(1);
                    } catch (CloneNotSupportedException ce) {
                        exampleCell = new DefaultPageCellElement();
                        FRContext.getLogger().error(ce.getMessage(), ce);
                    }
                    // Slots from the last layer's unit count up to divideCount-1 receive blanks.
                    for (int i = (endIndex - startIndex + 1) % divideCount; i < divideCount; i++) {
                        newSheet.addCellElement((ResultCellElement) cHelper.derive(exampleCell,
                                c + (length - 1) * lastOppo,
                                i + startIndex));
                    }
                }
            }
            res_report = newSheet;
        }
        return res_report;
    }
}
