/*
 * Expands and lays out one cell sheet or one cell block of a poly report, producing the result
 * sheet that matches the actor's description. Expansion comes first. Each template cell is
 * expanded after its left and up parent cells, with one BE for each compatible pair of parent
 * results. Its value becomes result cells through data-column grouping, formula evaluation or
 * sub-report execution. Formula cell references come back here through the LNS built on this
 * executor, and they resolve against the chain of parent results of currentBE. Layout then runs
 * two Axis passes, rows by left parents and columns by up parents, and re-evaluates
 * position-dependent formulas at their final coordinates. execute4Expand must run before
 * execute4ECReport because layout reads bebMap.
 */
package com.fr.report.core.cal;

import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.ResultFormula;
import com.fr.base.ScreenResolution;
import com.fr.base.Utils;
import com.fr.base.chart.BaseChartCollection;
import com.fr.cache.list.IntList;
import com.fr.chart.chartattr.Axis;
import com.fr.data.SingleRowNameSpace;
import com.fr.data.TableDataSource;
import com.fr.form.ui.Widget;
import com.fr.general.ComparatorUtils;
import com.fr.general.FArray;
import com.fr.general.Inter;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataColumn;
import com.fr.general.data.TableDataException;
import com.fr.js.NameJavaScriptGroup;
import com.fr.main.impl.WorkBook;
import com.fr.parser.DatasetFunctionCall;
import com.fr.parser.FunctionCall;
import com.fr.report.cell.AbstractAnalyCellElement;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.CellHelper;
import com.fr.report.cell.DynamicAttrElem;
import com.fr.report.cell.FloatElement;
import com.fr.report.cell.ResultCellElement;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.cell.WidgetAttrElem;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.core.ResultSubReport;
import com.fr.report.cell.cellattr.core.SubReport;
import com.fr.report.cell.cellattr.core.group.DSColumn;
import com.fr.report.cell.cellattr.core.group.Group;
import com.fr.report.cellcase.CellElementCaseHelper;
import com.fr.report.cellcase.DefaultCellCase;
import com.fr.report.core.SheetUtils;
import com.fr.report.core.cal.block.BlockSequenceExecuter;
import com.fr.report.core.cal.sheet.SequenceExecuter;
import com.fr.report.core.cal.sheet.SheetExecuter;
import com.fr.report.elementcase.TemplateElementCase;
import com.fr.report.poly.AbstractPolyECBlock;
import com.fr.report.report.Report;
import com.fr.report.report.ResultECReport;
import com.fr.report.report.ResultReport;
import com.fr.report.report.TemplateReport;
import com.fr.report.stable.WorkSheetAttr;
import com.fr.report.worksheet.AbstractResECWorkSheet;
import com.fr.report.worksheet.AnalysisRWorkSheet;
import com.fr.report.worksheet.CalculatableResWorkSheet;
import com.fr.report.worksheet.FormRWorkSheet;
import com.fr.report.worksheet.PageRWorkSheet;
import com.fr.report.worksheet.WorkSheet;
import com.fr.report.worksheet.WriteRWorkSheet;
import com.fr.script.Calculator;
import com.fr.stable.Actor;
import com.fr.stable.ActorFactory;
import com.fr.stable.ColumnRow;
import com.fr.stable.DeathCycleException;
import com.fr.stable.FormulaProvider;
import com.fr.stable.ParameterProvider;
import com.fr.stable.Primitive;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.Atom;
import com.fr.stable.script.CRAddress;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ColumnRowLiteral;
import com.fr.stable.script.ColumnRowRange;
import com.fr.stable.script.ExTool;
import com.fr.stable.script.Node;
import com.fr.stable.script.TinyHunter;
import com.fr.third.antlr.ANTLRException;
import com.fr.view.core.AnalyBoxFactory;
import com.fr.write.core.WriteBoxFactory;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 单元格式报表(或聚合报表中的单元格块)的计算: 按父子格关系扩展每个模板格子(BE, BoxCE),
 * 计算公式, 再按扩展结果排出行列, 生成对应执行方式的结果报表.
 * 公式中的格子引用由 LNS 交给这里, 按当前格子所在的扩展位置取值.
 */
public class SE extends SheetExecuter {
    /**
     * Compared with CellExpandAttr.getDirection(); expandDirection gives 2 for a cell without
     * expand attributes, which matches neither constant and means the cell does not expand.
     */
    private static final byte EXPAND_VERTICAL = 0;
    private static final byte EXPAND_HORIZONTAL = 1;

    /**
     * For a worksheet both report and elementCase hold the same sheet; for a poly block,
     * elementCase is the block and report is its enclosing template.
     */
    private transient TemplateReport report;
    private transient TemplateElementCase elementCase;
    /**
     * Only one of these is set, depending on which constructor ran; the other stays null.
     */
    private transient SequenceExecuter ssExecuter;
    private transient BlockSequenceExecuter bsExecuter;
    private transient TableDataSource tableDataSource;
    /**
     * Set by execute4Expand; resolveIntervalLiteral reads a null actor on another executor as "not
     * expanded yet".
     */
    private transient Actor actor;
    /**
     * Replaced in execute4Expand by the factory matching the actor, so result cells have the type
     * the result sheet expects.
     */
    private transient BoxFactory boxFactory = new BoxFactory();
    /**
     * 模板格子位置到它的扩展盒子.
     */
    private transient Map bebMap = new HashMap();
    /**
     * 父元素到以它为上父格的扩展元素.
     */
    private transient Map upSonMap = new HashMap();
    /**
     * Template positions whose expansion is still on the call stack, used to turn a parent or
     * reference cycle into a DeathCycleException instead of endless recursion.
     */
    private transient Set expanding = new HashSet();
    /**
     * This set and peCcList are handed to every BE.cc_ce_array call, so all cells of this executor
     * share them.
     */
    private transient Set beCcSet = new HashSet();
    private transient LinkedList peCcList = new LinkedList();
    /**
     * The BE whose value is being computed; cell references resolve relative to its parents. Every
     * assignment saves and restores the previous value, because evaluating one cell can expand
     * another one recursively.
     */
    private transient BE currentBE;
    /**
     * Null until layout runs in execute4ECReport.
     */
    private transient Box2DCase boxCase;

    /**
     * Worksheet form: the sheet is both the report and the element case, and the data source comes
     * from the caller.
     */
    public SE(WorkSheet workSheet, Map parameterMap, SequenceExecuter ssExecuter, TableDataSource tableDataSource) {
        super(parameterMap);
        this.report = workSheet;
        this.elementCase = workSheet;
        this.ssExecuter = ssExecuter;
        init(tableDataSource);
    }

    /**
     * Block form: the data source is taken from the enclosing report.
     */
    public SE(TemplateReport report, AbstractPolyECBlock block, Map parameterMap, BlockSequenceExecuter bsExecuter) {
        super(parameterMap);
        this.report = report;
        this.elementCase = block;
        this.bsExecuter = bsExecuter;
        init(report.getTableDataSource());
    }

    /**
     * Both constructors end here. Each executor gets its own calculator, carrying the data source
     * as an attribute, the execution parameters and a LNS bound to this executor.
     */
    private void init(TableDataSource tableDataSource) {
        this.tableDataSource = tableDataSource;
        this.calculator = Calculator.createCalculator();
        calculator.setAttribute(TableDataSource.class, tableDataSource);
        calculator.pushNameSpace(ExecuteParameterMapNameSpace.create(parameterMap));
        calculator.pushNameSpace(new LNS(this));
    }

    public Calculator getCurrentCalculator() {
        return calculator;
    }

    public TableDataSource getTableDataSource() {
        return tableDataSource;
    }

    public SequenceExecuter getSsExecuter() {
        return ssExecuter;
    }

    public BlockSequenceExecuter getBsExecuter() {
        return bsExecuter;
    }

    /**
     * Null before execute4ECReport has laid out the results.
     */
    public Box2DCase getBoxCase() {
        return boxCase;
    }

    /**
     * 执行的模板报表
     */
    public TemplateReport getTplReport() {
        return report;
    }

    /**
     * 单独执行一张报表: 扩展后生成结果.
     */
    public ResultReport execute(Actor actor) {
        // The start time from expansion is handed on, so the time logged at the end covers both
        // phases.
        long startTime = execute4Expand(actor);
        return execute4ECReport(actor, startTime);
    }

    // ------------------------------------------------------------------ 扩展

    public long execute4Expand(Actor actor) {
        long startTime = System.currentTimeMillis();
        this.actor = actor;
        // The factory is chosen again on each run, from the actor given now.
        this.boxFactory = createBoxFactory(actor);
        // With no element case nothing is expanded, and execute4ECReport then returns an empty
        // result sheet.
        if (elementCase == null) {
            return startTime;
        }
        // Default parents are filled in first, because parentResults and the Axis passes read the
        // left and up parent positions from the expand attributes.
        SheetUtils.calculateDefaultParent(elementCase);
        // Iteration order does not matter: ensureExpanded expands parents on demand and caches
        // each cell, so each template cell is expanded once.
        Iterator it = elementCase.cellIterator();
        while (it.hasNext()) {
            ensureExpanded((TemplateCellElement) it.next());
        }
        return startTime;
    }

