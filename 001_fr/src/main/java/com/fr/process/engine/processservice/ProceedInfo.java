/*
 * Carries the parameters and chosen transition names of one process step, built from an HTTP
 * request. The "parameters" value is parsed as a JSON array through TransmitParameters, and the
 * "branches" value is parsed as a JSON array of strings. An empty or absent value gives an empty
 * array, and malformed JSON throws.
 */
package com.fr.process.engine.processservice;

import com.fr.base.Parameter;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.stable.ArrayUtils;
import com.fr.stable.StringUtils;
import com.fr.web.platform.TransmitParameters;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;

public class ProceedInfo {

	private Parameter[] paras;

	private String[] transitionnames;

	/**
	 * Stores both arrays as given, without copying; the index getters throw for an index outside
	 * them.
	 */
	public ProceedInfo(Parameter[] paras, String[] transitionnames) {
		this.paras = paras;
		this.transitionnames = transitionnames;
	}

	public Parameter getPara(int index) {

		return paras[index];

	}

	public int getParaLength() {
		return paras.length;
	}

	public String getTransitionName(int index) {
		return transitionnames[index];
	}

	public int getTransitionNameLength() {
		return transitionnames.length;
	}

	public static ProceedInfo createProceedInfoWithID(HttpServletRequest req)
			throws Exception {

		Parameter[] paras = createTransitionParameter(req);
		if (WebUtils.getHTTPRequestParameter(req, "id") != null) {
			Parameter parameter = new Parameter("FR_SYSTEM_ID", WebUtils
					.getHTTPRequestParameter(req, "id"));
			// Appends the request's "id" as FR_SYSTEM_ID after the parsed parameters, so it is
			// always the last entry.
			paras = (Parameter[]) ArrayUtils.add(paras, parameter);
		}
		String[] ss = createTransitions(req);
		return new ProceedInfo(paras, ss);

	}

	public static ProceedInfo createProceedInfo(HttpServletRequest req)
			throws Exception {
		Parameter[] paras = createTransitionParameter(req);

		String[] ss = createTransitions(req);
		return new ProceedInfo(paras, ss);

	}

	public static Parameter[] createTransitionParameter(HttpServletRequest req)
			throws Exception {
		String parameters = WebUtils.getHTTPRequestParameter(req, "parameters");

		if (StringUtils.isEmpty(parameters)) {
			return new Parameter[0];
		}
		JSONArray ja = new JSONArray(parameters);

		TransmitParameters tp = TransmitParameters.parseJSON(ja);
		return tp.toArray();
	}

	private static String[] createTransitions(HttpServletRequest req)
			throws JSONException {
		String branches = WebUtils.getHTTPRequestParameter(req, "branches");

		if (StringUtils.isEmpty(branches)) {
			return new String[0];
		}
		JSONArray ja = new JSONArray(branches);
		// Each element is read with getString, so the array keeps the branch order sent in the
		// request.
		String[] ss = new String[ja.length()];
		int len = ja.length();
		for (int i = 0; i < len; i++) {
			ss[i] = ja.getString(i);
		}
		return ss;

	}

}
