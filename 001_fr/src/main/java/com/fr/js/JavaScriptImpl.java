/*
 * Turns a user-written script and its parameters into JavaScript for the web page, and reads and
 * writes that script as XML. actionJS builds a render context from paraMap and the parameter
 * values. It then emits one FR.$import call per import entry and, when content is non-blank, a
 * wrapped call of the content built by createContentFunction and dealWithParameter. The whole text
 * then goes through parameter-template rendering. The import list is created lazily and set back
 * to null when cleared, so every reader of it checks for null.
 */
package com.fr.js;

import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.ParameterMapNameSpace;
import com.fr.base.TemplateUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.FArray;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.CodeUtils;
import com.fr.stable.ParameterProvider;
import com.fr.stable.Primitive;
import com.fr.stable.StringUtils;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.NameSpace;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JavaScriptImpl extends AbstractJavaScript {

    /**
     * Stays null until the first addJSImort; null and an emptied list both count as zero imports.
     */
    private List jsImportList = null;

    private String content;

    public JavaScriptImpl() {
    }

    /**
     * An extra trailing name for the generated function's parameter list; no value for it is
     * placed in the delegate argument array.
     */
    private String defaultPara;

    public void setDefaultPara(String defaultPara) {
        this.defaultPara = defaultPara;
    }
    public JavaScriptImpl(String js) {
        this.content = js;
    }


    public String actionJS(Repository repo) {
        // Parameter values are put after paraMap's entries, so a parameter with the same name
        // replaces the map's value in the render context.
        Map context = new HashMap();
        context.putAll(this.paraMap);
        ParameterProvider[] parameters = this.getParameters();
        int len = parameters.length;
        for(int i = 0; i < len; ++i) {
            Object obj = parameters[i].getValue();
            if (obj instanceof Formula) {
                // A formula contributes its cached result when it has one, else the Formula object
                // itself; this context is built before dealWithParameter may evaluate and cache
                // results.
                obj = ((Formula)obj).getResult() != null ? ((Formula)obj).getResult() : obj;
            }

            context.put(parameters[i].getName(), obj);
        }

        StringBuffer sb = new StringBuffer();
        int len1 = this.getJSImportSize();

        for(int i = 0; i < len1; ++i) {
            // Import paths are JavaScript-encoded so that a quote or backslash in a path cannot
            // end the string literal early.
            sb.append("FR.$import(\"").append(CodeUtils.javascriptEncode(this.getJSImport(i))).append("\"").append(", 'js'); ");
        }

        if (StringUtils.isNotBlank(this.content)) {
            sb.append(createContentFunction(repo));
        }

        String tpl = sb.toString();

        try {
            return TemplateUtils.renderParameter4Tpl(tpl, context);
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
            return tpl;
        }
    }

    /**
     * Builds the content wrapper. With parameters a and b, defaultPara c and content x it produces
     * (function(a,b,c){try{x newline}catch(ex){toast}}).createDelegate(this, [valueA,valueB],
     * 0).apply(this, arguments). It then JSON-quotes that whole text and returns ;return
     * eval("...");.
     */
    private String createContentFunction(Repository repo) {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("(function(");
        ParameterProvider[] parameters = getParameters();
        int len = parameters.length;
        for (int i = 0; i < len; i++) {
            if (i != 0) {
                stringBuffer.append(',');
            }
            stringBuffer.append(parameters[i].getName());
        }
        if (defaultPara != null) {
            // The comma is added only when at least one parameter name comes before defaultPara,
            // so the list never starts with a comma.
            stringBuffer.append((len > 0 ? "," : "") + defaultPara);
        }

        // The newline after the content keeps a trailing line comment from swallowing the closing
        // brace. Errors thrown by the content are caught and shown as a toast message.
        stringBuffer.append("){try{").append(this.content == null ? "" : (this.content + "\n")).
                append("}catch(ex){FR.Msg").append(".toast(FR").append(".i18nText('Custom')").append("+'JS'+FR.i18nText('Error')+' : '+ex.message);}})");


        stringBuffer.append(".createDelegate(this, [");
        dealWithParameter(repo, stringBuffer, len);
        stringBuffer.append("], 0).apply(this, arguments)");

        return ";return eval(" +
                quoteFrObject(stringBuffer.toString()) + ");";
    }

    /**
     * Appends one JavaScript argument expression per parameter, comma-separated and in the same
     * order as the names in the function header; len must not exceed the length of the parameters
     * array.
     */
    private void dealWithParameter(Repository repo, StringBuffer stringBuffer, int len) {
        for (int i = 0; i < len; i++) {
            if (i != 0) {
                stringBuffer.append(',');
            }

            Object obj = parameters[i].getValue();
            if (obj instanceof Formula) {
                // The request's report parameters and paraMap are each pushed as a name space only
                // when present.
                Calculator ca = Calculator.createCalculator();
                if (repo != null){
                    NameSpace req_ns = ParameterMapNameSpace.create(repo.getReportParameterMap());
                    ca.pushNameSpace(req_ns);
                }
                if (!paraMap.isEmpty()){
                    ca.pushNameSpace(ParameterMapNameSpace.create(paraMap));
                }

                Object formulaResult = ((Formula) obj).getResult();
                // Each Formula is evaluated at most until it has a result, which is stored on the
                // Formula itself so later calls and actionJS's context reuse it. A failed
                // evaluation is logged and leaves the result null.
                if (formulaResult == null) {
                    try {
                        ((Formula) obj).setResult(ca.evalValue((Formula) obj));
                    } catch (UtilEvalError error) {
                        FRContext.getLogger().error(error.getMessage(), error);
                    }
                }
                Object v = quoteFrObject(((Formula) obj).getResult());
                // Emits an immediately invoked FR.formulaEvaluator call. It passes the formula
                // text, the quoted cached result (the quoted string "null" when there is none) and
                // the recalculation flag.
                obj = "(FR.formulaEvaluator("
                        + quoteFrObject(((Formula) obj).getContent()) + ", "
                        + (v == null ? JSONObject.quote("null") : v) + ","
                        + (shouldRecalculate() ? "true" : "false")
                        + "))()";
            } else {
                // Non-formula values go through quoteFrObject; a null from it is appended by
                // StringBuffer as the bare word null.
                obj = quoteFrObject(obj);
            }
            stringBuffer.append(obj);
        }
    }

    public int getJSImportSize() {
        return this.jsImportList == null ? 0 : this.jsImportList.size();
    }

    public String getJSImport(int index) {
        return this.jsImportList == null ? "" : (String)this.jsImportList.get(index);
    }

    public void addJSImort(String jsImport) {
        if (this.jsImportList == null) {
            this.jsImportList = new ArrayList();
        }

        this.jsImportList.add(jsImport);
    }

    /**
     * Resets the field to null rather than to an empty list, matching the lazy creation in
     * addJSImort.
     */
    public void clearJSImports() {
        if (this.jsImportList != null) {
            this.jsImportList.clear();
            this.jsImportList = null;
        }

    }

    public String getContent() {
        return this.content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Converts a value to JavaScript literal text. Strings, including "", become JSON-quoted
     * strings, and FArray elements are converted one by one and wrapped in brackets. A Date
     * becomes its toString inside double quotes. null, Primitive values and any other value whose
     * toString is empty come back as null; numbers pass through unchanged.
     */
    private Object quoteFrObject(Object obj) {
        if (obj instanceof String) {
            return JSONObject.quote((String)obj);
        } else if (obj instanceof FArray) {
            FArray arrayData = (FArray)obj;
            FArray newArrayData = new FArray();

            for(int i = 0; i < arrayData.length(); ++i) {
                newArrayData.add(quoteFrObject(arrayData.elementAt(i)));
            }

            return "[" + newArrayData + "]";
        } else {
            if (obj instanceof Date) {
                obj = '"' + obj.toString() + '"';
            }

            if (obj == null || obj instanceof Primitive || ComparatorUtils.equals("", obj.toString())) {
                obj = null;
            }

            return obj;
        }
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        // Clearing on the attribute pass stops a repeated read from adding to imports left by an
        // earlier read.
        if (reader.isAttr()) {
            this.clearJSImports();
        }

        if (reader.isChildNode()) {
            String nodeName = reader.getTagName();
            String tmpVal;
            // A Content or JSImport node with no text leaves the current value unchanged.
            if (nodeName.equals("Content")) {
                tmpVal = null;
                if ((tmpVal = reader.getElementValue()) != null) {
                    this.setContent(tmpVal);
                }
            } else if (nodeName.equals("JSImport")) {
                tmpVal = null;
                if ((tmpVal = reader.getElementValue()) != null) {
                    this.addJSImort(tmpVal);
                }
            }
        }

    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);

        int len = this.getJSImportSize();
        for(int i = 0; i < len; ++i) {
            writer.startTAG("JSImport").textNode(this.getJSImport(i)).end();
        }
        // Content is always written, after all JSImport entries.
        writer.startTAG("Content").textNode(this.getContent()).end();
    }

    public boolean equals(Object obj) {
        if (obj instanceof JavaScriptImpl && super.equals(obj)) {
            return ComparatorUtils.equals(this.getContent(), ((JavaScriptImpl)obj).getContent()) && ComparatorUtils.equals(this.jsImportList, ((JavaScriptImpl)obj).jsImportList);
        } else {
            return false;
        }
    }

    public Object clone() throws CloneNotSupportedException {
        JavaScriptImpl cloned = (JavaScriptImpl)super.clone();
        // The list is copied so that adding to or clearing the clone's imports does not change
        // this object's list; the strings themselves are shared.
        if (this.jsImportList != null) {
            cloned.jsImportList = new ArrayList();
            cloned.jsImportList.addAll(this.jsImportList);
        }

        return cloned;
    }
}