    /**
     * Maps "write" to the write factory, "view", "analysis" and "edit" to the analysis factory,
     * and "form" to the form factory. Any other description, or a null actor, gets the plain
     * BoxFactory. This is the same split createResultSheet uses.
     */
    private static BoxFactory createBoxFactory(Actor actor) {
        String type = actor == null ? null : actor.description();
        if ("write".equals(type)) {
            return new WriteBoxFactory();
        } else if ("view".equals(type) || "analysis".equals(type) || "edit".equals(type)) {
            return new AnalyBoxFactory();
        } else if ("form".equals(type)) {
            return new FormBoxFactory();
        }
        return new BoxFactory();
    }

    /**
     * 扩展一个模板格子: 先扩展它的父格, 为每组(左父结果, 上父结果)建一个扩展元素, 再算出结果.
     */
    private BEB ensureExpanded(TemplateCellElement ce) {
        // The key is the cell's own anchor position, so every path that reaches this cell finds
        // the same entry.
        ColumnRow cr = ColumnRow.valueOf(ce.getColumn(), ce.getRow());
        // Cached: each template cell is expanded at most once per executor.
        BEB beb = (BEB) bebMap.get(cr);
        if (beb != null) {
            return beb;
        }
        // The cell is already being expanded higher up the stack, through a parent chain or a
        // reference from its own parent's formula, so this is a cycle.
        if (expanding.contains(cr)) {
            throw new DeathCycleException(Inter.getLocText("NS_exception_deathCircle") + cr);
        }
        expanding.add(cr);
        try {
            // These calls expand the left and up parents first, recursively. Each list holds the
            // parents' result cells, or a single null when there is no parent on that side.
            List lefts = parentResults(ce, true);
            List ups = parentResults(ce, false);
            List bes = new ArrayList();
            // Cross product of parent results. For example, 3 left results and 2 up results give
            // up to 6 BEs. A cell without parents has [null] on both sides and gets exactly one
            // BE.
            for (int i = 0; i < lefts.size(); i++) {
                for (int k = 0; k < ups.size(); k++) {
                    PE left = (PE) lefts.get(i);
                    PE up = (PE) ups.get(k);
                    // Pairs whose ancestor chains disagree are skipped. An example is a left
                    // result under one group of A1 and an up result under a different group of the
                    // same A1.
                    if (left != null && up != null && !compatible((BoxCE) left, (BoxCE) up)) {
                        continue;
                    }
                    BE be = boxFactory.createBE(left, up);
                    // BEs are also recorded under their up parent result in upSonMap.
                    if (up != null) {
                        List sons = (List) upSonMap.get(up);
                        if (sons == null) {
                            sons = new ArrayList();
                            upSonMap.put(up, sons);
                        }
                        sons.add(be);
                    }
                    bes.add(be);
                }
            }
            // The BEB is registered before its BEs compute values. A reference back to this cell
            // during that computation therefore finds this BEB rather than hitting the cycle
            // check, and sees null results for BEs not yet computed; the result loops skip null
            // arrays.
            beb = new BEB((BE[]) bes.toArray(new BE[bes.size()]), ce);
            beb.setTemplateElementCase(elementCase);
            bebMap.put(cr, beb);
            for (int i = 0; i < bes.size(); i++) {
                BE be = (BE) bes.get(i);
                // currentBE points at this BE while it computes, so references inside its formula
                // resolve relative to its own parents. It is restored even when computation
                // throws.
                BE old = currentBE;
                currentBE = be;
                try {
                    be.cc_ce_array(calculator, beCcSet, peCcList, this);
                } finally {
                    currentBE = old;
                }
            }
            // Runs after every BE has its results, because linking reads getResultBoxCE.
            joinBoxes(beb, ce);
            return beb;
        } finally {
            // Always cleared, so a failed expansion does not leave the position marked as in
            // progress.
            expanding.remove(cr);
        }
    }

    /**
     * 连起扩展盒子: 左(上)父盒子是模板格子左(上)父格的盒子; 左(上)领头是自己(它纵向(横向)扩展, 或父链上没有纵向(横向)扩展的盒子),
     * 否则是左(上)父链上最近的纵向(横向)扩展的盒子. 分析的结果格子是它的左父格和上父格结果的子格子.
     */
    private void joinBoxes(BEB beb, TemplateCellElement ce) {
        // Parent BEBs exist already, since parentResults expanded them. The parent links must be
        // set before leadBEB walks them.
        beb.setLeftParBEB(parentBEB(ce, true));
        beb.setUpParBEB(parentBEB(ce, false));
        beb.setLeftLeadBEB(leadBEB(beb, true));
        beb.setUpLeadBEB(leadBEB(beb, false));
        BE[] bes = beb.get_be_array();
        for (int i = 0; i < bes.length; i++) {
            BoxCE[] results = bes[i].getResultBoxCE();
            PE left = bes[i].getLeftPE();
            PE up = bes[i].getUpPE();
            for (int k = 0; results != null && k < results.length; k++) {
                // Only analysis result cells get son links; other cell types are left unlinked.
                if (!(results[k] instanceof AbstractAnalyCellElement)) {
                    continue;
                }
                if (left instanceof AbstractAnalyCellElement) {
                    ((AbstractAnalyCellElement) left).addSonBoxCE((AbstractAnalyCellElement) results[k]);
                }
                // When one result is both left and up parent, the son is added only once.
                if (up instanceof AbstractAnalyCellElement && up != left) {
                    ((AbstractAnalyCellElement) up).addSonBoxCE((AbstractAnalyCellElement) results[k]);
                }
            }
        }
    }

    /**
     * Uses the same parent lookup as parentResults. A missing parent cell, or a cell naming itself
     * as parent, counts as no parent.
     */
    private BEB parentBEB(TemplateCellElement ce, boolean left) {
        CellExpandAttr attr = ce.getCellExpandAttr();
        ColumnRow parent = attr == null ? null : (left ? attr.getLeftParentColumnRow() : attr.getUpParentColumnRow());
        TemplateCellElement parentCell = parent == null ? null : elementCase.getTemplateCellElement(parent.getColumn(), parent.getRow());
        if (parentCell == null || parentCell == ce) {
            return null;
        }
        return (BEB) bebMap.get(ColumnRow.valueOf(parentCell.getColumn(), parentCell.getRow()));
    }

    /**
     * Walks from the box itself along left parents (testing vertical expansion) or along up
     * parents (testing horizontal expansion). For example, if B1 does not expand and its left
     * parent A1 expands vertically into 3 results, the left lead of B1 is A1's BEB. When nothing
     * on the chain expands, the box is its own lead.
     */
    private static BoxElementBox leadBEB(BEB beb, boolean left) {
        for (BoxElementBox box = beb; box != null; box = left ? box.getLeftParBEB() : box.getUpParBEB()) {
            if (expandsIn((BEB) box, left ? EXPAND_VERTICAL : EXPAND_HORIZONTAL)) {
                return box;
            }
        }
        return beb;
    }

