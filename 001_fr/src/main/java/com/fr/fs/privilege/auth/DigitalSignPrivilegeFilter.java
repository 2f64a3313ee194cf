/*
 * Admits template requests that carry an RSA signature over the requested path, op, a millisecond
 * timestamp and the session user. The signature is verified with a public key fetched by HTTP POST
 * from the configured keyURL. The key is cached in a static field shared by all instances:
 * init4Server starts a Timer retry loop with growing delays, and verify also fetches the key on
 * demand. filter maps doFilter's SUCCESS, TIMEOUT and ERROR codes to votes, and errors fall back
 * to the inherited hyperlink check. keyURL is persisted as a PFKEYURL child element.
 */
package com.fr.fs.privilege.auth;

import com.fr.base.ConfigManager;
import com.fr.data.DataUtils;
import com.fr.general.FRLogger;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.base.PrivilegeFilter;
import com.fr.privilege.base.PrivilegeVote;
import com.fr.privilege.filter.PrivilegeFilterManager;
import com.fr.privilege.filter.core.PrivilegeVoteImpls;
import com.fr.privilege.filter.core.RSAUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.PublicKey;
import java.util.Timer;
import java.util.TimerTask;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.http.HttpException;
import org.apache.http.HttpStatus;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

/**
 * 数字签名格式的权限过滤器
 */
public class DigitalSignPrivilegeFilter extends BasePrivilegeFilter{
	
	private static final long serialVersionUID = 1L;
	private static final String XML_TAG = "PFKEYURL";
	/**
	 * Checked in this order; the first non-blank one becomes the signed path.
	 */
	private static final String[] CHECK_NAMES = new String[]{"reportlet", "reportlets", "chartlet", "formlet", "resultlet"};
	/**
	 * Internal result codes of doFilter, mapped to votes in filter.
	 */
	private static final int SUCCESS = 1;
	private static final int TIMEOUT = 0;
	private static final int ERROR = -1;
	/**
	 * Used both as the HTTP connect and socket timeout and as the unit of the retry delay, in
	 * milliseconds.
	 */
	public static int TIME_OUT = 2000;
	/**
	 * Once set, getPublicKey returns early and every instance verifies with this key.
	 */
	private static PublicKey publicKey = null;
	/**
	 * Counts calls to toGetPublicKey and drives the growing retry delay.
	 */
	private static int toGetKeyCount = 0;

	
	private String keyURL = null;
	
	/**
	 * 构建默认的数字签名权限验证过滤器
	 */
	public DigitalSignPrivilegeFilter() {
		
	}
	
	/**
	 * 构建数字签名权限验证过滤器
	 * @param getKeyUrl 获取公钥的url地址
	 */
	public DigitalSignPrivilegeFilter(String getKeyUrl) {
		this.keyURL = getKeyUrl;
	}
	
	
	/**
	 * 获取公钥的url地址
	 * @return 返回地址
	 */
	public String getKeyURL() {
		return this.keyURL;
	}
	
	/**
	 * 设置获取公钥的url地址
	 * @param keyURL 地址
	 */
	public void setKeyURL(String keyURL) {
		this.keyURL = keyURL;
	}
	
	/**
	 * 为解析好的server 初始化
	 */
	public void init4Server() {
		toGetPublicKey(false);
	}
	
	/**
	 * Each call counts an attempt and, when get is true, tries a fetch, logging any failure. It
	 * stops when the configured filter is not this type. While the key is still missing, it
	 * schedules a one-shot timer that cancels itself and calls again with get true. Delays are
	 * count squared times TIME_OUT: 2000 ms after the first call, then 8000 ms, then 18000 ms.
	 */
	private static synchronized void toGetPublicKey(boolean get){
		toGetKeyCount++;
		if(get){
			try {
				getPublicKey();
			} catch (Exception e) {
				FRLogger.getLogger().error(e.getMessage());
			}
		}
		
		PrivilegeManager pm = PrivilegeManager.getInstance();
		if(!( pm.getPrivilegeFilter() instanceof DigitalSignPrivilegeFilter)){
			return;
		}
		
		if(publicKey == null){
			final Timer timer = new Timer();
			// Each round replaces the shared timer reference with the newest timer.
			PrivilegeFilterManager.PRIVILEGE_FILTER_TIMER = timer;
            PrivilegeFilterManager.PRIVILEGE_FILTER_TIMER.schedule(new TimerTask() {
                @Override
                public void run() {
                	timer.cancel();
                	toGetPublicKey(true);

                }
            }, toGetKeyCount*toGetKeyCount*TIME_OUT);
		}
		
		
	}
	
