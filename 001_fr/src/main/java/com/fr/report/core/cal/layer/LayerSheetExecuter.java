/*
 * Base for row-oriented sheet execution, which turns the cells of a work sheet into a tree of
 * family members. The constructor records repeated header and footer row ranges. It also sets up a
 * calculator with the report, its workbook as table data source, the live data map, page number
 * variables and the parameters. buildGenealogy creates one member per cell in the genealogy grid
 * and links each member to its left and up parent. dealwith_layer, which must come after
 * buildGenealogy, collects the parentless roots, loads the data set of the first root bound to a
 * data column, and widens each member's rect to cover its descendants. iterateFamilyMemberArray
 * groups members whose row ranges overlap and hands each group to an action.
 */
package com.fr.report.core.cal.layer;

import com.fr.base.FRContext;
import com.fr.base.SynchronizedLiveDataModelUtils;
import com.fr.base.TableData;
import com.fr.data.TableDataSource;
import com.fr.general.Inter;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataColumn;
import com.fr.page.ReportPageAttrProvider;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.CellGUIAttr;
import com.fr.report.cell.cellattr.core.group.DSColumn;
import com.fr.report.cell.cellattr.core.group.FunctionGrouper;
import com.fr.report.cell.cellattr.core.group.RecordGrouper;
import com.fr.report.core.ReportUtils;
import com.fr.report.core.cal.ExecuteParameterMapNameSpace;
import com.fr.report.core.cal.FamilyMember;
import com.fr.report.core.cal.FamilyMemberIteratorAction;
import com.fr.report.core.cal.Rect;
import com.fr.report.core.cal.sheet.SheetExecuter;
import com.fr.report.elementcase.ElementCase;
import com.fr.report.report.Report;
import com.fr.report.stable.WorkSheetAttr;
import com.fr.report.worksheet.WorkSheet;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.DeathCycleException;
import com.fr.stable.FT;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * @ClassName: LayerSheetExecuter.java
 * <p>Description: 面向行的计算器.
 * <p/>
 * 计算当前格子的公式表达和相关内容
 */
public abstract class LayerSheetExecuter extends SheetExecuter {


    protected TableData data = null;            //保存的数据
    /**
     * Filled by dealwith_data; once it is set, dealwith_layer stops loading data for later roots.
     */
    protected DataModel resultSet = null;
    /**
     * Data column of the root that supplied resultSet.
     */
    protected DSColumn dsColumn = null;
    //当前处理的模板
    protected WorkSheet report;

    //是否尺寸溢出要缩小
    protected int report_shrink_mode = 3;

    /**
     * Indexed [row][column]; a member is stored only at its own cell's row and column, so the
     * other positions covered by a span stay null.
     */
    protected LayerFamilyMember[][] genealogy;   //按行列记录各个单元格对应的系谱成员

    // 定义每页重复表头和表尾的开始和结束行。
    protected FT repeat_page_head_rows = null;
    /**
     * Like the header range, its end is exclusive.
     */
    protected FT repeat_page_foot_rows = null;

    /**
     * 构建一个LayerSheetExecuter
     *
     * @param report
     */
    protected LayerSheetExecuter(WorkSheet report, Map parameterMap) {
        super(parameterMap);
        this.report = report;

        ReportPageAttrProvider _attr = report.getReportPageAttr();
        if (_attr != null) {
            // RepeatHeaderRowFrom是从零开始记录的。
            int repeatHeadRowFrom = _attr.getRepeatHeaderRowFrom();
            int repeatHeadRowTo = _attr.getRepeatHeaderRowTo();
            // A range is kept only when from is non-negative and not after to; the end is stored
            // one past the last row, so rows 1 to 3 become FT(1, 4).
            if (repeatHeadRowTo >= repeatHeadRowFrom && repeatHeadRowFrom >= 0) {
                repeat_page_head_rows = new FT(repeatHeadRowFrom, repeatHeadRowTo + 1);
            }

            int repeatFootRowFrom = _attr.getRepeatFooterRowFrom();
            int repeatFootRowTo = _attr.getRepeatFooterRowTo();
            if (repeatFootRowTo >= repeatFootRowFrom && repeatFootRowFrom >= 0) {
                repeat_page_foot_rows = new FT(repeatFootRowFrom, repeatFootRowTo + 1);
            }
        }


        //创建计算器.
        this.calculator = Calculator.createCalculator();
        
        // Formulas evaluated by this calculator reach the report and the workbook through these
        // attributes.
        this.calculator.setAttribute(Report.class, report);
        this.calculator.setAttribute(TableDataSource.class, report.getTemplateWorkBook());

        this.calculator.setAttribute(SynchronizedLiveDataModelUtils.CUR_LIVE_RS, liveDataModelMap);
        //支持报表的缩小填充
        this.report_shrink_mode = ReportUtils.getReportSettings(report).getShrinkToFitMode();

        try {
            // Both page variables are bound to strings equal to their own names; a failure here is
            // only logged.
            this.calculator.set("$$totalPage_number", "$$totalPage_number");
            this.calculator.set("$$page_number", "$$page_number");
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }


        // 把参数放在了运算的通用参数中。
        this.calculator.pushNameSpace(ExecuteParameterMapNameSpace.create(parameterMap));
        
        // Runs last, so the calculator is fully set up even when the sheet has unsupported
        // features, which are only logged.
        checkUnSupportedFunction();
    }
    
