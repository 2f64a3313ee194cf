/*
 * Builds script that posts the current parameter values to the server's parameters dialog command
 * and reloads the content pane when the request completes. Each name and value is CJK-encoded into
 * a JSON object, with a formula contributing only its cached result. The bundled
 * parameterScript.tpl, read as GBK, is then rendered with url, data and complete.
 */
package com.fr.js;

import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.TemplateUtils;
import com.fr.base.Utils;
import com.fr.general.FRLogger;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.CodeUtils;
import com.fr.stable.ParameterProvider;
import com.fr.stable.web.Repository;

import java.util.HashMap;
import java.util.Map;

public class ParameterJavaScript extends AbstractJavaScript {

    public String actionJS(Repository repo) {
        ParameterProvider[] parameters = getParameters();


        JSONObject jo = new JSONObject();
        for (int i = 0; i < parameters.length; i++) {
            ParameterProvider p = parameters[i];
            String name = p.getName();
            Object v = p.getValue();
            if (v instanceof Formula) {
                v = ((Formula) v).getResult();
            }
            try {
                jo.put(CodeUtils.cjkEncode(name), CodeUtils.cjkEncode(Utils.objectToString(v)));
            } catch (JSONException e) {
                FRContext.getLogger().error(e.getMessage(), e);
            }
        }
        
        String tpl = TemplateUtils.readTemplate2String("/com/fr/js/parameterScript.tpl", "GBK");
        Map context = new HashMap();
        
        try {
			// If the URL cannot be rendered, the error is logged and url is left out of the
			// context.
			context.put("url", TemplateUtils.render("${servletURL}?op=fr_dialog&cmd=parameters_d&sessionID=${sessionID}"));
		} catch (Exception e) {
			FRLogger.getLogger().error(e.getMessage(), e);
		}
		context.put("data", jo.toString());
        context.put("complete", "function(res, status){_g().loadContentPane()}");
        
        try {
			return TemplateUtils.renderParameter4Tpl(tpl, context);
		} catch (Exception e) {
			// A rendering failure yields an empty script instead of an exception.
			return "";
		}
    }
}
