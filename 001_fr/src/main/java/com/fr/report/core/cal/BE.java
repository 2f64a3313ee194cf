/*
 * Represents one expansion instance of a template cell during calculation. It links to its left
 * and up parent PE, belongs to a BEB that groups the instances of the same template cell, and
 * caches the BoxCE array its value expands into. cc_ce_array computes that array once: it
 * dispatches on the template value type to the current SE and pads the result to a multiple when
 * the expand attribute asks for it. posterity and replace_son_be copy and splice the son tree when
 * a parent is repeated. The source data set name and result set live on the BEB, and are kept per
 * BE when sharing is off.
 */
package com.fr.report.core.cal;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.chart.BaseChartCollection;
import com.fr.general.Inter;
import com.fr.general.data.DataModel;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.core.SubReport;
import com.fr.report.cell.cellattr.core.group.DSColumn;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.DeathCycleException;
import com.fr.stable.Primitive;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BE extends BoxElement implements PE {

    /**
     * These are the parent links. setLeftPE also registers this BE as a left son when the left
     * parent is a BoxCE.
     */
    PE left;
    PE up;

    BEB beb;

    /**
     * Cached expansion result, which stays null until cc_ce_array or insert_more_ce fills it.
     */
    BoxCE[] ce_array;

    BE[] sons;

    /**
     * Assigning through setLeftPE means a BoxCE left parent records this BE as a son already at
     * construction.
     */
    public BE(PE l_pe, PE u_pe) {
        setLeftPE(l_pe);
        setUpPE(u_pe);
    }

    public PE getLeftPE() {
        return this.left;
    }

    public PE getUpPE() {
        return this.up;
    }

    public ColumnRow getColumnRowFrom() {
        return beb.columnrow_from();
    }

    public BoxCE[] getResultBoxCE() {
        return ce_array;
    }

    public void setResultBoxCE(BoxCE[] ce_array) {
        this.ce_array = ce_array;
    }

    /**
     * Splices currents in place of the first son identical to ancient. For example, sons [a,b,c]
     * with b replaced by [x,y] become [a,x,y,c]. Nothing changes if ancient is absent, and sons
     * must not be null.
     */
    void replace_son_be(BE ancient, BE[] currents) {
        for (int i = 0; i < sons.length; i++) {
            if (sons[i] == ancient) {
                if (currents.length == 1) {
                    sons[i] = currents[0];
                } else {
                    BE[] old_sons = sons;

                    sons = new BE[old_sons.length + currents.length - 1];

                    System.arraycopy(old_sons, 0, sons, 0, i);
                    System.arraycopy(currents, 0, sons, i, currents.length);
                    System.arraycopy(old_sons, i + 1, sons, i + currents.length, old_sons.length - i - 1);
                }

                return;
            }
        }
    }

    /**
     * Walks the son tree depth first. For each son not yet in ancient_currents_map it builds an
     * array of times BEs, holding the son itself first and then times-1 clones. That array is
     * recorded against the son, appended to the list kept for the son's template cell in
     * ce_belist_map, and then the son's own sons are handled. With times 3, son s maps to [s, c1,
     * c2]; with times 0 the array is empty.
     */
    void posterity(Map ancient_currents_map, int times, Map ce_belist_map) {
        if (this.sons == null) {
            return;
        }

        for (int i = 0; i < sons.length; i++) {
            // A son already in the map is skipped, so a son reached a second time is not expanded
            // again.
            if (ancient_currents_map.containsKey(sons[i])) {
                continue;
            }

            BE[] currents = new BE[times];

            if (times > 0) {
                currents[0] = sons[i];
            }

            for (int k = 1; k < times; k++) {
                try {
                    currents[k] = (BE) sons[i].clone();
                } catch (CloneNotSupportedException e) {
                    FRContext.getLogger().error(e.getMessage(), e);
                    // When a clone fails, the original son is reused in that slot.
                    currents[k] = sons[i];
                }
            }

            ancient_currents_map.put(sons[i], currents);

            CellElement key_ce = sons[i].get_ce_from();

            List list = (List) ce_belist_map.get(key_ce);

            if (list == null) {
                list = new ArrayList();

                ce_belist_map.put(key_ce, list);
            }

            list.addAll(Arrays.asList(currents));

            sons[i].posterity(ancient_currents_map, times, ce_belist_map);
        }
    }

    /**
     * Searches the owning BEB by identity and returns -1 when this BE is not in its be_array.
     */
    int index_in_beb() {
        int len = beb.be_array.length;

        for (int i = 0; i < len; i++) {
            if (beb.be_array[i] == this) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Adopts cc only on the first call and numbers its elements from 1; later calls return the
     * cached array unchanged.
     */
    protected BoxCE[] cc_ce_array(BoxCE[] cc) {
        if (ce_array == null) {
            ce_array = cc;

            int ce_len = ce_array.length;

            for (int k = 0; k < ce_len; k++) {
                ce_array[k].mark_result_index(k + 1);
            }
        }

        return ce_array;
    }

    /**
     * BE 根据from TemplateCellElement计算出 BCE数组.
     *
     * @param calculator 计算器
     * @param be_cc_set 出现在cc里面的BoxElement 列表
     * @param pe_cc_list cc的PE表
     * @param current_se 维持BlockElement间计算过程的SE标签
     * @return BCE数组
     */
    protected BoxCE[] cc_ce_array(Calculator calculator,
                                   Set be_cc_set,
                                   LinkedList pe_cc_list,
                                   SE current_se) {
        // The result is computed only once, and the guard set and the PE list are touched only on
        // that first pass.
        if (ce_array == null) {
            //防止无限递归.
            if (be_cc_set.contains(this)) {
                // Reaching a BE that is still being computed means its value depends on itself,
                // and this is reported as a DeathCycleException naming the template cell.
                throw new DeathCycleException(Inter.getLocText("NS_exception_deathCircle") + get_ce_from());
            }

            be_cc_set.add(this);

            //当前的PE没有算过的时候，都没有加过.
            pe_cc_list.add(this);

            // The template value decides the path: data columns, sub reports, charts and all other
            // values each go to a different SE handler.
            Object cv = get_ce_from().getValue();

            if (cv instanceof DSColumn) {
                // The calculator is pointed at this cell's template position before the data
                // column is handled.
                calculator.setCurrentColumnRow(this.getColumnRowFrom());

                ce_array = current_se.dealWithBEDSColumn(this, (DSColumn) cv);
            } else if (cv instanceof SubReport) {
                ce_array = current_se.dealWithSubReport(this, (SubReport) cv);
            } else if (cv instanceof BaseChartCollection) {
                //按照chartcollection的副本进行处理，模板中图表的公式保持不变.
                try {
                    BaseChartCollection cc = (BaseChartCollection) ((BaseChartCollection) cv).clone();

                    //对图表,也要处理好环境,比如js函数的变量
                    calculator.setCurrentColumnRow(this.getColumnRowFrom());
                    cc.dealFormula(calculator);
                    ce_array = current_se.dealWithBENormal(this, cc);
                } catch (CloneNotSupportedException e) {
                    FRContext.getLogger().error(e.getMessage());
                }
            } else {
                if (cv instanceof String) {
                    cv = BaseUtils.textToString((String) cv);
                }

                ce_array = current_se.dealWithBENormal(this, cv);
            }

            //对于用于扩充的表格,最后需要对数据数目做出调整.
            CellExpandAttr attr = get_ce_from().getCellExpandAttr();

            // A multiple number of -1 means no padding. Otherwise the result is padded with
            // null-valued BCE_Extend cells up to the next multiple. With 7 results and multiple 3,
            // the loop starts at 7%3=1 and adds two cells, giving 9. With 6 results it starts at
            // 0, and the i>0 test prevents any padding.
            if (attr != null && attr.getMultipleNumber() != -1) {
                int mod = attr.getMultipleNumber();

                List ce_list = new ArrayList(ce_array.length);

                for (int i = 0; i < ce_array.length; i++) {
                    ce_list.add(ce_array[i]);
                }

                for (int i = ce_array.length % mod; i < mod && i > 0; i++) {
                    ce_list.add(createBoxCE_Extends(new int[0], Primitive.NULL, this));
                }

                ce_array = (BoxCE[]) ce_list.toArray(new BoxCE[ce_list.size()]);
            }

            // Result indices are 1-based positions in the final, padded array.
            int len = ce_array.length;

            for (int i = 0; i < len; i++) {
                ce_array[i].mark_result_index(i + 1);
            }

            // Leaving the guard set and popping the PE list lets later requests reach this BE
            // without a false cycle report.
            be_cc_set.remove(this);
            pe_cc_list.removeLast();
        }

        return ce_array;
    }

    protected BoxCE_Extend createBoxCE_Extends(int[] rows, Object obj, BE be) {
        return new BCE_Extend(rows, obj, be);
    }

    /**
     * Appends one element and numbers it with the new array length, which keeps the indices
     * 1-based. A null argument is ignored.
     */
    public void insert_more_ce(BoxCE ce) {
        if (ce == null) {
            return;
        }

        if (this.ce_array == null) {
            this.ce_array = new BoxCE[]{ce};
        } else {
            BoxCE[] old_ce_array = this.ce_array;

            this.ce_array = new BoxCE[this.ce_array.length + 1];

            System.arraycopy(old_ce_array, 0, this.ce_array, 0, old_ce_array.length);

            this.ce_array[this.ce_array.length - 1] = ce;
        }

        ce.mark_result_index(this.ce_array.length);
    }

    public TemplateCellElement get_ce_from() {
        return beb.ce_from;
    }


    public Object clone() throws CloneNotSupportedException {
        // The copy keeps parents and beb through the shallow copy, but its sons become a
        // same-length array filled with nulls.
        BE new_be = (BE) super.clone();

        if (this.sons != null) {
            new_be.sons = new BE[sons.length];
        }

        // Setting the left parent again registers the copy as an additional left son of a BoxCE
        // parent.
        cloneParentRelation(new_be);

        return new_be;
    }

    private void cloneParentRelation(BE new_be) {
        if (left != null) {
            new_be.setLeftPE(left);
        }

        if (up != null) {
            new_be.setUpPE(up);
        }
    }

    public String toString() {
        return "BE:" + beb.columnrow_from() + "<" + this.hashCode() + ">";
    }

    public com.fr.report.core.cal.BEB getBEB() {
        return this.beb;
    }

    public void setBEB(com.fr.report.core.cal.BEB beb) {
        this.beb = beb;
    }

    /**
     * These five NE-side queries are not supported on BE, and each always throws.
     */
    public int getBEIndex() {
        throw new UnsupportedOperationException();
    }

    public NE getLeftNE() {
        throw new UnsupportedOperationException();
    }

    public Iterator getResultBoxIterator() {
        throw new UnsupportedOperationException();
    }

    public int getResultBoxSize() {
        throw new UnsupportedOperationException();
    }

    public NE getUpNE() {
        throw new UnsupportedOperationException();
    }

    public void setLeftPE(PE left) {
        this.left = left;

        if (this.left instanceof BoxCE) {
            BoxCE leftCe = ((BoxCE) this.left);

            leftCe.addLeftSonBe(this);
        }
    }

    public void setUpPE(PE up) {
        this.up = up;
    }

    String getSourceDSName() {
        return beb.getSourceDSName();
    }

    void setSourceDSName(String sourceDSName) {
        beb.setSourceDSName(sourceDSName);
    }

    /**
     * Return result set of current BE object.
     *
     * @return Result set of current BE object.
     */
    DataModel getSourceResultSet() {
        // When the BEB may not share its result set, each BE keeps its own entry in the BEB's map;
        // otherwise all BEs read the BEB's single field.
        if (!beb.shouldShareResultSet()) {
            return (DataModel) beb.beSourceResultSet.get(this);
        }

        return beb.getSourceResultSet();
    }

    /**
     * Set source result set for current BE .
     *
     * @param sourceResultSet Source result set of current BE object.
     */
    void setSourceResultSet(DataModel sourceResultSet) {
        // The BEB's field is written in both cases, so it always holds the most recently set
        // result set.
        if (!beb.shouldShareResultSet()) {
            beb.beSourceResultSet.put(this, sourceResultSet);
        }

        beb.setSourceResultSet(sourceResultSet);
    }
}