    private void checkUnSupportedFunction(){
        WorkSheetAttr wsa = report.getWorkSheetAttr(); //是否列向，目前暂不支持
        if (wsa != null) {
        	// Any direction other than 2 is logged as unsupported, and execution goes on.
        	if (wsa.getDirection() != 2){
        		FRContext.getLogger().error(Inter.getLocText("NS_LayerReport_columns"));
        	}
        }
        
        Iterator flotIt = this.report.floatIterator();//浮动元素暂不支持
        // Logged once when at least one float element exists; nothing here throws.
        if (flotIt.hasNext()){
        	FRContext.getLogger().error(Inter.getLocText("NS_LayerReport_float"));
        }
    }

    //创建代表树形结构的各格关系.
    protected void buildGenealogy() {
        // Sized to the full sheet; built members are cached here, which also keeps shared parents
        // from being built twice.
        genealogy = new LayerFamilyMember[report.getRowCount()][report.getColumnCount()];

        //构建树的时候用来记录各个Node之间的关系,防止有循环出现, 如果存在循环,系统自动报错.
        List ce_ccing = new ArrayList();

        // One path list serves the whole pass, and buildFamilyMember leaves it empty after each
        // completed cell.
        Iterator ceIt = report.cellIterator();
        while (ceIt.hasNext()) {
            TemplateCellElement ce = (TemplateCellElement) ceIt.next();
            buildFamilyMember(ce, ce_ccing);
        }
    }


    /**
     * 计算ce各格的左父格子和上父格子的关系.
     * 保证父格子先于子格子构建.
     *
     * @param ce     单元格
     * @param ce_ccing 用来记录当前正在处理的单元格,如果再次遇到, 表示有循环.
     * @return 单元格ce对应的系谱成员.
     */
    protected LayerFamilyMember buildFamilyMember(TemplateCellElement ce, List ce_ccing) {

        // A parent position without a cell yields null here, so that parent link is simply absent.
        if (ce == null || ce_ccing == null) {
            return null;
        }
        
        // A member that is already built, reached again as a parent or from the iterator, is
        // reused.
        if (genealogy[ce.getRow()][ce.getColumn()] != null) {
            return genealogy[ce.getRow()][ce.getColumn()];
        }
        // The cell is already on the current path, so its parents loop back to it. E.g. A1 with
        // left parent B1, and B1 with left parent A1: A1 is pushed, B1 is pushed, A1 is met again,
        // and the exception lists [A1, B1, A1].
        if (ce_ccing.contains(ce)) {
            //如果已经对这个ce进行过父节点分析, 表示系统出现死循环.
            ce_ccing.add(ce);

            throw new DeathCycleException("Death cycle exists when calculate parent: " + ce_ccing);
        }
        ce_ccing.add(ce);

        CellExpandAttr attr = ce.getCellExpandAttr();
        //各个父格子
        LayerFamilyMember leftParent = null, upParent = null;
        // Parents are built first, left then up, so they exist when this member is created.
        ColumnRow parent_columnrow;
        TemplateCellElement parent;
        if ((parent_columnrow = attr.getLeftParentColumnRow()) != null) {
            parent = report.getTemplateCellElement(parent_columnrow.column, parent_columnrow.row);
            leftParent = buildFamilyMember(parent, ce_ccing);
        }
        if ((parent_columnrow = attr.getUpParentColumnRow()) != null) {
            parent = report.getTemplateCellElement(parent_columnrow.column, parent_columnrow.row);
            upParent = buildFamilyMember(parent, ce_ccing);
        }

        //计算自己所用到哪个数据列
        TableDataColumn column = null;
        // Only a DSColumn value gives a data column; a FunctionGrouper in any mode other than
        // LIST_MODE marks a group, and other groupers leave isGroup false.
        boolean isGroup = false;
        Object ce_v = ce.getValue();
        if (ce_v instanceof DSColumn) {
            column = ((DSColumn) ce_v).getColumn();

            RecordGrouper rg = ((DSColumn) ce_v).getGrouper();
            if (rg instanceof FunctionGrouper) {
                //按分组方式判断是否为分组
                isGroup = ((FunctionGrouper) rg).getDivideMode() != FunctionGrouper.LIST_MODE;
            }
        }

        // Stored in the grid before the cell leaves the path, so later visits hit the cache
        // instead of the cycle check.
        LayerFamilyMember member = new LayerFamilyMember(ce, leftParent, upParent, column, isGroup);
        genealogy[ce.getRow()][ce.getColumn()] = member;
        //ce执行后,从ce_ccing中删除
        ce_ccing.remove(ce);

        //添加到左父和上父的sons中去
        if (leftParent != null) {
            // A cell with both parents is added to both sons lists, so it belongs to two subtrees.
            if (leftParent.sons == null) {
                leftParent.sons = new ArrayList();
            }
            leftParent.sons.add(member);
        }
        if (upParent != null) {
            if (upParent.sons == null) {
                upParent.sons = new ArrayList();
            }
            upParent.sons.add(member);
        }

        return member;
    }


