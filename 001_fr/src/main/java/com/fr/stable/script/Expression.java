/*
 * Wraps the root node of one parsed formula and forwards evaluation, export text and plain text to
 * it. Traversal hunts the wrapper first and then the root. The two trav4Hunt methods reuse that
 * walk with anonymous hunters that pick out cross-block and cross-sheet references.
 */
package com.fr.stable.script;

import com.fr.parser.BlockIntervalLiteral;
import com.fr.parser.SheetIntervalLiteral;
import com.fr.stable.UtilEvalError;

import java.util.List;

/**
 * 解析好的一整条公式.
 */
public class Expression implements Node {

    private Node root;

    public Expression(Node root) {
        this.root = root;
    }

    /**
     * 公式的根节点
     *
     * @return 根节点
     */
    public Node getRoot() {
        return root;
    }

    /**
     * 计算公式. 引用(单元格, 参数等)经resolveReference转成值, 整条公式只是一个引用时也一样.
     *
     * @param calculator 计算器
     * @return 结果
     * @throws UtilEvalError 计算出错
     */
    public Object eval(CalculatorProvider calculator) throws UtilEvalError {
        // Any UtilEvalError raised in the tree propagates unchanged.
        return root.eval(calculator);
    }

    public void traversal4Tiny(TinyHunter hunter) {
        hunter.hunt(this);
        root.traversal4Tiny(hunter);
    }

    /**
     * 把公式里引用的其它块(BlockIntervalLiteral)加到list里
     *
     * @param list 结果
     */
    public void trav4HuntBIL(final List list) {
        // Matches are appended in walk order to the caller's list, which is not cleared first, so
        // repeated calls or repeated references add duplicates.
        traversal4Tiny(new TinyHunter() {
            public void hunt(Node node) {
                if (node instanceof BlockIntervalLiteral) {
                    list.add(node);
                }
            }
        });
    }

    /**
     * 把公式里引用的其它sheet(SheetIntervalLiteral)加到list里
     *
     * @param list 结果
     */
    public void trav4HuntSIL(final List list) {
        traversal4Tiny(new TinyHunter() {
            public void hunt(Node node) {
                if (node instanceof SheetIntervalLiteral) {
                    list.add(node);
                }
            }
        });
    }

    public String exString(CalculatorProvider calculator) {
        return root.exString(calculator);
    }

    public String toString() {
        return root.toString();
    }
}
