/*
 * Prepares the scripts of a computed report. For float elements and for single cells it pushes a
 * name space holding the element's current value, runs each hyperlink's JavaScript through
 * ScriptUtils.dealJavaScriptFormula, then removes the name space. For cells with dynamic
 * JavaScript, widget listener scripts and widget dependence values are processed as well.
 */
package com.fr.report.core.cal;

import com.fr.form.event.Listener;
import com.fr.form.ui.DependProvider;
import com.fr.form.ui.Widget;
import com.fr.js.JavaScript;
import com.fr.js.NameJavaScriptGroup;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.FloatElement;
import com.fr.report.cell.WidgetAttrElem;
import com.fr.report.core.utils.ScriptUtils;
import com.fr.report.elementcase.ResultElementCase;
import com.fr.script.Calculator;
import com.fr.script.CurrentValueNameSpace;
import com.fr.stable.Actor;
import com.fr.stable.ColumnRow;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class SEAssist {

    public static void preprocessorFloatElementHyperlink(ResultElementCase res_report, Calculator calculator) {
        // doing 1:  js超链预处理
        Iterator floatIterator = res_report.floatIterator();
        while (floatIterator.hasNext()) {
            FloatElement floatElem = (FloatElement) floatIterator.next();

            // Each float element gets its own name space, pushed before its scripts and removed
            // after them. The ColumnRow passed to the scripts is whatever the calculator already
            // holds, since nothing here sets it.
            CurrentValueNameSpace ns = new CurrentValueNameSpace(floatElem.getValue());
            calculator.pushNameSpace(ns);

            if (floatElem.getNameHyperlinkGroup() != null) {
                NameJavaScriptGroup g = floatElem.getNameHyperlinkGroup();

                for (int i = 0; i < g.size(); i++) {
                    JavaScript js = g.getNameHyperlink(i).getJavaScript();
                    if(js == null){
                        continue;
                    }
                    ScriptUtils.dealJavaScriptFormula(js,
                            calculator, (ColumnRow) calculator.getAttribute(ColumnRow.class));


                }
            }

            calculator.removeNameSpace(ns);
        }
    }

    public static void preprocessorJavaScriptParameterAndWidgetDependence(CellElement ce, Calculator calculator, Actor actor){

        // doing 1:  js超链预处理
        NameJavaScriptGroup g = ce.getNameHyperlinkGroup();
        // Without hyperlinks there is nothing to do, unless the actor asks for dynamic JavaScript.
        if(g==null && !actor.isDynamicJavaScript()){
            return;
        }

        ColumnRow cr = ColumnRow.valueOf(ce.getColumn(), ce.getRow());

        // The cell's position is stored as the calculator's ColumnRow attribute and is still there
        // after return; every script below reads it back.
        calculator.setAttribute(ColumnRow.class, cr);
        CurrentValueNameSpace ns = new CurrentValueNameSpace(ce.getValue());
        calculator.pushNameSpace(ns);

        if (g != null) {
            for (int i = 0; i < g.size(); i++) {
                JavaScript js = g.getNameHyperlink(i).getJavaScript();
                if(js == null){
                    continue;
                }
                ScriptUtils.dealJavaScriptFormula(js,
                        calculator, (ColumnRow) calculator.getAttribute(ColumnRow.class));


            }
        }

        if(actor.isDynamicJavaScript()){
            // With dynamic JavaScript on, ce must be a WidgetAttrElem or this cast fails.
            Widget widget = ((WidgetAttrElem) ce).getWidget();
            if (widget != null) {
                // 控件事件中的脚本公式预处理
                if((actor.hasWidget() || !widget.isEditor()) && widget.getListenerSize() > 0){
                    int size = widget.getListenerSize();
                    for (int i = 0; i < size; i++) {
                        Listener listener = widget.getListener(i);
                        JavaScript js = listener.getAction();
                        if(js == null){
                            continue;
                        }
                        ScriptUtils.dealJavaScriptFormula(js,
                                calculator, (ColumnRow) calculator.getAttribute(ColumnRow.class));
                    }
                }

                if (widget instanceof DependProvider) {
                    DependProvider editor = (DependProvider) widget;
                    // Each dependence is evaluated at the cell's position with one leading $
                    // removed but stored under its original name, e.g. key $p holds the value of
                    // p. No map is set when there are no dependences.
                    String deps[] = editor.dependence(calculator);
                    if (deps != null && deps.length > 0) {
                        Map dependenceMap = new HashMap();
                        for (int i = 0; i < deps.length; i++) {
                            //处理参数依赖的地方 默认不需要处理 如果格式中有"$",则去掉。
                            dependenceMap.put(deps[i],
                                    calculator.exStatement(ColumnRow.valueOf(ce.getColumn(), ce.getRow()), deps[i].startsWith("$") ? deps[i].substring(1) : deps[i]));
                        }
                        editor.setDependenceMap(dependenceMap);
                    }
                }

            }
        }
        calculator.removeNameSpace(ns);
    }
}
