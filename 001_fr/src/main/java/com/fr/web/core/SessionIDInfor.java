/*
 * Holds the state of one web report session, kept in memory only: access times for a fixed
 * 30-minute timeout, a free attribute map, the execution parameters and the ids of images
 * registered while the report is produced. Parameters are read raw through getParameterValue, or
 * through getParameterMap4Execute as a copy of the resolved map. asNameSpace exposes a session,
 * found by its id, to formulas: it looks up sessionID and parameter names first and falls back to
 * the subclass's resolveVariable. duarationParameters turns the remote address and the login
 * parameters into the ip/username/role map used for duration logging. Subclasses supply the table
 * data, title, export and release.
 */
package com.fr.web.core;

import com.fr.base.ParameterMapNameSpace;
import com.fr.cache.Attachment;
import com.fr.data.TableDataSource;
import com.fr.general.ComparatorUtils;
import com.fr.general.FArray;
import com.fr.general.FRLogger;
import com.fr.general.LogDuaration;
import com.fr.general.privilege.PrivilegeConstants;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.script.CalculatorMap;
import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.NameSpace;
import com.fr.stable.web.SessionProvider;
import com.fr.web.core.service.AttachmentService;
import com.fr.web.utils.WebUtils;

import java.awt.Image;
import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 存储某次会话的信息，这些数据不需要写入磁盘。
 */
public abstract class SessionIDInfor implements SessionProvider, Serializable,LogDuaration {

	/**
	 * Stays 0 until updateTime is first called, so isTimeout reports true for a session that has
	 * never been touched.
	 */
	protected long lastTime; // 上一次访问时间
	/**
	 * Set once when the object is built and never changed, unlike lastTime.
	 */
	protected final long startTime = System.currentTimeMillis();
	protected String sessionID;//SessionID
	protected String remoteAddress;
	protected String bookPath;	 // 存储当前的模板路径

	//Parameter和Attribute一点区别也没有，但是之前用Attribute存放了用户信息,参数的引用都从这个Map取
	protected Map attributeMap = new HashMap(2);

	/**
	 * 执行报表时候用的参数
	 */
	protected CalculatorMap parameterMap4Execute;

	// 会话超时时间：30分钟
	private static final long SESSION_TIMEOUT = 30 * 60 * 1000;
	//图片ID集合，从执行报表到写模板，这期间得到的图片id集合。
	protected List imageList = new java.util.ArrayList();
	// 网页的标题
	protected String webTitle = null;


	//执行时用的参数Map，与parameterMap4Execute效果一样
	protected Map resolvedParameterMap4Exe = null;

	/**
	 * 开始时间
	 */
	public long getStartTime() {
		return startTime;
	}

	/**
	 * 更新超时时间
	 */
	public void updateTime() {
		lastTime = System.currentTimeMillis();
	}

	/**
	 * 判断是否是Timeout了
	 *
	 * @return 是否是Timeout了
	 */
	public boolean isTimeout() {
		// Strictly greater, so exactly 30 minutes idle is not yet a timeout; e.g. 1,800,001 ms
		// since the last updateTime gives true.
		return (System.currentTimeMillis() - lastTime) > SESSION_TIMEOUT;
	}

	public String getSessionID() {
		return sessionID;
	}

	public void setSessionID(String sessionID) {
		this.sessionID = sessionID;
	}

	/**
	 * 得到远程主机
	 *
	 * @return 远程主机
	 */
	public String getRemoteAddress() {
		return this.remoteAddress;
	}

	/**
	 * web应用中创建session环境下的calculator
	 * @param req  请求request
	 * @param res  响应response
	 * @return  创建session环境下的calculator
	 */
	public Calculator createSessionCalculator(HttpServletRequest req, HttpServletResponse res){
		// Formulas see a copy of the execution parameters as a namespace, and the session's table
		// data source is stored as an attribute keyed by its class.
		Calculator c = Calculator.createCalculator();
		c.pushNameSpace(ParameterMapNameSpace.create(getParameterMap4Execute()));
		c.setAttribute(TableDataSource.class, this.getTableDataSource());
		return c;
	}

	public abstract TableDataSource getTableDataSource();

	/**
	 * 网页标题
	 */
	public abstract String getWebTitle();

