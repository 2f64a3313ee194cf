package com.fr.base.parameter;

import com.fr.data.TableDataSource;
import com.fr.form.main.Form;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLable;

/**
 * 报表的参数界面(由表单模块实现).
 */
public interface ParameterUI extends XMLable {

    /**
     * 把参数界面的配置(控件, 大小, 事件)写进jo, 给前台生成参数面板
     *
     * @param repo 请求的环境
     * @param jo   配置
     * @return jo
     * @throws JSONException 生成出错
     */
    JSONObject excutedFormJS(Repository repo, JSONObject jo) throws JSONException;

    /**
     * 参数界面里控件取数用的数据集来源
     *
     * @param source 数据集来源(报表)
     */
    void setTableDataSource(TableDataSource source);

    /**
     * 转为表单, 用来按名字找控件
     *
     * @return 表单
     */
    Form convert();
}
