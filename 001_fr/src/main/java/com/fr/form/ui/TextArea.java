/*
 * A text editor whose JSON config also sets multiline to true; everything else, XML included,
 * comes from TextEditor.
 */
package com.fr.form.ui;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.web.Repository;

public class TextArea extends TextEditor{
    @Override
    public JSONObject createJSONConfig(Repository repo, Calculator calculator) throws JSONException {
        JSONObject jo = super.createJSONConfig(repo, calculator);
        jo.put("multiline", true);
        return jo;
    }
}