	/**
	 * 会话关闭时释放占用的资源
	 */
	public abstract void release();

	/**
	 * 时长记录的前缀，一般为模板名
	 */
	public abstract String getDuarationPrefix();

	/**
	 * 得到执行时候的参数
	 *
	 * @return 报表执行参数（临时）
	 */
	public Map getParameterMap4Execute() {
		// Locking on this instance keeps the copy from running while another synchronized caller
		// of the same session is inside its block; the nested call locks the same monitor again,
		// which Java allows.
		synchronized (this) {
			Map map = getParameterMap4Execute4Consisent();
			if (map == null) {
				return null;
			}
			Set entrySet = map.entrySet();
			Iterator it = entrySet.iterator();
			// The entries are copied into a fresh CalculatorMap, so puts or removes by the caller
			// do not reach the session's own map; the values themselves are shared.
			Map returnMap = CalculatorMap.createEmptyMap();
			while (it.hasNext()) {
				Map.Entry entry = (Map.Entry)it.next();
				returnMap.put(entry.getKey(),entry.getValue());
			}
			return returnMap;
		}
	}

	/**
	 * Returns resolvedParameterMap4Exe itself, not a copy, when it is set. Otherwise the raw map
	 * is passed to WebUtils on every call, and the result is not stored back.
	 */
	public Map getParameterMap4Execute4Consisent(){
		synchronized (this) {
			if (resolvedParameterMap4Exe == null){
				return WebUtils.dealWithExecuteParamMap(parameterMap4Execute);
			}
			return resolvedParameterMap4Exe;
		}
	}

	/**
	 * 得到参数值
	 *
	 * @param parameterName 参数
	 * @return 参数对应的值
	 */
	public Object getParameterValue(String parameterName) {
		// Reads the raw parameterMap4Execute, not the resolved map, and gives null both when no
		// map is set and when the name is absent.
		if (parameterMap4Execute == null) {
			return null;
		}

		return parameterMap4Execute.get(parameterName);
	}

	/**
	 * 设置属性
	 *
	 * @param attrName  属性名
	 * @param attrValue 值
	 */
	public void setAttribute(String attrName, Object attrValue) {
		attributeMap.put(attrName, attrValue);
	}

	/**
	 * 得到属性
	 *
	 * @param attrName 属性名
	 * @return 属性名对应的值
	 */
	public Object getAttribute(String attrName) {
		return attributeMap.get(attrName);
	}

	/**
	 * 删除属性
	 *
	 * @param attrName 属性名
	 * @return 属性值
	 */
	public Object removeAttribute(String attrName) {
		return attributeMap.remove(attrName);
	}

	/**
	 * 增加图片，这里存的是原Image
	 *
	 * @param image 图片
	 * @return 图片id
	 */
	public String addImage(Image image) {
		// The image is registered with the shared AttachmentService, and its id is kept in
		// imageList so the session can track it; the same id is returned to the caller.
		Attachment attach = AttachmentService.getInstance().addAttachment(image);
		imageList.add(attach.getID());
		return attach.getID();
	}
	/**
	 * 增加图片ID
	 *
	 * @param id 图片id
	 */
	public void addImageID(String id) {
		// Only records an id for an attachment that already exists; no attachment is created here.
		imageList.add(id);
	}

	/**
	 * 清除图片和Chart Map
	 */
	public void clearImagesAndChartMap() {
	}

	/**
	 * session环境下的公式解析
	 * @param obj  变量值
	 * @param calculator  计算器
	 * @return 解析后的值
	 */
	protected abstract Object resolveVariable(Object obj, com.fr.stable.script.CalculatorProvider calculator);

	/**
	 * 把指定sessionID对应的会话信息包装成命名空间
	 * @param sessionID 会话id
	 * @return 命名空间
	 */
	public static NameSpace asNameSpace(String sessionID) {
		return new SessionIDInforNameSpace(sessionID);
	}

	/**
	 * Looks the session up once, when it is built; if no session exists for the id, every lookup
	 * returns null.
	 */
	private static final class SessionIDInforNameSpace extends AbstractNameSpace {

		SessionIDInfor info;