	/**
	 * 设置HttpURL，通过上述设置的url地址去请求签名公钥。
	 */
	public static synchronized void getPublicKey() throws Exception {
		// Synchronized together with the early return, so concurrent callers fetch at most once
		// after a success.
		if(publicKey != null){
			return;
		}
		PrivilegeManager pm = PrivilegeManager.getInstance();
		PrivilegeFilter filter;
		// The URL comes from the currently configured filter, not from any particular instance,
		// which is why this method can be static.
		if(!((filter = pm.getPrivilegeFilter()) instanceof DigitalSignPrivilegeFilter)){
			throw new Exception("No DigitalSign Settings Info exists!");
		}

		String url = ((DigitalSignPrivilegeFilter)filter).getKeyURL();
		if(StringUtils.isBlank(url)){
			throw new Exception("Get PublicKey Url is blank");
		}
		
		
		// The client is closed on every exit path below, including failed execute and non-200
		// responses.
		CloseableHttpClient client = HttpClients.createDefault();
		RequestConfig requestConfig = RequestConfig.custom()
			    .setSocketTimeout(TIME_OUT)
			    .setConnectTimeout(TIME_OUT)
			    .build();

		HttpPost post = new HttpPost(url);
		post.setConfig(requestConfig);
				
		CloseableHttpResponse response;
		try {
			response = client.execute(post);
		} catch (Exception e) {
			client.close();
			throw e;
		}
		if(response == null) {
			client.close();
			throw new HttpException("Get PublicKey method failed, response is null!");
		}
				

		if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			try{
	            // 读取服务器响应内容
	            String result = EntityUtils.toString(response.getEntity());
	            if(StringUtils.isBlank(result)){
	            	throw new Exception("Get PublicKey failed, response is "+ result);
	            }
	            
	            // The body must be exactly two parts separated by "&", a decimal modulus and
	            // exponent; "3233&17" yields modulus 3233 and exponent 17.
	            String[] results = result.split("&");
	            if(results == null || results.length != 2){
	            	throw new Exception("Get PublicKey failed, response style is wrong");
	            }

	            
	            BigInteger modulus = null, exponent = null;
	            try {
	            	modulus = new BigInteger(results[0]);
	    			exponent = new BigInteger(results[1]);
				} catch (Exception e) {
					throw new Exception("Generate PublicKey failed, response style is wrong, modulus str is " 
							+ results[0] +", exponent str is " + results[1]);
				}
				
				
				// The only place the key is assigned; a null result leaves the retry loop and lazy
				// fetch active.
				publicKey = RSAUtils.generateRSAPublicKey(modulus, exponent);
				if( publicKey != null){
					FRLogger.getLogger().infoWithServerLevel("Get PF KEY Successfully!");
				}
			
			}finally{
				response.close();
				post.reset();
	            client.close();
			}								
		}else {
			// Any status other than 200 releases the response and client, then throws with the
			// status line.
			response.close();
			client.close();
			throw new Exception("Get PublicKey method failed, status is : " +  response.getStatusLine());
		}
	}
	
	
	
	
	/**
	 * 公钥验证数字签名是否正确
	 * @param oribytes 原始的字节
	 * @param dsbytes 签名的字节
	 * @return 是否验证成功
	 */
	public static boolean verify(byte[] oribytes, byte[] dsbytes) {
		// Fetches the key lazily; any fetch or verification error is logged and reported as false
		// rather than thrown.
		if(publicKey == null){
			try {
				getPublicKey();
			} catch (Exception e) {
				FRLogger.getLogger().error(e.getMessage());
				return false;
			}
		}
		
		if(publicKey == null){
			FRLogger.getLogger().error("No publicKey exists, verify failed.");
			return false;
		}
		
		boolean result = false;
		try {
			result = RSAUtils.verify(oribytes, dsbytes, publicKey);
		} catch (Exception e1) {
			FRLogger.getLogger().error("Privilege Filter Verify Failed " + e1.getMessage(), e1);
		}
		
		return result;
	}
	
	/** 
	 * 对请求状态做检验
	 * @param req   HTTP请求
	 * @return 权限判断结果
	 */
	public PrivilegeVote filter(HttpServletRequest req) {
		int status = doFilter(req);
		if(status == SUCCESS){
			return PrivilegeVoteImpls.SUCCESS;
		}else if(status == TIMEOUT){
			return PrivilegeVoteImpls.MP_AUTH_TIMEOUT;
		}
		return super.isHyperLinkNoCheck(req);
	}
	
	/**
	 * Requests naming none of CHECK_NAMES need no signature and pass. Otherwise fr_dsigninfo and
	 * fr_dscurrenttime must both be present, the timestamp must be within getTimeout, and the
	 * signature must match.
	 */
	private int doFilter(HttpServletRequest req) {
		
		String checkPath = null;
		for(int i=0; i<CHECK_NAMES.length; i++){
			checkPath = DataUtils.getHTTPRequestParameter(req, CHECK_NAMES[i]);
			if(StringUtils.isNotBlank(checkPath)){
				break;
			}
		}
		
		if(StringUtils.isBlank(checkPath)){
			return SUCCESS;
		}
		
		//获取签名信息
		String signinfo = DataUtils.getHTTPRequestParameter(req, "fr_dsigninfo"); 
		if(StringUtils.isBlank(signinfo)){
			return ERROR;
		}

		//获取时间戳
		String currenttime = DataUtils.getHTTPRequestParameter(req, "fr_dscurrenttime"); 
		if(StringUtils.isBlank(currenttime)){
			return ERROR;
		}
		try{
			// A non-numeric timestamp is ERROR. A timestamp in the future gives a negative age and
			// passes this check.
			long l = Long.parseLong(currenttime);
			if(System.currentTimeMillis() - l > getTimeout()){
				return TIMEOUT;
			}
			
		}catch(Exception e){
			FRLogger.getLogger().error(e.getMessage(), e);
			return ERROR;
		}
		
		// 用户名
        HttpSession session = req.getSession(false);
        // getSession(false) creates no session; the user joins the signed text only when a session
        // with fr_username exists.
        String currentUser = null;
        if(session != null){
            currentUser = (String) session.getAttribute("fr_username");
        }

        //操作
        String op = DataUtils.getHTTPRequestParameter(req, "op");

        // The signed text is the path, then "&op" if op is present, "&time", and "&user" if there
        // is one; path a.cpt, op write, time 1000 and no user give "a.cpt&write&1000".
        String oriInfo = checkPath + (op != null ? "&" +  op : "") + "&" + currenttime + (currentUser != null ? ("&" + currentUser) : "");
		
		
		byte[] originBytes;
		try {
			// Latin-1 bytes are signed, so characters outside that charset are encoded the way
			// String.getBytes handles unmappable characters, and the signer must encode the same
			// way.
			originBytes = oriInfo.getBytes("ISO-8859-1");
		} catch (UnsupportedEncodingException e) {
			FRLogger.getLogger().error(e.getMessage(), e);
			return ERROR;
		}
		
		// The signature arrives as a hex string and is turned into bytes before verification.
		if(verify(originBytes, RSAUtils.hexStringToBytes(signinfo))){
			return SUCCESS;
		}
	    
		return ERROR;
	}
	
	
    /**
     * 读XML
     *
     * @param reader Reader
     */
    public void readXML(XMLableReader reader) {

        // Only child nodes are read, and any tag other than PFKEYURL is ignored.
        if (!reader.isChildNode()) {
            return;
        }



        if (XML_TAG.equals(reader.getTagName())) {
        	this.keyURL = reader.getElementValue();
        }
    }

    /**
     * 写XML
     *
     * @param writer Writer
     */
    public void writeXML(XMLPrintWriter writer) {

       super.writeXML(writer);

       // The element is written only when a URL is set, so a null keyURL round-trips as absent.
       if(this.keyURL != null){
    	   writer.startTAG(XML_TAG).textNode(this.keyURL).end();
       }
    }
    
    /**
     * Clone
     *
     * @return 彻底拷贝
     */
    public Object clone() throws CloneNotSupportedException {

    	DigitalSignPrivilegeFilter th = (DigitalSignPrivilegeFilter) super.clone();

        // keyURL is a String, so sharing the reference is enough for the copy.
        th.keyURL = this.keyURL;
        return th;
    }
    

    /**
     * 返回Filter类型的ID号
     *
     * @return ID号
     */
	public int getID() {

		// Type ID 2 identifies the digital signature filter.
		return 2;
	}
	
    @Override
    protected long getTimeout(){
        // Applies the digital signature timeout both to timestamp age in doFilter and to the
        // inherited hyperlink check.
        return ConfigManager.getInstance().getDigitalPrivilegeTimeout();
    }
}
