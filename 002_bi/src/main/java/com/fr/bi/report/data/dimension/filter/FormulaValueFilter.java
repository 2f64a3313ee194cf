/*
 * Decides whether a result node is shown by evaluating a formula built from parsed blocks.
 * parseJSON turns the "expression" array into blocks. showNode writes each target block as that
 * node's summary value and copies every other block as it is. It then evaluates the text with one
 * Calculator that all instances share. A Boolean result is returned directly, any other non-null
 * result shows the node, and a failed evaluation hides it.
 */
package com.fr.bi.report.data.dimension.filter;

import com.fr.bi.cube.engine.calculator.key.TargetGettingKey;
import com.fr.bi.cube.engine.result.Node;
import com.fr.bi.report.data.dimension.BIDimension;
import com.fr.bi.report.data.target.cal.BIFormulaCalculateTarget;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 需要计算的value，例如： (a1+a2)/a3
 *
 */
public class FormulaValueFilter implements ResultFilter {

    private BIFormulaCalculateTarget.Block[] expression;
    /**
     * Static, so every instance and every thread uses this single calculator.
     */
    private static Calculator calculator = Calculator.createCalculator();

    @Override
    public void parseJSON(JSONObject jo) throws Exception {
        if (jo.has("expression")) {
            JSONArray exp = jo.getJSONArray("expression");

            int len = exp.length();

            this.expression = new BIFormulaCalculateTarget.Block[len];

            for (int i = 0; i < len; i++) {

                this.expression[i] = new BIFormulaCalculateTarget.Block();
                this.expression[i].parseJSON(exp.getJSONObject(i));
            }
        }
    }

    @Override
    public List<String> getUsedTargets() {
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < this.expression.length; i++) {
            BIFormulaCalculateTarget.Block ell = this.expression[i];
            // Only target blocks add a name; operator and literal blocks are skipped.
            if (ell != null && ell.isTarget()) {
                list.add(ell.getValue());
            }
        }
        return list;
    }

    @Override
    public boolean showNode(BIDimension dim, Node node, Map<String, TargetGettingKey> nameKeyMap) {
        Object ob = calCalculateTarget(node, nameKeyMap);
        if (ob instanceof Boolean) {
            return ((Boolean) ob);

        }
        // A numeric result shows the node whenever it is non-null, even when it is 0.
        return ob != null;
    }

    private String createCalculatorFormulaContent(Node node, Map<String, TargetGettingKey> nameKeyMap) {

        StringBuffer formulaBuffer = new StringBuffer();
        // Text starts with '='; for example, blocks a1, '+', a2 with sums 3 and 4 give "=3.0+4.0".
        formulaBuffer.append("=");

        int len = this.expression.length;
        for (int i = 0; i < len; i++) {
            BIFormulaCalculateTarget.Block ell = this.expression[i];
            if (ell.isTarget()) {
                Object tarKey = nameKeyMap.get(ell.getValue());
                if (tarKey == null) {

                    // A target that has no key in the map counts as 0, so the formula can still be
                    // evaluated.
                    formulaBuffer.append(0);
                } else {
                    Number ob = node.getSumaryValue(tarKey);
                    // A null summary value fails this test and is written as 0 as well.
                    if (ob instanceof Number) {
                        formulaBuffer.append(ob.doubleValue());
                    } else {
                        formulaBuffer.append(0);
                    }
                }

            } else {
                formulaBuffer.append(ell.getValue());
            }
        }
        return formulaBuffer.toString();
    }

    public Object calCalculateTarget(Node node, Map<String, TargetGettingKey> nameKeyMap) {
        Object ob = null;

        String formula = createCalculatorFormulaContent(node, nameKeyMap);
        if (formula != null) {
            try {
                // Any Throwable is swallowed and ob stays null, so showNode returns false.
                ob = calculator.evalValue(formula);
            } catch (Throwable e) {

            }
        }
        return ob;

    }
}
