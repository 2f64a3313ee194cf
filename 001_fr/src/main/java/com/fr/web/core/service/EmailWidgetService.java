/*
 * Returns a page of contacts from the configured email manager as a JSON array of {value, text}
 * objects. process copies the user list and reads the startIndex, limitIndex and filter
 * parameters. filterAndPutData then drops entries that fail the filter, skips duplicates and the
 * first start unique entries, and stops once limit entries are added.
 */
package com.fr.web.core.service;

import com.fr.base.BaseUtils;
import com.fr.base.ConfigManager;
import com.fr.base.EmailManager;
import com.fr.form.ui.FieldEditor;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;
import com.fr.stable.pinyin.PinyinHelper;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class EmailWidgetService extends NoOPService {
    
    public String actionOP() {
        return "email_widget";
    }
    
    @Override
    public void process(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        EmailManager mgr = ConfigManager.getInstance().getEmailManager();

        JSONArray jarray = mgr.getAllMailUsers();

        ArrayList array = new ArrayList();
        for (int i = 0; i < jarray.length(); i++) {
            array.add(jarray.get(i));
        }

        String startIndex = WebUtils.getHTTPRequestParameter(req, "startIndex");

        String limitIndex = WebUtils.getHTTPRequestParameter(req, "limitIndex");

        String filter = WebUtils.getHTTPRequestParameter(req, "filter");

        // A missing or non-numeric index leaves its value 0, where start 0 skips nothing and limit
        // 0 means no limit. If only limitIndex fails, start keeps its parsed value.
        int start = 0, limit = 0;

        try {
            start = Integer.valueOf(startIndex).intValue();

            limit = Integer.valueOf(limitIndex).intValue();
        } catch (Exception e) {

        }

        JSONArray ja = new JSONArray();

        filterAndPutData(array, limit, start, filter, ja);

        PrintWriter writer = WebUtils.createPrintWriter(res);

        writer.print(BaseUtils.jsonEncode(ja));

        writer.flush();

        writer.close();
    }

    private void filterAndPutData(ArrayList array, int limit, int start, String filter, JSONArray ja) throws Exception {
        Iterator it = array.iterator();
    
        Set set = new HashSet();

        String reg = "[" + "," + ";" + "\uFF0C" + "\uFF1B" + "]";

        Pattern pat = Pattern.compile(reg);

        // Splits on ASCII or full-width commas and semicolons. An empty filter yields one empty
        // term, which every text contains, so all entries pass.
        String[] filterArr = filter == null ? new String[0] : pat.split(filter);

        List filterList = Arrays.asList(filterArr);

        int[] repeatCount = {0};
        
        int i = 0;
        while (it.hasNext()) {
            Map nameAddressMap = ((JSONObject) it.next()).toMap();
            
            if (limit != 0 && i >= limit) {
                break;
            }

            // Only entries with exactly two keys are used: the first key's value becomes the text
            // and the second key's value is sent as the value.
            Object[] key = nameAddressMap.keySet().toArray();
            
            if (key.length != 2) {
                continue;
            }
            
            Object view = nameAddressMap.get(key[0]);
            Object model = nameAddressMap.get(key[1]);
            
            FieldEditor.toJSONString(model);
            String text = FieldEditor.toJSONString(view);
            
            // With several terms, such as "Alice;bo", an entry passes if its text equals any term
            // exactly or matches the last term, "bo".
            if (filterArr.length == 1) {
                if (!isMatch(text, filterArr[0])) {
                    continue;
                }
            } else if (filterArr.length > 1) {
                if (!filterList.contains(text) && !isMatch(text, filterArr[filterArr.length - 1])) {
                    continue;
                }
            }
            
            i += putNotEmptyData(ja, start, nameAddressMap, set, model, view, text, repeatCount);
        }
    }

    /**
     * Case-insensitive substring match against the text itself or against the short pinyin form
     * PinyinHelper gives for it.
     */
    private boolean isMatch(String txt, String filter) {
         return txt.toUpperCase().indexOf(filter.toUpperCase()) != -1
        		 || PinyinHelper.getShortPinyin(txt).toUpperCase().indexOf(filter.toUpperCase()) != -1;
    }

	/**
	 * Returns 1 only when the entry is written, so the caller's count tracks written entries. With
	 * start 10, the first 10 distinct non-empty entries only fill the set, and the 11th is the
	 * first written.
	 */
	private int putNotEmptyData(JSONArray ja, int start,
			Map nameAddressMap, Set set, Object model, Object view, String text, int[] repeatCount) throws Exception {

        int effectiveValue = 1,invalidValue = 0;

        if (StringUtils.isNotEmpty(text)
                && !set.contains(nameAddressMap)) {

            set.add(nameAddressMap);

            if (set.size() > start) {
                ja.put(new JSONObject().put("value", model).put("text", view));
                return effectiveValue;
            }
        }
        return invalidValue;
    }

}
