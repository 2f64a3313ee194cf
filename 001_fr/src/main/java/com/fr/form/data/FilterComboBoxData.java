package com.fr.form.data;

import com.fr.base.FRContext;
import com.fr.data.Dictionary;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.CodeUtils;
import com.fr.stable.StringUtils;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * 下拉框的选项: 按输入的文字过滤, 按起始位置和条数分页. 选项是{"value":..,"text":..}
 */
public abstract class FilterComboBoxData {

    /**
     * 所有的选项
     *
     * @return json数组, 每项有value和text
     */
    protected abstract JSONArray getJSONData();

    /**
     * 请求参数: startIndex(起始位置), limitIndex(条数, 0为不限), filter(过滤文字). 输出过滤后的选项数组
     *
     * @param req 请求
     * @param res 响应
     * @throws Exception 异常
     */
    public void process(HttpServletRequest req, HttpServletResponse res) throws Exception {
        int start = intParameter(req, "startIndex");
        int limit = usePaging() ? intParameter(req, "limitIndex") : 0;
        String filter = CodeUtils.cjkDecode(WebUtils.getHTTPRequestParameter(req, "filter"));
        JSONArray ja = new JSONArray();
        filterAndPutData(null, ja, usePaging() ? start : 0, limit, filter, true, null, getJSONData());
        WebUtils.printAsJSON(res, ja);
    }

    /**
     * 是否分页取选项
     *
     * @return 下拉框分页
     */
    protected boolean usePaging() {
        return true;
    }

    private static int intParameter(HttpServletRequest req, String name) {
        try {
            return Integer.parseInt(WebUtils.getHTTPRequestParameter(req, name));
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * 过滤选项并放入ja. 选项取自数据字典, 没有数据字典时取自data
     *
     * @param c            计算器(取数据字典时用)
     * @param ja           结果
     * @param start        跳过的条数
     * @param limit        最多的条数, 不大于0时不限
     * @param filter       过滤文字, 显示值包含它(不分大小写)的选项留下, 为空时不过滤
     * @param removeRepeat 是否去掉重复的选项
     * @param dict         数据字典
     * @param data         没有数据字典时的选项
     * @throws JSONException json异常
     */
    public static void filterAndPutData(Calculator c, JSONArray ja, int start, int limit, String filter,
                                        boolean removeRepeat, Dictionary dict, JSONArray data) throws JSONException {
        String key = StringUtils.isEmpty(filter) ? null : filter.toLowerCase();
        Set seen = new HashSet();
        int skipped = 0;
        int added = 0;
        Iterator it = dict == null ? null : entrys(dict, c);
        int dataIndex = 0;
        while (limit <= 0 || added < limit) {
            Object value;
            Object text;
            if (it != null) {
                if (!it.hasNext()) {
                    break;
                }
                Dictionary.MV mv = (Dictionary.MV) it.next();
                value = mv.getModel();
                text = mv.getView();
            } else {
                if (data == null || dataIndex >= data.length()) {
                    break;
                }
                JSONObject item = data.optJSONObject(dataIndex++);
                if (item == null) {
                    continue;
                }
                value = item.opt("value");
                text = item.opt("text");
            }
            String textStr = text == null ? StringUtils.EMPTY : text.toString();
            if (StringUtils.isEmpty(textStr)) {
                continue;
            }
            if (key != null && textStr.toLowerCase().indexOf(key) < 0) {
                continue;
            }
            if (removeRepeat && !seen.add(textStr + '\u0000' + value)) {
                continue;
            }
            if (skipped < start) {
                skipped++;
                continue;
            }
            ja.put(new JSONObject().put("value", value).put("text", text));
            added++;
        }
    }

    private static Iterator entrys(Dictionary dict, Calculator c) {
        try {
            dict.reset();
            return dict.entrys(c);
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
            return java.util.Collections.EMPTY_LIST.iterator();
        }
    }
}
