/*
 * Base for named targets and dimensions that can carry a hyperlink. parseJSON reads the name, a
 * list of hyperlink expression blocks and a useHyberLink flag. createHyberLinkNameJavaScriptGroup
 * builds a web link by joining the blocks, with each target block replaced by the URL-encoded cell
 * value. A link is produced only when the blocks exist and the flag is set.
 */
package com.fr.bi.report.data;

import com.fr.bi.report.data.target.cal.BIFormulaCalculateTarget;
import com.fr.js.NameJavaScriptGroup;
import com.fr.js.WebHyperlink;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.stable.ParameterProvider;

import java.net.URLEncoder;

public abstract class BITargetAndDimension implements
		BINameTargetAndDimension {

	private String name;
	
	// 超级链接表达式
	private BIFormulaCalculateTarget.Block[] hyberLinkExpression = null;
	// 是否使用超级链接
	private boolean useHyberLink = false;

	@Override
	public void parseJSON(JSONObject jo, long userId) throws Exception {
		if (jo.has("name")) {
			name = jo.getString("name");
		}

		if (jo.has("hyberlink")) {
			JSONArray ja = jo.getJSONArray("hyberlink");
			int length = ja.length();
			// Each parse that has the key replaces the whole array. An empty JSON array still
			// counts as a present expression and later yields an empty URL.
			this.hyberLinkExpression = new BIFormulaCalculateTarget.Block[length];
			for (int i = 0; i < length; i++) {
				this.hyberLinkExpression[i] = new BIFormulaCalculateTarget.Block();
				this.hyberLinkExpression[i].parseJSON(ja.getJSONObject(i));
			}
		}
		
		if (jo.has("useHyberLink")) {
			this.useHyberLink = jo.getBoolean("useHyberLink");
		}
	}

	
	/**
	 * Example: blocks "page?id=", target, "&x=1" with value "a b" give "page?id=a+b&x=1", because
	 * URLEncoder encodes a space as "+". value must be non-null; the public caller checks this.
	 */
	private String getHyberLink(Object value) {
		StringBuffer buffer = new StringBuffer();
		
		if (this.hyberLinkExpression != null) {
			for (int i = 0; i < this.hyberLinkExpression.length; i++) {
				BIFormulaCalculateTarget.Block b = this.hyberLinkExpression[i];
				if (b.isTarget()) {
					buffer.append(URLEncoder.encode(value.toString()));
				} else {
					buffer.append(b.getValue());
				}
			}
		}
		
		return buffer.toString();
	}

	@Override
	public NameJavaScriptGroup createHyberLinkNameJavaScriptGroup(Object value) {
		if (this.hyberLinkExpression != null && this.useHyberLink && value != null) {
			WebHyperlink link = new WebHyperlink(getHyberLink(value));
			link.setParameters(new ParameterProvider[0]);
			link.setExtendParameters(false);
			return new NameJavaScriptGroup(link);
		}
		return null;
	}
	
	@Override
	public boolean useHyberLink() {
		// Same condition as createHyberLinkNameJavaScriptGroup, minus the check on the value.
		return this.hyberLinkExpression != null && this.useHyberLink;
	}



	@Override
	public String getName() {
		return name;
	}

	protected void setName(String n) {
		this.name = n;
	}
	
}