    /**
     * 遍历fm_array内的单元格,
     * 包含间接有关系的单元格
     *
     * @param itAction 对无关联编组执行的动作.
     */
    protected void iterateFamilyMemberArray(LayerFamilyMember[] fm_array, FamilyMemberIteratorAction itAction) {
        //按top从上到下排序
        sort_FamilyMemberArray(fm_array);

        // _i advances only inside the inner loop, so each member lands in exactly one group; an
        // empty array forms no groups.
        int _i = 0;

        while (_i < fm_array.length) {
            //连带关系的单元格
            List concurrent_family_member_list = new ArrayList();

            LayerFamilyMember fmw = fm_array[_i];
            // bottom is the lowest row the group has reached so far, and it grows as members are
            // added.
            int bottom = fmw.rect.bottom;
            // Members join while their top is not below the current bottom; e.g. rows 0-1, 1-2 and
            // 4-4 give a group of the first two with bottom 2, then a group holding the last one.
            for (LayerFamilyMember below_next = fmw;
                 below_next.rect.top <= bottom;
                 below_next = fm_array[_i]) {

                //遍历到bottom处
                bottom = Math.max(bottom, below_next.rect.bottom);

                //添加到纵向连接的格子中.
                concurrent_family_member_list.add(below_next);

                //继续往下面扩展
                _i++;
                // At the end of the array the group is closed without reading past it.
                if (_i >= fm_array.length) {
                    //扩展完毕
                    break;
                }
            }
            // Called with the group's first member, the whole group and its bottom row; returning
            // true skips all remaining groups.
            if (itAction.run(fmw, concurrent_family_member_list, bottom)) {
                return;
            }
        }
    }


    /**
     * Shrinks the row height when the cell's adjust mode is 1, or when the cell uses the default
     * mode and the report shrink mode is 1; only ElementCase reports are adjusted.
     */
    protected void dealwith_row_height(CellElement cell, Report report) {

        if (cell == null || report == null) {
            return;
        }

        CellGUIAttr gui_attr = cell.getCellGUIAttr();
        // A cell without GUI attributes follows the default attributes.
        if (gui_attr == null) {
            gui_attr = CellGUIAttr.DEFAULT_CELLGUIATTR;
        }

        if ((report_shrink_mode == 1 && gui_attr.getAdjustMode() == CellGUIAttr.ADJUST_MODE_DEFAULT) ||
                gui_attr.getAdjustMode() == 1) {//如果此单元格是"缩小填充"的则需要调整整行的高度
            if (report instanceof ElementCase) {//只有格子才需要
                //对于缩小填充的行高进行处理
                ((ElementCase) report).shrinkTOFitRowHeightForCellElement(cell);
            }
        }
    }


    /**
     * 按照top进行排序.
     * -------需求：
     * 1, 数组有序，top从上到下递增。[0]<[1]<[n]["top"]
     *
     * @param fm_array
     */
    protected void sort_FamilyMemberArray(LayerFamilyMember[] fm_array) {

        // A null array is left unsorted.
        if (fm_array == null) {
            return;
        }

        //按top从小到大排序, 使得各个格子按从上到下排列.
        Arrays.sort(
                fm_array,
                new Comparator() {
                    // Arrays.sort on objects is stable, so members with equal tops keep their
                    // incoming order.
                    public int compare(Object o1, Object o2) {
                        return ((LayerFamilyMember) o1).rect.top - ((LayerFamilyMember) o2).rect.top;
                    }
                }
        );
    }