    /**
     * 盒子是否在这个方向上扩展: 模板格子按这个方向扩展, 且有扩展元素得出多个结果.
     */
    private static boolean expandsIn(BEB beb, byte direction) {
        // A cell set to expand in this direction still does not count if every BE produced at most
        // one result.
        if (expandDirection(beb.ce_from) != direction) {
            return false;
        }
        BE[] bes = beb.get_be_array();
        for (int i = 0; i < bes.length; i++) {
            if (bes[i].getResultBoxCE() != null && bes[i].getResultBoxCE().length > 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * 父格的所有结果格子; 没有父格时只有一个 null.
     */
    private List parentResults(TemplateCellElement ce, boolean left) {
        // Never empty: a missing parent, or a parent with no results, gives [null], so the cross
        // product in ensureExpanded still produces one BE.
        List list = new ArrayList();
        CellExpandAttr attr = ce.getCellExpandAttr();
        ColumnRow parent = attr == null ? null : (left ? attr.getLeftParentColumnRow() : attr.getUpParentColumnRow());
        TemplateCellElement parentCell = parent == null ? null : elementCase.getTemplateCellElement(parent.getColumn(), parent.getRow());
        if (parentCell == null || parentCell == ce) {
            list.add(null);
            return list;
        }
        ColumnRow parentCR = ColumnRow.valueOf(parentCell.getColumn(), parentCell.getRow());
        // The parent is still being expanded, so the cycle is reported with the parent's position.
        if (expanding.contains(parentCR)) {
            throw new DeathCycleException(Inter.getLocText("NS_exception_deathCircle") + parentCR);
        }
        // Recursion: the parent is fully expanded, and its results computed, before the child uses
        // them.
        BEB parentBEB = ensureExpanded(parentCell);
        BE[] bes = parentBEB.get_be_array();
        for (int i = 0; i < bes.length; i++) {
            BoxCE[] results = bes[i].getResultBoxCE();
            for (int k = 0; results != null && k < results.length; k++) {
                list.add(results[k]);
            }
        }
        // A parent whose BEs all produced no result cells leaves the child with no parent on this
        // side.
        if (list.isEmpty()) {
            list.add(null);
        }
        return list;
    }

    /**
     * 左父结果和上父结果能否组合: 一个的祖先中若有另一个的模板格, 必须正好是另一个.
     */
    private boolean compatible(BoxCE left, BoxCE up) {
        // Both directions are checked: each result's ancestors must agree with the other result.
        return consistentWith(left, up) && consistentWith(up, left);
    }

    /**
     * Fails when an ancestor of cell comes from the same template position as other but is a
     * different result. For example, left result L descends from the A2 result for "x" while other
     * is the A2 result for "y".
     */
    private boolean consistentWith(BoxCE cell, BoxCE other) {
        ColumnRow otherFrom = other.getColumnRowFrom();
        List ancestors = ancestors(cell);
        for (int i = 0; i < ancestors.size(); i++) {
            BoxCE ancestor = (BoxCE) ancestors.get(i);
            if (ComparatorUtils.equals(ancestor.getColumnRowFrom(), otherFrom) && ancestor != other) {
                return false;
            }
        }
        return true;
    }

    /**
     * 结果格子的所有祖先结果格子(左父链和上父链).
     */
    private static List ancestors(BoxCE cell) {
        // Breadth-first over left and up parents, nearest first. The seen set keeps a result
        // reached along both chains from being listed twice. The walk stops at nulls, at non-BoxCE
        // parents and at results without a BE.
        List list = new ArrayList();
        LinkedList queue = new LinkedList();
        queue.add(cell);
        Set seen = new HashSet();
        while (!queue.isEmpty()) {
            BoxCE current = (BoxCE) queue.removeFirst();
            BE be = current.getBeFrom();
            if (be == null) {
                continue;
            }
            PE[] parents = {be.getLeftPE(), be.getUpPE()};
            for (int i = 0; i < parents.length; i++) {
                if (parents[i] instanceof BoxCE && seen.add(parents[i])) {
                    list.add(parents[i]);
                    queue.add(parents[i]);
                }
            }
        }
        return list;
    }

    /**
     * 数据列扩展: 在父格对应的数据行(同一数据集时)中过滤分组, 每组一个结果格子.
     * 不扩展的数据列只有一个格子, 值是所有组的值.
     */
    public BoxCE[] dealWithBEDSColumn(BE be, DSColumn column) {
        // With parameters, a separately evaluated data model is used (see dataModelOf).
        DataModel dataModel = dataModelOf(column);
        // A column without a column definition is passed on as index -1.
        int columnIndex = column.getColumn() == null ? -1 : column.getColumn().getColumnIndex(dataModel, calculator);
        // Restricts grouping to the rows of the nearest ancestor built from the same dataset; null
        // means every row.
        int[] rows = parentRows(be, column.getDSName());
        // Each Group yields one result cell holding that group's row indexes and value.
        Iterator groups = column.dataIterator(dataModel, columnIndex, rows, calculator);
        List list = new ArrayList();
        while (groups.hasNext()) {
            Group group = (Group) groups.next();
            list.add(boxFactory.createBoxCEExtend(group.getArray(), group.getValue(), be));
        }
        // A cell that expands in neither direction keeps a single cell. For example, groups "x"
        // with rows {0,2} and "y" with rows {1} merge into one cell with value FArray[x, y] and
        // rows {0,2,1}.
        if (expandDirection(be.get_ce_from()) != EXPAND_VERTICAL && expandDirection(be.get_ce_from()) != EXPAND_HORIZONTAL) {
            if (list.size() <= 1) {
                // Zero groups give one empty cell; one group is returned as it is.
                return list.isEmpty() ? new BoxCE[]{boxFactory.createBoxCEExtend(new int[0], null, be)}
                        : new BoxCE[]{(BoxCE) list.get(0)};
            }
            List values = new ArrayList();
            IntList allRows = new IntList();
            for (int i = 0; i < list.size(); i++) {
                BoxCE_Extend ce = (BoxCE_Extend) list.get(i);
                values.add(ce.getValue());
                allRows.addAll(ce.getRows());
            }
            return new BoxCE[]{boxFactory.createBoxCEExtend(allRows.toArray(), new FArray(values), be)};
        }
        // An expanding cell with no groups still gets one empty cell, so its child cells have a
        // parent result to hang under.
        if (list.isEmpty()) {
            list.add(boxFactory.createBoxCEExtend(new int[0], null, be));
        }
        return (BoxCE[]) list.toArray(new BoxCE[list.size()]);
    }

    private DataModel dataModelOf(DSColumn column) {
        // Parameter values that are formulas are evaluated with the current calculator. If
        // evaluation fails, the error is logged and the formula object itself is passed as the
        // value.
        ParameterProvider[] parameters = column.getParameters();
        if (parameters.length == 0) {
            return __us_name2ResultSet(column.getDSName());
        }
        Map map = new HashMap();
        for (int i = 0; i < parameters.length; i++) {
            Object value = parameters[i].getValue();
            if (value instanceof FormulaProvider) {
                try {
                    value = calculator.evalValue((FormulaProvider) value);
                } catch (UtilEvalError e) {
                    FRContext.getLogger().error(e.getMessage(), e);
                }
            }
            map.put(parameters[i].getName(), value);
        }
        return __us_name2New_ResultSet(column.getDSName(), map);
    }

    /**
     * 父格链上最近的同一数据集的数据列格子的数据行, 左右两边都有时取交集. 没有时为 null(全部行).
     */
    private int[] parentRows(BE be, String dsName) {
        // When both sides have rows, the result keeps the left rows also present on the up side,
        // in left order. For example, left {1,2,5} and up {2,5,7} give {2,5}.
        int[] left = rowsFrom(be.getLeftPE(), dsName);
        int[] up = rowsFrom(be.getUpPE(), dsName);
        if (left == null) {
            return up;
        }
        if (up == null) {
            return left;
        }
        Set upSet = new HashSet();
        for (int i = 0; i < up.length; i++) {
            upSet.add(Integer.valueOf(up[i]));
        }
        IntList list = new IntList();
        for (int i = 0; i < left.length; i++) {
            if (upSet.contains(Integer.valueOf(left[i]))) {
                list.add(left[i]);
            }
        }
        return list.toArray();
    }

    /**
     * Follows the left parent, falling back to the up parent only when the left is null. It stops
     * at the first data-column result of the same dataset name, or returns null when the chain
     * ends.
     */
    private int[] rowsFrom(PE pe, String dsName) {
        while (pe instanceof BoxCE) {
            BoxCE ce = (BoxCE) pe;
            BE be = ce.getBeFrom();
            if (be == null) {
                return null;
            }
            Object value = be.get_ce_from().getValue();
            if (ce instanceof BoxCE_Extend && value instanceof DSColumn
                    && ComparatorUtils.equals(((DSColumn) value).getDSName(), dsName)) {
                return ((BoxCE_Extend) ce).getRows();
            }
            PE next = be.getLeftPE();
            pe = next != null ? next : be.getUpPE();
        }
        return null;
    }

    /**
     * 普通值和公式: 公式在格子的扩展位置上计算; 扩展格子的公式结果是数组时, 每个元素一个格子.
     */
    public BoxCE[] dealWithBENormal(BE be, Object value) {
        // Formulas evaluate with the template position of this BE as the current cell, and
        // currentBE points to it.
        ColumnRow cr = be.getColumnRowFrom();
        BE old = currentBE;
        currentBE = be;
        calculator.setCurrentColumnRow(cr);
        try {
            // Plain values become a single result cell unchanged.
            if (!(value instanceof Formula)) {
                return new BoxCE[]{boxFactory.createBoxCE(value, be)};
            }
            Formula formula;
            try {
                // Evaluation works on a copy, so results wrap their own Formula rather than the
                // template cell's object. If cloning is refused, the template object is used.
                formula = (Formula) ((Formula) value).clone();
            } catch (CloneNotSupportedException e) {
                formula = (Formula) value;
            }
            Object result;
            try {
                // A failed evaluation is logged with its template position and gives a null
                // result.
                result = calculator.evalValue(formula);
            } catch (UtilEvalError e) {
                FRContext.getLogger().error(e.getMessage() + " at " + cr, e);
                result = null;
            }
            byte direction = expandDirection(be.get_ce_from());
            // Arrays are split only for expanding cells. A formula returning [10, 20, 30] in a
            // vertical cell yields three cells; a non-expanding cell keeps the whole array as one
            // value.
            if (result instanceof FArray && (direction == EXPAND_VERTICAL || direction == EXPAND_HORIZONTAL)) {
                FArray array = (FArray) result;
                // The length is at least 1, so an empty array still yields one cell with a null
                // value.
                BoxCE[] ces = new BoxCE[Math.max(array.length(), 1)];
                for (int i = 0; i < array.length(); i++) {
                    ces[i] = boxFactory.createBoxCE(resultValue(formula, array.elementAt(i)), be);
                }
                if (array.length() == 0) {
                    ces[0] = boxFactory.createBoxCE(null, be);
                }
                return ces;
            }
            return new BoxCE[]{boxFactory.createBoxCE(resultValue(formula, result), be)};
        } finally {
            currentBE = old;
        }
    }

    /**
     * 分页预览只要公式的结果; 填报和分析要能在结果上重算, 保留公式.
     */
    private Object resultValue(Formula formula, Object result) {
        // The raw result is kept for a null actor, for "page", and for formulas with neither
        // reserve flag outside "write". In every other case, including any "write" run, the result
        // is wrapped in a ResultFormula.
        if (actor == null || "page".equals(actor.description()) || (!formula.isReserveInResult() && !formula.isReserveOnWriteOrAnaly()
                && !"write".equals(actor.description()))) {
            return result;
        }
        ResultFormula rf = new ResultFormula(formula);
        rf.setResult(result);
        return rf;
    }

    /**
     * 子报表: 读出子报表模板, 按参数(及主报表的参数)分页执行, 结果画在格子中.
     */
    public BoxCE[] dealWithSubReport(BE be, SubReport subReport) {
        // Any failure while loading or running the sub-report is logged and gives a cell with a
        // null value.
        Object value = null;
        try {
            WorkBook book = new WorkBook();
            InputStream in = FRContext.getCurrentEnv().readBean(subReport.getPackeePath(), "reportlets");
            try {
                book.readStream(in);
            } finally {
                if (in != null) {
                    // The stream is closed even when reading fails.
                    in.close();
                }
            }
            Map map = new HashMap();
            // Main parameters go in first, so the sub-report's own parameters override any with
            // the same name.
            if (subReport.isExtendParameters()) {
                map.putAll(parameterMap);
            }
            // Parameter formulas are evaluated as if written in this cell's template position.
            calculator.setCurrentColumnRow(be.getColumnRowFrom());
            ParameterProvider[] parameters = subReport.getParameters();
            for (int i = 0; i < parameters.length; i++) {
                Object v = parameters[i].getValue();
                map.put(parameters[i].getName(), v instanceof FormulaProvider ? calculator.evalValue((FormulaProvider) v) : v);
            }
            // The sub-report always executes with the "page" actor, whatever actor runs this
            // sheet.
            value = new ResultSubReport(book.execute(map, ActorFactory.getActor("page")));
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
        return new BoxCE[]{boxFactory.createBoxCE(value, be)};
    }

    /**
     * Gives 2 when the cell has no expand attributes, which matches neither EXPAND_VERTICAL nor
     * EXPAND_HORIZONTAL.
     */
    private static byte expandDirection(TemplateCellElement ce) {
        CellExpandAttr attr = ce.getCellExpandAttr();
        return attr == null ? 2 : attr.getDirection();
    }

    // ------------------------------------------------------------------ 格子引用

    /**
     * 模板格子在当前扩展位置上对应的结果格子: 当前格子的祖先中有它时是那个祖先;
     * 否则是与当前格子在同一个最近的父格结果下的所有结果; 没有父格时是它的所有结果.
     */
    public BoxCE[] resolveColumnRowByDefaultLocation(ColumnRow columnRow) {
        // Null when there is no element case, or no template cell at the referenced position.
        if (elementCase == null) {
            return null;
        }
        TemplateCellElement target = elementCase.getTemplateCellElement(columnRow.getColumn(), columnRow.getRow());
        if (target == null) {
            return null;
        }
        // The found cell's anchor is used, so a reference into a merged area resolves to the
        // merged cell.
        ColumnRow from = ColumnRow.valueOf(target.getColumn(), target.getRow());
        // Ancestors of the cell being computed, nearest first.
        List context = contextCells();
        for (int i = 0; i < context.size(); i++) {
            BoxCE ce = (BoxCE) context.get(i);
            // A referenced ancestor resolves to exactly that ancestor result. For example, B2 with
            // left parent A2, referencing A2, gets only the A2 result of its own group.
            if (ComparatorUtils.equals(ce.getColumnRowFrom(), from)) {
                return new BoxCE[]{ce};
            }
        }
        // The referenced cell is expanded on demand; this may raise DeathCycleException when it is
        // an ancestor still in progress.
        BEB beb = ensureExpanded(target);
        List all = new ArrayList();
        BE[] bes = beb.get_be_array();
        for (int i = 0; i < bes.length; i++) {
            BoxCE[] results = bes[i].getResultBoxCE();
            for (int k = 0; results != null && k < results.length; k++) {
                all.add(results[k]);
            }
        }
        // For each context cell, nearest first, this takes the target's results that descend from
        // it, and the first non-empty set wins. For example, C2 and B2 both under A2: C2
        // referencing B2 sees only the B2 results under the same A2 result.
        for (int i = 0; i < context.size(); i++) {
            BoxCE scope = (BoxCE) context.get(i);
            List inScope = new ArrayList();
            for (int k = 0; k < all.size(); k++) {
                if (ancestors((BoxCE) all.get(k)).contains(scope)) {
                    inScope.add(all.get(k));
                }
            }
            if (!inScope.isEmpty()) {
                return (BoxCE[]) inScope.toArray(new BoxCE[inScope.size()]);
            }
        }
        // No shared ancestor, or no current BE: every result of the cell.
        return (BoxCE[]) all.toArray(new BoxCE[all.size()]);
    }

    /**
     * 当前格子的父格结果, 由近到远.
     */
    private List contextCells() {
        // Empty when no BE is being computed, which makes references resolve to all results.
        List list = new ArrayList();
        if (currentBE == null) {
            return list;
        }
        LinkedList queue = new LinkedList();
        PE[] parents = {currentBE.getLeftPE(), currentBE.getUpPE()};
        for (int i = 0; i < parents.length; i++) {
            if (parents[i] instanceof BoxCE) {
                list.add(parents[i]);
                queue.add(parents[i]);
            }
        }
        // Direct parents are listed first, then their ancestors; duplicates reached along both
        // chains are dropped.
        while (!queue.isEmpty()) {
            List more = ancestors((BoxCE) queue.removeFirst());
            for (int i = 0; i < more.size(); i++) {
                if (!list.contains(more.get(i))) {
                    list.add(more.get(i));
                }
            }
        }
        return list;
    }

    /**
     * 引用的区域中每个模板格子在当前位置上的值: 一个值时是值本身, 多个时是数组.
     */
    public Object resolveColumnRowRange(ColumnRowRange range) {
        // A range without an end is a single cell.
        if (elementCase == null || range.getFrom() == null || range.getFrom().getTargetColumnRow() == null) {
            return null;
        }
        ColumnRow from = range.getFrom().getTargetColumnRow();
        ColumnRow to = range.getTo() == null ? from : range.getTo().getTargetColumnRow();
        return valuesOf(from, to);
    }

    public Object resolveCRAddress(CRAddress address) {
        ColumnRowLiteral target = address.getTarget();
        if (target == null || target.getTargetColumnRow() == null) {
            return null;
        }
        return valuesOf(target.getTargetColumnRow(), target.getTargetColumnRow());
    }

    private Object valuesOf(ColumnRow from, ColumnRow to) {
        // A negative column or row on either end stretches that axis from 0 to the last template
        // index. For example, columns -1 to -1 at row 2 read every column of row 2.
        int c0 = Math.max(Math.min(from.getColumn(), to.getColumn()), 0);
        int c1 = Math.max(from.getColumn(), to.getColumn());
        int r0 = Math.max(Math.min(from.getRow(), to.getRow()), 0);
        int r1 = Math.max(from.getRow(), to.getRow());
        if (from.getColumn() < 0 || to.getColumn() < 0) {
            c1 = elementCase.getColumnCount() - 1;
        }
        if (from.getRow() < 0 || to.getRow() < 0) {
            r1 = elementCase.getRowCount() - 1;
        }
        List values = new ArrayList();
        boolean found = false;
        for (int r = r0; r <= r1; r++) {
            for (int c = c0; c <= c1; c++) {
                TemplateCellElement cell = elementCase.getTemplateCellElement(c, r);
                // Positions inside a merged cell but not at its anchor are skipped, so a merged
                // cell contributes once.
                if (cell == null || cell.getColumn() != c || cell.getRow() != r) {
                    continue;
                }
                found = true;
                BoxCE[] ces = resolveColumnRowByDefaultLocation(ColumnRow.valueOf(c, r));
                for (int i = 0; ces != null && i < ces.length; i++) {
                    values.add(valueOf(ces[i]));
                }
            }
        }
        // Null when the range holds no template cells, Primitive.NULL when it has cells but no
        // results, the value itself for one result, and otherwise an FArray in row-major order.
        if (!found) {
            return null;
        }
        if (values.isEmpty()) {
            return Primitive.NULL;
        }
        return values.size() == 1 ? values.get(0) : new FArray(values);
    }

    /**
     * Formula values are replaced by their computed result.
     */
    private static Object valueOf(CellElement ce) {
        Object value = ce.getValue();
        return value instanceof FormulaProvider ? ((FormulaProvider) value).getResult() : value;
    }

    /**
     * \$A1 这样的引用: 格子在当前位置上的第一个值.
     */
    public Object resolveCRValue(ColumnRow columnRow, CalculatorProvider calculator) {
        // Only the first result at the current location is used.
        BoxCE[] ces = resolveColumnRowByDefaultLocation(columnRow);
        return ces == null || ces.length == 0 ? null : valueOf(ces[0]);
    }

    /**
     * 数据集中一列在当前位置(父格对应的数据行)上的值.
     */
    public Object resolveAnDSColumn(String dsName, TableDataColumn column) {
        DataModel dataModel = __us_name2ResultSet(dsName);
        int columnIndex = column.getColumnIndex(dataModel, calculator);
        if (columnIndex < 0) {
            return null;
        }
        // Without a current BE, every row of the dataset is read.
        int[] rows = currentBE == null ? null : parentRows(currentBE, dsName);
        List values = new ArrayList();
        try {
            int count = rows == null ? dataModel.getRowCount() : rows.length;
            for (int i = 0; i < count; i++) {
                values.add(dataModel.getValueAt(rows == null ? i : rows[i], columnIndex));
            }
        } catch (TableDataException e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
        // A single value is returned unwrapped; otherwise an FArray, empty when no row is read.
        // After a data error, the values read so far are returned.
        return values.size() == 1 ? values.get(0) : new FArray(values);
    }

    /**
     * 其它 sheet(块)中的引用: 需要时先执行那个 sheet(块), 再在它的扩展结果中取值.
     */
    public Object resolveIntervalLiteral(SequenceExecuter executer, Atom atom, String targetName) {
        // Null when there is no sequence executer, the target name is unknown, or the target is
        // not an SE.
        if (executer == null) {
            return null;
        }
        int index = executer.getTargetIndexByTargetName(targetName);
        if (index < 0) {
            return null;
        }
        List names = new ArrayList();
        names.add(atom);
        SheetExecuter target = executer.getExecuter(index);
        if (!(target instanceof SE)) {
            return null;
        }
        SE se = (SE) target;
        // The target sheet or block is expanded once, with this executor's actor, the first time
        // it is referenced. Its actor is then set, so later references reuse that expansion.
        if (se.actor == null && se != this) {
            se.execute4Expand(actor);
        }
        // Only ranges and single addresses are resolved; any other atom gives null.
        if (atom instanceof ColumnRowRange) {
            return se.resolveColumnRowRange((ColumnRowRange) atom);
        } else if (atom instanceof CRAddress) {
            return se.resolveCRAddress((CRAddress) atom);
        }
        return null;
    }

    /**
     * 数据集函数: ds1.select(列[, 条件公式]), ds1.group(列), ds1.value(行, 列), ds1.getRowCount().
     * 列可以是名字或从 1 开始的序号.
     */
    public class SEDataSetFunction {
        /**
         * select(结果, 条件) 和 group(结果, 条件) 的参数按数据集的每一行计算: 列名取该行的值;
         * 没有参数时取第一列. value(行, 列) 的参数不依赖行, 直接计算.
         */
        public Object resolveDatasetFunction(DatasetFunctionCall call) {
            // The data model is looked up by name, without the current location's row restriction.
            DataModel dataModel = __us_name2ResultSet(call.getSourceName());
            // A call without arguments is treated as having an empty argument list.
            Node[] arguments = call.getArguments() == null ? new Node[0] : call.getArguments();
            try {
                String fn = call.getFnName();
                // Function names match case-insensitively; an unknown name gives null.
                if ("getRowCount".equalsIgnoreCase(fn)) {
                    return Integer.valueOf(dataModel.getRowCount());
                } else if ("getColumnCount".equalsIgnoreCase(fn)) {
                    return Integer.valueOf(dataModel.getColumnCount());
                } else if ("value".equalsIgnoreCase(fn) && arguments.length >= 2) {
                    // Rows are 1-based here: value(1, col) reads data row 0.
                    int row = Utils.objectToNumber(arguments[0].eval(calculator), false).intValue() - 1;
                    return dataModel.getValueAt(row, columnIndex(dataModel, arguments[1].eval(calculator)));
                } else if ("select".equalsIgnoreCase(fn) || "group".equalsIgnoreCase(fn)) {
                    List values = new ArrayList();
                    // A single-row namespace is pushed so column names in the argument formulas
                    // resolve to row r. It is removed in finally, so the calculator's namespaces
                    // are restored even on error.
                    SingleRowNameSpace ns = new SingleRowNameSpace(dataModel, -1, null);
                    calculator.pushNameSpace(ns);
                    try {
                        for (int r = 0; dataModel.hasRow(r); r++) {
                            ns.setRowIndex(r);
                            // The condition must evaluate to exactly Boolean.TRUE; any other
                            // result skips the row.
                            if (arguments.length > 1 && !Boolean.TRUE.equals(arguments[1].eval(calculator))) {
                                continue;
                            }
                            Object value = arguments.length == 0 ? dataModel.getValueAt(r, 0) : arguments[0].eval(calculator);
                            // group keeps the first occurrence of each value, comparing with
                            // equals, in row order.
                            if ("group".equalsIgnoreCase(fn) && values.contains(value)) {
                                continue;
                            }
                            values.add(value);
                        }
                    } finally {
                        calculator.removeNameSpace(ns);
                    }
                    return new FArray(values);
                }
            } catch (Exception e) {
                // Any failure is logged and gives null.
                FRContext.getLogger().error(e.getMessage(), e);
            }
            return null;
        }

        private int columnIndex(DataModel dataModel, Object column) throws TableDataException {
            // Numbers are 1-based column positions; names match case-insensitively; an unknown
            // name gives -1.
            if (column instanceof Number) {
                return ((Number) column).intValue() - 1;
            }
            String name = Utils.objectToString(column);
            for (int i = 0; i < dataModel.getColumnCount(); i++) {
                if (name.equalsIgnoreCase(dataModel.getColumnName(i))) {
                    return i;
                }
            }
            return -1;
        }
    }

    // ------------------------------------------------------------------ 排版

    /**
     * 按扩展结果排出行列, 生成执行方式对应的结果报表.
     */
    public ResultECReport execute4ECReport(Actor actor, long startTime) {
        AbstractResECWorkSheet result = createResultSheet(actor);
        // Without an element case, an empty sheet of the actor's type is returned.
        if (elementCase == null) {
            return result;
        }
        // A worksheet passes its attributes, except the cell case, to the result, plus its
        // read-only attributes.
        if (elementCase instanceof WorkSheet) {
            try {
                ((WorkSheet) elementCase).cloneWithoutCellCase(result);
            } catch (CloneNotSupportedException e) {
                FRContext.getLogger().error(e.getMessage(), e);
            }
            ((WorkSheet) elementCase).copyReadOnlyAttr(result);
        }
        // Positions, values and attributes of all result cells are set here; the steps below use
        // boxCase.
        layout(result);
        if (result instanceof CalculatableResWorkSheet) {
            ((CalculatableResWorkSheet) result).setSE(this);
        }
        // A page sheet whose worksheet has a break direction other than 2 is rebuilt into column
        // or row breaks; direction 0 gives a row Helper.
        if (result instanceof PageRWorkSheet && elementCase instanceof WorkSheet) {
            WorkSheetAttr attr = ((WorkSheet) elementCase).getWorkSheetAttr();
            if (attr != null && attr.getDirection() != 2) {
                result = new ColumnRowBreak().generateNewSheet((PageRWorkSheet) result, attr, boxCase,
                        new Helper(attr.getDirection() == 0), elementCase);
            }
        }
        // A write sheet keeps the template and a copy of the parameters.
        if (result instanceof WriteRWorkSheet && report instanceof WorkSheet) {
            ((WriteRWorkSheet) result).setTemplate((WorkSheet) report, new HashMap(parameterMap));
        }
        // Logs the time since startTime, covering expansion and layout.
        FRContext.getLogger().info(Inter.getLocText(new String[]{"INFO-End_Executing_Report", "INFO-Time_Taken"}) + ":"
                + (System.currentTimeMillis() - startTime) + "ms!");
        return result;
    }

    /**
     * Uses the same split of actor descriptions as createBoxFactory; a null or unknown actor gets
     * a page sheet.
     */
    private AbstractResECWorkSheet createResultSheet(Actor actor) {
        String type = actor == null ? null : actor.description();
        if ("write".equals(type)) {
            return new WriteRWorkSheet();
        } else if ("view".equals(type) || "analysis".equals(type) || "edit".equals(type)) {
            return new AnalysisRWorkSheet(bebArray());
        } else if ("form".equals(type)) {
            return new FormRWorkSheet();
        }
        return new PageRWorkSheet();
    }

    /**
     * 模板每个位置上的扩展盒子, 分析报表要用它做过滤和排序.
     */
    private BoxElementBox[][] bebArray() {
        // Indexed [row][column] over the template size. Positions without a BEB stay null, and
        // entries outside the template bounds are dropped.
        BoxElementBox[][] array = new BoxElementBox[Math.max(elementCase.getRowCount(), 0)][Math.max(elementCase.getColumnCount(), 0)];
        Iterator it = bebMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            ColumnRow cr = (ColumnRow) entry.getKey();
            if (cr.getRow() < array.length && cr.getColumn() < array[cr.getRow()].length) {
                array[cr.getRow()][cr.getColumn()] = (BoxElementBox) entry.getValue();
            }
        }
        return array;
    }

    /**
     * 纵向按左父格, 横向按上父格分别排位, 再把结果格子放进结果网格, 带上模板格子的样式等属性.
     */
    private void layout(AbstractResECWorkSheet result) {
        // Each Axis indexes bebMap when built; place must run before origins or position are read.
        Axis rows = new Axis(true);
        Axis columns = new Axis(false);
        rows.place();
        columns.place();
        boxCase = new Box2DCase(rows.origins(), columns.origins());
        List cells = new ArrayList();
        Iterator it = bebMap.values().iterator();
        while (it.hasNext()) {
            BE[] bes = ((BEB) it.next()).get_be_array();
            for (int i = 0; i < bes.length; i++) {
                BoxCE[] results = bes[i].getResultBoxCE();
                for (int k = 0; results != null && k < results.length; k++) {
                    BoxCE ce = results[k];
                    int[] r = rows.position(ce);
                    int[] c = columns.position(ce);
                    // Result cells that got no position on either axis are left out of the result
                    // grid.
                    if (r == null || c == null) {
                        continue;
                    }
                    ce.setRow(r[0]);
                    // Spans are at least 1, even where the measured length is 0.
                    ce.setRowSpan(Math.max(r[1], 1));
                    ce.setColumn(c[0]);
                    ce.setColumnSpan(Math.max(c[1], 1));
                    decorate(ce, bes[i].get_ce_from());
                    cells.add(ce);
                }
            }
        }
        for (int i = 0; i < cells.size(); i++) {
            // Cells are added only after all positions are set.
            boxCase.add((CellElement) cells.get(i), true);
        }
        result.setCellCase(boxCase);
        int[] oiRows = rows.origins();
        int[] oiColumns = columns.origins();
        // Each result row takes the height of the template row it came from. For example, row
        // origins [0,1,1,1,2] give result rows 1 to 3 the height of template row 1.
        for (int i = 0; i < oiRows.length; i++) {
            result.setRowHeight(i, elementCase.getRowHeight(oiRows[i]));
        }
        for (int i = 0; i < oiColumns.length; i++) {
            result.setColumnWidth(i, elementCase.getColumnWidth(oiColumns[i]));
        }
        result.setRowMappingArray(oiRows);
        result.setColumnMappingArray(oiColumns);
        // The result sheet is made visible to formulas before the evaluation pass below.
        calculator.setAttribute(Report.class, result);
        for (int i = 0; i < cells.size(); i++) {
            CellElement ce = (CellElement) cells.get(i);
            TemplateCellElement from = ((BoxCE) ce).getBeFrom().get_ce_from();
            // The current position is the result position, so ROW() and COL() give result
            // coordinates.
            calculator.setCurrentColumnRow(ColumnRow.valueOf(ce.getColumn(), ce.getRow()));
            BE old = currentBE;
            currentBE = ((BoxCE) ce).getBeFrom();
            try {
                // Order per cell: position re-evaluation, highlight, script and widget
                // preprocessing, then rewriting of kept formulas. Later steps see the values set
                // by earlier ones.
                evaluateAtResultPosition((BoxCE) ce, from);
                if (from.getHighlightGroup() != null) {
                    from.getHighlightGroup().execute(ce, calculator);
                }
                SEAssist.preprocessorJavaScriptParameterAndWidgetDependence(ce, calculator, actor);
                if (ce.getValue() instanceof ResultFormula) {
                    transfer((ResultFormula) ce.getValue(), from);
                }
            } finally {
                currentBE = old;
            }
        }
        // Float elements are handled after all cells have their final values.
        dealFloatCharts(result);
        SEAssist.preprocessorFloatElementHyperlink(result, calculator);
    }

    /**
     * ROW(), COL() 是公式所在结果格子的位置: 结果格子排好位置后, 用到它们的公式在结果位置上重算.
     */
    private void evaluateAtResultPosition(BoxCE ce, TemplateCellElement from) {
        // Only formulas calling ROW or COL are evaluated again; all others keep the value from
        // expansion.
        if (!(from.getValue() instanceof Formula) || !usesPosition((Formula) from.getValue())) {
            return;
        }
        Object result;
        try {
            result = calculator.evalValue((Formula) from.getValue());
        } catch (UtilEvalError e) {
            FRContext.getLogger().error(e.getMessage() + " at " + ColumnRow.valueOf(ce.getColumn(), ce.getRow()), e);
            result = null;
        }
        byte direction = expandDirection(from);
        // For an expanding cell, the element at get_result_index() - 1 is taken. An index outside
        // the array gives null.
        if (result instanceof FArray && (direction == EXPAND_VERTICAL || direction == EXPAND_HORIZONTAL)) {
            FArray array = (FArray) result;
            int index = ce.get_result_index() - 1;
            result = index >= 0 && index < array.length() ? array.elementAt(index) : null;
        }
        // A kept formula retains its wrapper and only its result changes.
        if (ce.getValue() instanceof ResultFormula) {
            ((ResultFormula) ce.getValue()).setResult(result);
        } else {
            ce.setValue(result);
        }
    }

    private boolean usesPosition(Formula formula) {
        // A one-element array lets the anonymous hunter set the flag. Names match
        // case-insensitively, and a parse failure counts as not using position.
        final boolean[] found = {false};
        try {
            calculator.parse(formula.getContent()).traversal4Tiny(new TinyHunter() {
                public void hunt(Node node) {
                    if (node instanceof FunctionCall) {
                        String name = ((FunctionCall) node).getName();
                        found[0] = found[0] || "ROW".equalsIgnoreCase(name) || "COL".equalsIgnoreCase(name);
                    }
                }
            });
        } catch (ANTLRException e) {
            return false;
        }
        return found[0];
    }

    /**
     * 悬浮元素的值是图表时, 像格子中的图表一样在报表的计算器上计算, 值换成算好的图表画图器.
     * 结果报表中的悬浮元素已是模板中的副本.
     */
    private void dealFloatCharts(AbstractResECWorkSheet result) {
        Iterator it = result.floatIterator();
        while (it.hasNext()) {
            FloatElement fe = (FloatElement) it.next();
            if (fe.getValue() instanceof BaseChartCollection) {
                // Chart size is converted to pixels at the current screen resolution.
                int resolution = ScreenResolution.getScreenResolution();
                fe.setValue(((BaseChartCollection) fe.getValue()).createChartPainterJustTableDataAndDealFormual(calculator,
                        fe.getWidth().toPixI(resolution), fe.getHeight().toPixI(resolution)));
            }
        }
    }

    /**
     * 结果中保留的公式在结果上重算: 公式里引用的模板格子改写成它们在当前位置上的结果格子所占的区域.
     */
    private void transfer(ResultFormula formula, TemplateCellElement from) {
        // ResultRangeTool is installed only for this call. The previous tool is restored
        // afterwards, or the attribute is removed when there was none.
        Object oldTool = calculator.getAttribute(ExTool.TAG);
        calculator.setAttribute(ExTool.TAG, new ResultRangeTool());
        try {
            String content = calculator.exStatement(ColumnRow.valueOf(from.getColumn(), from.getRow()), formula.getContent());
            // When no rewritten content comes back, the formula keeps its previous transfer
            // content.
            if (content != null) {
                formula.setTransferContent(content);
            }
        } finally {
            if (oldTool == null) {
                calculator.removeAttribute(ExTool.TAG);
            } else {
                calculator.setAttribute(ExTool.TAG, oldTool);
            }
        }
    }

    /**
     * 把模板格子的引用改写成结果格子的区域(结果格子排好位置之后用).
     */
    private class ResultRangeTool implements ExTool {

        public void setCreateRelation(boolean hs) {
        }

        /**
         * Rewrites a reference to the bounding rectangle of its result cells, spans included. For
         * example, results at column 1 rows 2 to 3 (row span 2) and at column 1 row 6 give
         * ColumnRow(1,2):ColumnRow(1,6). A single cell gives its own address, and no results give
         * null.
         */
        public String ex(CalculatorProvider c, ColumnRowRange cr) {
            List boxes = exBoxes(cr);
            if (boxes == null || boxes.isEmpty()) {
                return null;
            }
            int left = Integer.MAX_VALUE, top = Integer.MAX_VALUE, right = -1, bottom = -1;
            for (int i = 0; i < boxes.size(); i++) {
                CellElement ce = (CellElement) boxes.get(i);
                left = Math.min(left, ce.getColumn());
                top = Math.min(top, ce.getRow());
                right = Math.max(right, ce.getColumn() + Math.max(ce.getColumnSpan(), 1) - 1);
                bottom = Math.max(bottom, ce.getRow() + Math.max(ce.getRowSpan(), 1) - 1);
            }
            ColumnRow first = ColumnRow.valueOf(left, top);
            ColumnRow last = ColumnRow.valueOf(right, bottom);
            return first.equals(last) ? first.toString() : first + ":" + last;
        }

        public String exSIL(CalculatorProvider c, String reportName, ColumnRowRange cr) {
            return null;
        }

        public List exBoxes(ColumnRowRange cr) {
            // References carrying location dimensions are not rewritten.
            if (cr.getFrom() == null || cr.getFrom().getLocationDims() != null && cr.getFrom().getLocationDims().length > 0) {
                return null;
            }
            ColumnRow a = cr.getFrom().getTargetColumnRow();
            ColumnRow b = cr.getTo() == null ? a : cr.getTo().getTargetColumnRow();
            List list = new ArrayList();
            // Each template position in the rectangle is resolved at the current location, through
            // the same rules as ordinary references.
            for (int col = Math.min(a.getColumn(), b.getColumn()); col <= Math.max(a.getColumn(), b.getColumn()); col++) {
                for (int row = Math.min(a.getRow(), b.getRow()); row <= Math.max(a.getRow(), b.getRow()); row++) {
                    BoxCE[] results = resolveColumnRowByDefaultLocation(ColumnRow.valueOf(col, row));
                    for (int i = 0; results != null && i < results.length; i++) {
                        list.add(results[i]);
                    }
                }
            }
            return list;
        }
    }

    /**
     * 结果格子带上模板格子的样式, 超链, 显示和分页属性; 有控件的执行方式还带上控件和形态.
     */
    private void decorate(BoxCE ce, TemplateCellElement from) {
        // Style, display and page attributes come straight from the template cell.
        ce.setStyle(from.getStyle());
        ce.setCellGUIAttr(from.getCellGUIAttr());
        ce.setCellPageAttr(from.getCellPageAttr());
        if (from.getNameHyperlinkGroup() != null) {
            try {
                // Each result cell gets its own clone of the hyperlink group; if cloning fails,
                // the error is logged and no hyperlink is set.
                ce.setNameHyperlinkGroup((NameJavaScriptGroup) from.getNameHyperlinkGroup().clone());
            } catch (CloneNotSupportedException e) {
                FRContext.getLogger().error(e.getMessage(), e);
            }
        }
        // Widgets are cloned only for actors that have widgets and for result cells that accept
        // one.
        if (actor != null && actor.hasWidget() && ce instanceof WidgetAttrElem && from.getWidget() != null) {
            try {
                ((WidgetAttrElem) ce).setWidget((Widget) from.getWidget().clone());
            } catch (CloneNotSupportedException e) {
                FRContext.getLogger().error(e.getMessage(), e);
            }
        }
        if (ce instanceof DynamicAttrElem && from.getPresent() != null) {
            ((DynamicAttrElem) ce).setPresent(from.getPresent());
        }
    }

    /**
     * 一个方向(纵向的行或横向的列)上的排位. 纵向时父子关系看左父格, 横向时看上父格.
     * 父格的范围(它和它所有子孙格子的模板范围)分成若干段: 同一位置开始的子格子并排成一段, 各段依次排下去.
     * 子格子按本方向扩展时, 它的各个结果依次排下去, 否则并排. 每段由最长的子格子决定结果位置来自模板的哪个位置.
     */
    private class Axis {
        /**
         * True: rows, placed by left parents. False: columns, placed by up parents.
         */
        private boolean vertical;
        /**
         * 结果格子到 {起始位置, 跨度}.
         */
        private Map positions = new HashMap();
        /**
         * 结果中每个位置来自模板的哪个位置.
         */
        private IntList origins = new IntList();
        /**
         * familyCache maps a template cell to its range; lengthCache maps a (parent, from, to)
         * list to a length.
         */
        private Map familyCache = new HashMap();
        private Map lengthCache = new HashMap();
        /**
         * 父元素(整张报表时为 ROOT)到 {模板格子的扩展盒子到扩展元素列表}.
         */
        private Map sonIndex = new HashMap();
        /**
         * Stands for "no parent on this axis", the key of top-level cells.
         */
        private final Object root = new Object();

        /**
         * Groups every BE by its parent on this axis, then by BEB in insertion order, so band
         * reads each parent's children per template cell.
         */
        Axis(boolean vertical) {
            this.vertical = vertical;
            Iterator it = bebMap.values().iterator();
            while (it.hasNext()) {
                BEB beb = (BEB) it.next();
                BE[] bes = beb.get_be_array();
                for (int i = 0; i < bes.length; i++) {
                    PE parent = vertical ? bes[i].getLeftPE() : bes[i].getUpPE();
                    Object key = parent == null ? root : parent;
                    Map byCell = (Map) sonIndex.get(key);
                    if (byCell == null) {
                        byCell = new LinkedHashMap();
                        sonIndex.put(key, byCell);
                    }
                    List list = (List) byCell.get(beb);
                    if (list == null) {
                        list = new ArrayList();
                        byCell.put(beb, list);
                    }
                    list.add(bes[i]);
                }
            }
        }

        /**
         * Null for a result that was never placed.
         */
        int[] position(BoxCE ce) {
            return (int[]) positions.get(ce);
        }

        int[] origins() {
            return origins.toArray();
        }

        private int start(TemplateCellElement ce) {
            return vertical ? ce.getRow() : ce.getColumn();
        }

        private int end(TemplateCellElement ce) {
            // Span is at least 1, so an unset span covers one position.
            return start(ce) + Math.max(vertical ? ce.getRowSpan() : ce.getColumnSpan(), 1) - 1;
        }

        private boolean expandsHere(TemplateCellElement ce) {
            return expandDirection(ce) == (vertical ? EXPAND_VERTICAL : EXPAND_HORIZONTAL);
        }

        /**
         * 模板格子和它所有子孙格子在本方向上的范围 {起, 止}.
         */
        private int[] family(TemplateCellElement ce) {
            // The range is cached before the recursion, so a parent cycle ends with a partial
            // range. For example, A1 on row 0 with child A2 whose child is A4 gives [0, 3]. Every
            // call scans all template cells.
            int[] cached = (int[]) familyCache.get(ce);
            if (cached != null) {
                return cached;
            }
            int[] result = {start(ce), end(ce)};
            familyCache.put(ce, result);
            ColumnRow self = ColumnRow.valueOf(ce.getColumn(), ce.getRow());
            Iterator it = elementCase.cellIterator();
            while (it.hasNext()) {
                TemplateCellElement other = (TemplateCellElement) it.next();
                CellExpandAttr attr = other.getCellExpandAttr();
                ColumnRow parent = attr == null ? null : (vertical ? attr.getLeftParentColumnRow() : attr.getUpParentColumnRow());
                if (other != ce && ComparatorUtils.equals(parent, self)) {
                    int[] sub = family(other);
                    result[0] = Math.min(result[0], sub[0]);
                    result[1] = Math.max(result[1], sub[1]);
                }
            }
            return result;
        }

        void place() {
            // Covers the whole template extent from the root, and records one origin per result
            // position.
            int end = (vertical ? elementCase.getRowCount() : elementCase.getColumnCount()) - 1;
            assign(root, 0, end, 0, true);
        }

        /**
         * 从 t 开始的一段: 这一段的子格子和段的终点.
         */
        private List band(Object parent, int t, int[] bandEnd) {
            // Children whose family starts at t, excluding stretching cells; bandEnd becomes the
            // largest family end. With no such child, bandEnd stays t.
            List band = new ArrayList();
            bandEnd[0] = t;
            Map byCell = (Map) sonIndex.get(parent);
            if (byCell == null) {
                return band;
            }
            Iterator it = byCell.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                int[] fam = family(((BEB) entry.getKey()).ce_from);
                if (fam[0] == t && !stretches(entry)) {
                    band.add(entry);
                    bandEnd[0] = Math.max(bandEnd[0], fam[1]);
                }
            }
            return band;
        }

        /**
         * parent 的子格子排在模板 [from, to] 上需要的长度.
         */
        private int length(Object parent, int from, int to) {
            // A position without a band takes 1, and a band takes bandLength. For example, over
            // [0,4] with one band from 1 to 2 of length 5: 1 + 5 + 2 = 8. Results are memoized.
            if (from > to) {
                return 0;
            }
            List key = Arrays.asList(new Object[]{parent, Integer.valueOf(from), Integer.valueOf(to)});
            Integer cached = (Integer) lengthCache.get(key);
            if (cached != null) {
                return cached.intValue();
            }
            int used = 0;
            int t = from;
            int[] bandEnd = new int[1];
            while (t <= to) {
                List band = band(parent, t, bandEnd);
                if (band.isEmpty()) {
                    used++;
                    t++;
                    continue;
                }
                used += bandLength(band, t, bandEnd[0]);
                t = bandEnd[0] + 1;
            }
            lengthCache.put(key, Integer.valueOf(used));
            return used;
        }

        private int bandLength(List band, int t, int bandEnd) {
            // A band never takes fewer positions than its template width.
            int length = bandEnd - t + 1;
            for (int i = 0; i < band.size(); i++) {
                Map.Entry entry = (Map.Entry) band.get(i);
                List bes = (List) entry.getValue();
                for (int b = 0; b < bes.size(); b++) {
                    length = Math.max(length, measure((BE) bes.get(b), ((BEB) entry.getKey()).ce_from));
                }
            }
            return length;
        }

        /**
         * Results of a cell that expands here are stacked, so their block lengths add up;
         * otherwise they sit side by side and the largest counts. For example, 3 results of 2 each
         * give 6 when expanding here, or 2 when not.
         */
        private int measure(BE be, TemplateCellElement ce) {
            BoxCE[] results = be.getResultBoxCE();
            int total = 0;
            for (int i = 0; results != null && i < results.length; i++) {
                int block = blockLength(results[i], ce);
                total = expandsHere(ce) ? total + block : Math.max(total, block);
            }
            return total;
        }

        private int blockLength(BoxCE result, TemplateCellElement ce) {
            // The space one result needs for its cell's whole family, at least 1.
            int[] fam = family(ce);
            return Math.max(length(result, fam[0], fam[1]), 1);
        }

        /**
         * 把 parent 的子格子排在模板 [from, to] 上, 从结果位置 offset 开始; emit 为 true 时记下结果位置的来源.
         */
        private void assign(Object parent, int from, int to, int offset, boolean emit) {
            // first and next record, for each template position, its start in the result and its
            // end exclusive. The stretching pass below needs them.
            int position = offset;
            int t = from;
            int[] bandEnd = new int[1];
            int[] first = new int[to - from + 1];
            int[] next = new int[to - from + 1];
            while (t <= to) {
                List band = band(parent, t, bandEnd);
                // A template position with no band becomes one result position and comes from
                // itself.
                if (band.isEmpty()) {
                    if (emit) {
                        origins.add(t);
                    }
                    first[t - from] = position;
                    next[t - from] = position + 1;
                    position++;
                    t++;
                    continue;
                }
                int bandLength = bandLength(band, t, bandEnd[0]);
                // All template positions in the band share the band's start and end.
                for (int k = t; k <= bandEnd[0]; k++) {
                    first[k - from] = position;
                    next[k - from] = position + bandLength;
                }
                // origins written so far; the band must end with exactly bandLength new entries.
                int emitted = origins.size();
                Object[] dominant = dominant(band);
                for (int i = 0; i < band.size(); i++) {
                    Map.Entry entry = (Map.Entry) band.get(i);
                    TemplateCellElement ce = ((BEB) entry.getKey()).ce_from;
                    List bes = (List) entry.getValue();
                    for (int b = 0; b < bes.size(); b++) {
                        BE be = (BE) bes.get(b);
                        // Only the dominant BE records origins, so each result position is
                        // recorded once.
                        assignResults(be, ce, position, emit && dominant[0] == be);
                    }
                }
                if (emit) {
                    // When the dominant BE records fewer than bandLength origins, the rest are
                    // filled with the band's last template position.
                    while (origins.size() - emitted < bandLength) {
                        origins.add(bandEnd[0]);
                    }
                }
                position += bandLength;
                t = bandEnd[0] + 1;
            }
            // Second pass: stretching cells span from the start of their first template position
            // to the end of their last. For example, rows 2 to 3 where row 2 got a band of 4
            // starting at 10 and row 3 is plain: first[2] = 10, next[3] = 15, so place = {10, 5}.
            Map byCell = (Map) sonIndex.get(parent);
            Iterator it = (byCell == null ? new HashMap() : byCell).entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                TemplateCellElement ce = ((BEB) entry.getKey()).ce_from;
                if (stretches(entry) && start(ce) >= from && start(ce) <= to) {
                    int begin = first[start(ce) - from];
                    int[] place = {begin, next[Math.min(end(ce), to) - from] - begin};
                    List bes = (List) entry.getValue();
                    for (int b = 0; b < bes.size(); b++) {
                        BoxCE[] results = ((BE) bes.get(b)).getResultBoxCE();
                        for (int i = 0; results != null && i < results.length; i++) {
                            positions.put(results[i], place);
                        }
                    }
                }
            }
        }

        /**
         * 不在本方向扩展又没有子格子的跨格格子不成段: 它跨过它的范围上排好的所有位置(那里别的格子扩展时跟着变宽).
         */
        private boolean stretches(Map.Entry entry) {
            // A cell stretches when it covers several positions, does not expand on this axis, and
            // none of its results has children on this axis.
            TemplateCellElement ce = ((BEB) entry.getKey()).ce_from;
            if (expandsHere(ce) || end(ce) == start(ce)) {
                return false;
            }
            List bes = (List) entry.getValue();
            for (int b = 0; b < bes.size(); b++) {
                BoxCE[] results = ((BE) bes.get(b)).getResultBoxCE();
                for (int i = 0; results != null && i < results.length; i++) {
                    if (sonIndex.containsKey(results[i])) {
                        return false;
                    }
                }
            }
            return true;
        }

        /**
         * 一段中需要最长的扩展元素, 由它决定结果位置来自模板的哪个位置.
         */
        private Object[] dominant(List band) {
            // Ties keep the first BE found; the one-element array holds the winner.
            Object[] best = {null};
            int bestLength = -1;
            for (int i = 0; i < band.size(); i++) {
                Map.Entry entry = (Map.Entry) band.get(i);
                List bes = (List) entry.getValue();
                for (int b = 0; b < bes.size(); b++) {
                    int length = measure((BE) bes.get(b), ((BEB) entry.getKey()).ce_from);
                    if (length > bestLength) {
                        bestLength = length;
                        best[0] = bes.get(b);
                    }
                }
            }
            return best;
        }

        private void assignResults(BE be, TemplateCellElement ce, int offset, boolean emit) {
            // Each result's own start is offset plus the length its family needs before its own
            // template position. Its span is the length of its own template range, at least 1.
            BoxCE[] results = be.getResultBoxCE();
            int[] fam = family(ce);
            int position = offset;
            for (int i = 0; results != null && i < results.length; i++) {
                BoxCE result = results[i];
                int block = blockLength(result, ce);
                int before = length(result, fam[0], start(ce) - 1);
                int own = Math.max(length(result, start(ce), end(ce)), 1);
                positions.put(result, new int[]{position + before, own});
                // Children are placed under this result from the same offset. Results that are not
                // stacked share positions, so only the first of them records origins.
                assign(result, fam[0], fam[1], position, emit && (expandsHere(ce) || i == 0));
                // The offset advances only for cells that expand here; otherwise all results start
                // at the same position.
                if (expandsHere(ce)) {
                    position += block;
                }
            }
        }
    }

    /**
     * 分栏时按方向(行分栏或列分栏)用的辅助.
     */
    public static class Helper {
        /**
         * True when the worksheet's break direction is 0.
         */
        private boolean row;

        public Helper(boolean row) {
            this.row = row;
        }

        public Box2DCaseHelper getBox2DCaseHelper() {
            return new Box2DCaseHelper(row);
        }

        public CellElementCaseHelper getCellElementCaseHelper() {
            return new CellElementCaseHelper(row);
        }

        public CellHelper getCellHelper() {
            return new CellHelper(row);
        }

        /**
         * 主方向在 endIndex, 对向在 oppoIndex 的格子, 补空白格子时照它的样式.
         */
        public ResultCellElement getExampleCellByEndIndex(PageRWorkSheet report, int endIndex, int oppoIndex) {
            // The argument order is swapped by direction, so endIndex is always the row index in
            // row mode and the column index otherwise.
            return row ? report.getResultCellElement(oppoIndex, endIndex) : report.getResultCellElement(endIndex, oppoIndex);
        }
    }

    /**
     * 扩展结果的网格. 记住结果中的每一行(列)来自模板的哪一行(列).
     */
    public static class Box2DCase extends DefaultCellCase {
        private static final long serialVersionUID = 1L;

        private int[] oiRows;
        private int[] oiColumns;

        public Box2DCase(int[] oiRows, int[] oiColumns) {
            this.oiRows = oiRows;
            this.oiColumns = oiColumns;
        }

        /**
         * 结果中第 row 行来自模板的第几行; 超出时为 -1.
         */
        public int get_oi_row(int row) {
            return row >= 0 && row < oiRows.length ? oiRows[row] : -1;
        }

        /**
         * Template column of a result column; -1 outside the recorded range.
         */
        public int get_oi_column(int column) {
            return column >= 0 && column < oiColumns.length ? oiColumns[column] : -1;
        }

        /**
         * 结果各行来自模板的第几行
         */
        public int[] get_oi_rows() {
            // Returns the stored array itself, so callers see and share the same array.
            return oiRows;
        }

        /**
         * 结果各列来自模板的第几列
         */
        public int[] get_oi_columns() {
            return oiColumns;
        }
    }
}
