/*
 * Builds a form from a template packaged on the classpath instead of the report environment, with
 * the path and parameter map held by the parameter-aware base class. The stream is opened relative
 * to this class, so a path starting with a slash resolves from the classpath root.
 */
package com.fr.web.weblet;

import com.fr.form.main.Form;
import com.fr.general.FRLogManager;

import java.io.InputStream;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 嵌入在jar内的模板
 */
public class EmbeddedTplFormlet extends ParameterFormlet {
	
	public EmbeddedTplFormlet(String tplPath) {
		super(tplPath);
	}
	
	public EmbeddedTplFormlet(String tplPath, Map parameterMap) {
		super(tplPath, parameterMap);
	}
	
	protected Form createForm(HttpServletRequest req) throws Exception {
        Form form = new Form();
        try {
	        FRLogManager.declareResourceReadStart(tplPath);
	        try {
	            InputStream in = EmbeddedTplFormlet.class.getResourceAsStream(tplPath);
	            try {
	                form.readStream(in);
	            } finally {
	                if (in != null) {
	                    in.close();
	                }
	            }
	        } catch (Exception e) {
	            // Read errors are packed by the log manager, then rewrapped with their message by
	            // the outer catch.
	            throw FRLogManager.createLogPackedException(e);
	        } finally {
	            FRLogManager.declareResourceReadEnd();
	        }
	
	        return form;
	        
        } catch (Exception e) {
			throw new Exception(e.getMessage(), e);
        }
    }

}