		SessionIDInforNameSpace(String sessionID) {
			info = SessionDealWith.getSessionIDInfor(sessionID);
		}

		@Override
		public Object getVariable(Object obj, com.fr.stable.script.CalculatorProvider calculator) {
			if (info == null) {
				return null;
			}

			// Lookup order for a String name: the literal "sessionID", then the name exactly as
			// given, then with a leading $ removed and upper-cased, e.g. "$region" is retried as
			// "REGION". Names without $ are simply looked up twice. Non-String keys, and names
			// found nowhere, go to resolveVariable.
			if (obj instanceof String) {
				// 无论使用${}还是$都能解析，但如果使用$，则要求名称必须大写
				String name = (String) obj;
				// sessionID
				if (ComparatorUtils.equals("sessionID", name)) {
					return info.getSessionID();
				}

				// 直接判断参数map
				Object ret = info.getParameterValue(name);
				if (ret != null) {
					return ret;
				}

				// 如果${}变量是 $，去除前面的$，并转换为大写
				if (name.startsWith("$")) {
					name = name.substring(1).toUpperCase();
				}

				// 因为当使用$获取变量的时候，变量名为大写
				ret = info.getParameterValue(name);
				if (ret != null) {
					return ret;
				}

			}

			return info.resolveVariable(obj, calculator);
		}
	}

	// 日志记录用的参数：ip、用户名、用户角色
	public Map duarationParameters() {
		String ip       = null;
		String username = null;
		String userrole = null;

		ip = getRemoteAddress();
		// The IPv6 and IPv4 loopback forms are both logged as "localhost".
		if(ComparatorUtils.equals(ip, "0:0:0:0:0:0:0:1") || ComparatorUtils.equals(ip, "127.0.0.1")){
			ip = "localhost";
		}
		// Without an fr_username parameter the user counts as not logged in with an unknown role;
		// otherwise the role string is built from the permission parameters.
		if(this.getParameterValue("fr_username") == null){
			username = PrivilegeConstants.USER_UNLOGIN;
			userrole = PrivilegeConstants.ROLE_UNKNOWN;
		}else {
			username = (String)this.getParameterValue("fr_username");
			userrole = this.getUserRoleString();
		}

		Map result = new HashMap();
		result.put("ip", ip);
		result.put("username", username);
		result.put("userrole", userrole);
		return result;
	}

	/**
	 * Joins fr_authority and fr_userposition into one FArray and returns its toString. An FArray
	 * authority is passed to add whole, while a single value is added as a String. Each position
	 * entry becomes "departments-jobTitle"; e.g. authority "admin" with one position
	 * {departments:"Sales", jobTitle:"Lead"} gives the elements "admin" and "Sales-Lead".
	 */
	private String getUserRoleString(){
		// 角色加上组织架构中的部门-职位
		Object authority = this.getParameterValue("fr_authority");
		Object departmentAndPost = this.getParameterValue("fr_userposition");
		if(authority == null && departmentAndPost==null){
			return PrivilegeConstants.ROLE_UNDEFINED;
		}
		FArray result = new FArray();
		if(authority instanceof FArray){
			FArray fa = (FArray)authority;
			result.add(fa);
		}else if(authority != null){
			result.add((String)authority);
		}
		if(departmentAndPost instanceof FArray){
			FArray up = (FArray)departmentAndPost;
			for (int i = 0; i < up.length(); i++) {
				JSONObject jo = (JSONObject)up.elementAt(i);
				try{
				result.add(jo.getString("departments") + "-" + jo.getString("jobTitle"));
				}catch (JSONException e){
					// An entry missing a key is logged and skipped, so the other entries still
					// count.
					FRLogger.getLogger().info(e.getMessage());
				}
			}
		}else if(departmentAndPost != null){
			result.add((String)departmentAndPost);
		}
		// The array can still be empty here, e.g. when every position entry failed, so the
		// undefined role is used then as well.
		if (result.length() > 0) {
			return result.toString();
		}
		return PrivilegeConstants.ROLE_UNDEFINED;
	}

	/**
	 * 导出模版为图片格式文件
	 * @param req request对象
	 * @return 导出的图片格式文件
	 */
	public abstract File exportTemplateAsImage(HttpServletRequest req);
}
