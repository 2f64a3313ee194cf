/*
 * Target key for a formula target, which computes nothing on grouped rows. First, isAllFieldsReady
 * checks that every target named in the expression has been computed and records their keys.
 * Afterwards, calCalculateTarget walks the result tree, evaluates the formula on each node from
 * those recorded values, and stores the result under a key made of this object and the target
 * name. The order matters: if the readiness call has not run, no keys are recorded and every named
 * target is read as 0.
 */
package com.fr.bi.cube.engine.calculator.key.cal;

import com.fr.base.FRContext;
import com.fr.bi.cube.engine.calculator.key.BITargetKey;
import com.fr.bi.cube.engine.calculator.key.TargetGettingKey;
import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.result.CrossNode;
import com.fr.bi.cube.engine.result.Node;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.report.data.target.cal.BIFormulaCalculateTarget;
import com.fr.general.ComparatorUtils;
import com.fr.script.Calculator;
import com.fr.stable.UtilEvalError;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 公式指标的计算：其它指标的值都算出后，在结果树的每个节点上算公式
 */
public class BICalculatorTargetKey implements BITargetKey {
    private static final long serialVersionUID = -1897394727021466262L;

    private String targetName;

    private BIFormulaCalculateTarget.Block[] expression;

    /**
     * 用到的指标名到它在结果节点中的键，由isAllFieldsReady记下
     */
    private transient Map<String, TargetGettingKey> usedKeys = new HashMap<String, TargetGettingKey>();

    public BICalculatorTargetKey(String targetName, BIFormulaCalculateTarget.Block[] expression) {
        this.targetName = targetName;
        this.expression = expression;
    }

    /**
     * 计算指标不属于某张表
     */
    @Override
    public BITableKey createKey() {
        return null;
    }

    /**
     * 用到的指标另外计算，自己不在分组上计算
     */
    @Override
    public BITargetKey[] createCalcualteTargets() {
        return null;
    }

    /**
     * 公式指标由用到的指标的值在结果树上算出(calCalculateTarget)，不直接在行上计算
     *
     * @return NaN
     */
    @Override
    public double calculate(GroupValueIndex gvi) {
        return Double.NaN;
    }

    /**
     * @param readyKeys 已经算出的指标
     * @return 公式用到的指标都已算出时返回true
     */
    public boolean isAllFieldsReady(Set<TargetGettingKey> readyKeys) {
        // Ready keys are indexed by target name; if two keys share a name, the one iterated later
        // wins.
        Map<String, TargetGettingKey> names = new HashMap<String, TargetGettingKey>();
        for (TargetGettingKey key : readyKeys) {
            names.put(key.getTargetName(), key);
        }
        boolean ready = true;
        for (BIFormulaCalculateTarget.Block block : expression) {
            if (block.isTarget()) {
                TargetGettingKey key = names.get(block.getValue());
                // Scanning continues after a miss, so keys found so far are still recorded even
                // when the result is false.
                if (key == null) {
                    ready = false;
                } else {
                    getUsedKeys().put(block.getValue(), key);
                }
            }
        }
        return ready;
    }

    /**
     * The map is transient, so after deserialization it is null and is rebuilt empty here.
     */
    private Map<String, TargetGettingKey> getUsedKeys() {
        if (usedKeys == null) {
            usedKeys = new HashMap<String, TargetGettingKey>();
        }
        return usedKeys;
    }

    /**
     * 在整棵树的每个节点上算出公式的值
     */
    public void calCalculateTarget(Node root) {
        calCalculateTree(root, new TargetGettingKey(this, targetName));
    }

    private void calCalculateTree(Node node, TargetGettingKey key) {
        calCalculateTarget(node, key);
        // Visits the tree depth-first, each node before its children.
        for (Node child : node.getChilds()) {
            calCalculateTree(child, key);
        }
    }

    /**
     * @param value 节点，为交叉表的格子时连同左表头方向的下层格子一起算
     * @param key   公式的值放在节点中的键
     */
    public void calCalculateTarget(Object value, TargetGettingKey key) {
        if (!(value instanceof Node)) {
            return;
        }
        Node node = (Node) value;
        Calculator calculator = Calculator.createCalculator();
        // Builds the formula text from the blocks: target blocks become $name variables and all
        // other blocks are appended as written. Example: blocks a, /, b with values 6 and 3 give
        // =$a/$b, and 2 is stored.
        StringBuilder formula = new StringBuilder("=");
        for (BIFormulaCalculateTarget.Block block : expression) {
            if (block.isTarget()) {
                String name = "$" + block.getValue();
                TargetGettingKey used = getUsedKeys().get(block.getValue());
                Number number = used == null ? null : node.getSumaryValue(used);
                // A target with no recorded key, or with no value on this node, is bound as 0 so
                // the formula can still be evaluated.
                calculator.set(name, number == null ? Double.valueOf(0) : number);
                formula.append(name);
            } else {
                formula.append(block.getValue());
            }
        }
        try {
            Object result = calculator.eval(formula.toString());
            // Non-numeric results are dropped and evaluation errors are only logged; in both cases
            // the node gets no value for this target.
            if (result instanceof Number) {
                node.addSummaryValue(key, (Number) result);
            }
        } catch (UtilEvalError e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
        if (node instanceof CrossNode) {
            // 交叉表上表头的格子往下是同一列中左表头各层的格子
            for (Node child : node.getChilds()) {
                calCalculateTarget(child, key);
            }
        }
    }

    @Override
    public int hashCode() {
        // Hash and equality both use the name and the expression compared element by element.
        return 31 * (targetName == null ? 0 : targetName.hashCode()) + Arrays.hashCode(expression);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof BICalculatorTargetKey)) {
            return false;
        }
        BICalculatorTargetKey other = (BICalculatorTargetKey) obj;
        return ComparatorUtils.equals(targetName, other.targetName) && Arrays.equals(expression, other.expression);
    }
}
