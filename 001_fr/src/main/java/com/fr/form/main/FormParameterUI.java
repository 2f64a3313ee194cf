/*
 * Report parameter panel backed by a form, whose widgets are the panel's widgets. excutedFormJS
 * builds the form's JSON config with a calculator that sees the session's parameters and the
 * chosen data source, then copies that config into the caller's object. convert returns this same
 * instance.
 */
package com.fr.form.main;

import com.fr.base.parameter.ParameterUI;
import com.fr.data.TableDataSource;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.web.Repository;
import com.fr.web.core.SessionIDInfor;

import java.util.Iterator;

/**
 * 报表的参数界面: 一个表单, 它的控件就是网页上参数面板的控件. 读写模板时按表单的xml读写
 */
public class FormParameterUI extends Form implements ParameterUI {

    /**
     * 控件取数用的数据集来源, 没有设定时用表单自己的数据集
     */
    private TableDataSource tableDataSource;

    public void setTableDataSource(TableDataSource source) {
        this.tableDataSource = source;
    }

    /**
     * 把表单的控件配置(items, 布局)放进jo, 控件的公式能取到会话的参数
     */
    public JSONObject excutedFormJS(Repository repo, JSONObject jo) throws JSONException {
        Calculator ca = Calculator.createCalculator();
        // Without a source set, the form itself serves as the data source for widget lookups.
        ca.setAttribute(TableDataSource.class, tableDataSource == null ? this : tableDataSource);
        // The session namespace is pushed before the config is built, so widget formulas can
        // resolve session parameters.
        ca.pushNameSpace(SessionIDInfor.asNameSpace(repo.getSessionID()));
        JSONObject config = createJSONConfig(repo, ca);
        // Keys already present in jo are overwritten by the form's config.
        for (Iterator it = config.keys(); it.hasNext(); ) {
            String key = (String) it.next();
            jo.put(key, config.get(key));
        }
        return jo;
    }

    public Form convert() {
        return this;
    }
}
