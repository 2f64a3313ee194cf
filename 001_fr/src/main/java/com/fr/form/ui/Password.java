/*
 * Turns a text editor into a password field. Its JSON config always hides the text and, when an
 * encryption script is set, adds a client function that takes passwd and returns the transformed
 * value. The script is either "md5" (any case), which becomes code that hashes the argument, or
 * custom script text. In both cases the script is rendered as a template against the report
 * parameters before it is sent. The encryption text is kept in its own XML element.
 */
package com.fr.form.ui;

import com.fr.base.ParameterMapNameSpace;
import com.fr.base.TemplateUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONFunction;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.StringUtils;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

public class Password extends TextEditor{
    public static final String MD5 = "md5";
    public static final String ENCRYPT_ARG = "passwd";
    private String encryption = null;

    @Override
    public JSONObject createJSONConfig(Repository repo, Calculator calculator) throws JSONException {
        JSONObject jo = super.createJSONConfig(repo, calculator);
        jo.put("passwordText", true);
        if (StringUtils.isNotBlank(getEncryption())) {
            jo.put("encryption", new JSONFunction(new String[]{ENCRYPT_ARG}, createEncryptionFunction(repo)));
        }
        return jo;
    }

    @Override
    public boolean equals(Object obj) {
        // Adds a null-aware comparison of the encryption text to the inherited checks.
        return obj instanceof Password && super.equals(obj)
                && (encryption == null ? ((Password) obj).encryption == null : encryption.equals(((Password) obj).encryption));
    }

    private String createEncryptionFunction(Repository repo) {
        if (getEncryption() == null) {
            //为空返回源
            return "return "+ENCRYPT_ARG+";";
        } else {
            String encrpt = getEncryption();
            if (MD5.equalsIgnoreCase(getEncryption())) {
                // Loads the jQuery MD5 script on demand, then returns the hash of the argument.
                encrpt = "FR.$defaultImport('/com/fr/web/core/js/jquery.md5.js', 'js');";
                encrpt += ("return $.md5(" + ENCRYPT_ARG + ");");
            }
            // Rendered with a fresh Calculator, so placeholders resolve against the report
            // parameter map from repo.
            encrpt = TemplateUtils.renderTpl(Calculator.createCalculator(), encrpt, ParameterMapNameSpace.create(repo.getReportParameterMap()));
            return encrpt;
        }
    }

    public void setEncryption(String encryption) {
        this.encryption = encryption;
    }

    public String getEncryption() {
        return encryption;
    }

    @Override
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if(reader.isChildNode()) {
            String nodeName = reader.getTagName();
            if ("encryption".equals(nodeName)) {
                this.encryption = reader.getElementValue();
            }
        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // A blank encryption is not written, so it reads back as null.
        if (StringUtils.isNotBlank(encryption)) {
            writer.startTAG("encryption").textNode(this.encryption).end();
        }
    }
}
