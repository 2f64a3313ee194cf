/*
 * Authenticates users by posting their name and password as a form to a configured URL and reading
 * back the reply. A reply of "false" rejects the user, and any other body is treated as a
 * comma-separated role list that marks the authentication as passed. The URL is the only
 * configuration, and it is read from and written to an XML URL child node. The HTTP client,
 * request and response are closed on every path after the request is sent.
 */
package com.fr.privilege.providers;

import com.fr.general.Inter;
import com.fr.privilege.Authentication;
import com.fr.privilege.Authority;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpStatus;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class HttpAuthenticationProvider extends AbstractAuthenticationProvider {

	private static final long serialVersionUID = 5994299805230748593L;
	private String url;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * 认证类型, 2 表示 HttpAuthenticationProvider
	 * 
	 * @return 权限类型
	 */
	@Override
	public int uType() {
		// The constant 2 is the type code that identifies this provider.
		return 2;
	}

	/**
	 * 分发那各种验证
	 * 
	 * @param authentication
	 *            身份验证信息
	 * @return 验证状态
	 */
	public boolean authenticate(Authentication authentication) throws Exception {
		super.isRootManager(authentication);
		if (authentication == null) {
			throw new Exception(Inter.getLocText("Privilege-The_Authentication_Can_Not_Be_Null") + ".");
		}

		// An authentication already marked as passed returns true without contacting the URL.
		if (authentication.isAuthenticated()) {
			return true;
		} else {
			if (url == null) {
				throw new Exception(Inter.getLocText("Privilege-The_Url_Can_Not_Be_Null"));
			}
			CloseableHttpClient client = HttpClients.createDefault();
			HttpPost post = new HttpPost(url);
			String username = authentication.getPrincipal().toString();
			String password = authentication.getCredentials().toString();
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("fr_username", username));
			params.add(new BasicNameValuePair("fr_password", password));
			CloseableHttpResponse response;
			// If building the entity or executing the request fails, no response exists yet, so
			// the client is closed here before the exception is rethrown.
			try {
				post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				response = client.execute(post);
			} catch (Exception e) {
				client.close();
				throw e;
			}
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				try {
					HttpEntity entity = response.getEntity();
					if (entity != null) {
						// The body is decoded as GBK and trimmed, so a reply of " FALSE\n" still
						// matches the check below.
						String message = EntityUtils.toString(entity, "GBK").trim();
						if ("false".equalsIgnoreCase(message)) {
							return false;
						} else {
							authentication.setAuthenticated(true);
							// 返回内容为逗号分隔的角色名
							String[] roles = message.split(",");
							Authority[] authes = new Authority[roles.length];
							for (int i = 0; i < roles.length; i++) {
								authes[i] = new Authority(roles[i]);
							}
							authentication.setAuthorities(authes);
							return true;
						}
					} else {
						// A 200 response without a body counts as a rejection and leaves the
						// authentication unchanged.
						return false;
					}
				} finally {
					response.close();
					post.reset();
					client.close();
				}
			} else {
				// Any status other than 200 raises an HttpException carrying the status line,
				// after the finally block has released the response and client.
				try {
					throw new HttpException("Http Request Failed:" + response.getStatusLine());
				} finally {
					response.close();
					post.reset();
					client.close();
				}
			}
		}
	}

	/**
	 * 读函数
	 * 
	 * @param reader
	 *            XML读取器
	 */
	public void readXML(XMLableReader reader) {
		if (reader.isChildNode()) {
			String nodeName = reader.getTagName();
			if ("URL".equals(nodeName)) {
				url = reader.getElementValue();
			}
		}
	}

	/**
	 * 写函数
	 * 
	 * @param writer
	 *            XML写入器
	 */
	public void writeXML(XMLPrintWriter writer) {
		// A blank URL is left out of the XML, so reading that XML back leaves url unset.
		if (StringUtils.isNotBlank(url)) {
			writer.startTAG("URL").textNode(url).end();
		}
	}
}
