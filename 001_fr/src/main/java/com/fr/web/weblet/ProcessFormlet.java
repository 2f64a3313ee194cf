package com.fr.web.weblet;

import com.fr.base.BaseFactory;
import com.fr.base.FRContext;
import com.fr.base.MultiFieldParameter;
import com.fr.data.impl.MultiFieldTableData;
import com.fr.form.main.Form;
import com.fr.form.main.FormIO;
import com.fr.general.FRLogManager;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Reads a template from the current environment and binds a table data source to each multi-field
 * parameter the process operator reports for that template, keyed by the parameter's field name
 * and filtered by the process row id.
 */
public class ProcessFormlet extends ParameterFormlet {
	private static String SYSTEMOFPROCESS_AUTOINCPARANAME = "FR_SYSTEM_ID";
	
	public ProcessFormlet() {
		};

	public ProcessFormlet(String tplPath) {
		super(tplPath);
	}

	public ProcessFormlet(String tplPath, Map parameterMap) {
		super(tplPath, parameterMap);
	}
	protected Form createForm(HttpServletRequest req) throws Exception {
		try {
			FRLogManager.declareResourceReadStart(tplPath);
			try {
				Form form = FormIO.readForm(FRContext.getCurrentEnv(), tplPath);
				//强制为表单上的MultiSelect添加数据对象。
				//这要求表单里面所引用到的模板和MultiSelect选择域指定的模板是同一个
				MultiFieldParameter[] mfps = BaseFactory.getProcessOperator().getAllMultiFieldParas(tplPath);
				
				// The parameter map must hold a Number under FR_SYSTEM_ID; a missing value or
				// another type throws, and that exception is packed and rewrapped like any read
				// error.
				int id  = ((Number)parameterMap.get(SYSTEMOFPROCESS_AUTOINCPARANAME)).intValue();
				for(int i = 0, len = mfps.length; i < len; i++) {
					form.putTableData(mfps[i].getFieldName(), new MultiFieldTableData(mfps[i], SYSTEMOFPROCESS_AUTOINCPARANAME, id));
				}
				
				return form;
			} catch (Exception e) {
				throw FRLogManager.createLogPackedException(e);
			} finally {
				FRLogManager.declareResourceReadEnd();
			}
		} catch (Exception e) {
			throw new Exception(e.getMessage(), e);
		}
	}
}