    protected void dealwith_layer(List layer_one_list) {
        if (layer_one_list == null) {
            return;
        }

        // 收集没有父格的成员，并取第一个数据列所在的数据集。
        int len;
        // The scan is row-major, so roots are added top to bottom and left to right, and the first
        // DSColumn root in that order picks the data set.
        for (int ri = 0; ri < genealogy.length; ri++) {
            LayerFamilyMember[] array = genealogy[ri];
            int clen = (array == null) ? 0 : array.length;

            for (int ci = 0; ci < clen; ci++) {
                LayerFamilyMember fmw = array[ci];
                //如果没有左父和上父
                if (fmw != null && fmw.leftParent == null && fmw.upParent == null) {
                    layer_one_list.add(fmw);

                    // Once resultSet is set, later roots are still collected but load no data; if
                    // the lookup gives null, the next DSColumn root tries again.
                    if (resultSet == null) {
                        CellElement fm_ce = fmw.current;
                        Object ce_v = fm_ce.getValue();

                        if (ce_v instanceof DSColumn) {
                            dsColumn = (DSColumn) ce_v;

                            dealwith_data(dsColumn.getDSName());
                        }
                    }
                }
            }
        }
        
        len = layer_one_list.size();    //只从第一层的成员开始递归刷新范围.
        // Refreshing from the roots reaches every member that descends from a root.
        for (int i = 0; i < len; i++) {
            ((LayerFamilyMember) layer_one_list.get(i)).refresh_rect();
        }
    }

    protected void dealwith_data(String name) {

        // The superclass helper looks up the data set by name.
        this.resultSet = __us_name2ResultSet(name);
    }


    /**
     * 一个普通系谱，树的单位
     */
    public static class LayerFamilyMember extends FamilyMember {
        //本source的索引 -- 在行上计算
        protected TableDataColumn column;
        /**
         * Integer.MIN_VALUE means not yet resolved; any value from -1 up is a cached result.
         */
        protected int columnIndex = Integer.MIN_VALUE;

        /**
         * Starts as the cell's own span and is widened by refresh_rect.
         */
        protected Rect rect;
        protected boolean isGroup = false;
        //当前单元格的坐标
        protected ColumnRow current_cr;

        private boolean isDelay;

        protected LayerFamilyMember(TemplateCellElement current, LayerFamilyMember left, LayerFamilyMember up, TableDataColumn column, boolean isGroup) {
            super(current, left, up);

            this.column = column;
            this.isGroup = isGroup;
            this.current_cr = ColumnRow.valueOf(current.getColumn(), current.getRow());
            // Ends are inclusive: a cell at column 2, row 5 with column span 3 and row span 2
            // covers columns 2 to 4 and rows 5 to 6.
            this.rect = new Rect(
                current.getColumn(),
                    current.getRow(),
                    current.getColumn() + current.getColumnSpan() - 1,
                    current.getRow() + current.getRowSpan() - 1
            );
        }

        public int getColumnIndex(DataModel resultSet) {

            // Without a data set or a bound column there is no index, and nothing is cached.
            if (resultSet == null || column == null) {
                return Integer.MIN_VALUE;
            }

            //column_index代表的是这个column在当前方向上的column_index.
            if (columnIndex >= -1) {
                return columnIndex;
            }

            // Resolved once against the given data set and reused afterwards, even when a
            // different data set is passed later.
            columnIndex = this.column.getColumnIndex(resultSet, null);

            // An unmatched field is logged and left at MIN_VALUE, so the next call looks it up
            // again.
            if (columnIndex == Integer.MIN_VALUE) {
                //字段对应不上，这里只记录日志提示
                FRContext.getLogger().error(Inter.getLocText("NS_LayerReport_MultiDs"));
            }

            return columnIndex;
        }

        //合并所有子成员的范围.
        public Rect refresh_rect() {

            // Post-order recursion: each son's rect is completed first and then merged into this
            // one, so the result spans the whole subtree; rect is changed in place.
            if (sons != null) {
                int len = sons.size();
                for (int i = 0; i < len; i++) {
                    rect.union(((LayerFamilyMember) sons.get(i)).refresh_rect());
                }
            }
            return rect;
        }


        public boolean isDelay() {
            return isDelay;
        }

        public void setDelay(boolean delay) {
            isDelay = delay;
        }
    }
}
