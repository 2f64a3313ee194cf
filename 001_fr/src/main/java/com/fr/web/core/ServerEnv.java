package com.fr.web.core;

import com.fr.base.FRContext;
import com.fr.base.Utils;
import com.fr.dav.LocalEnv;
import com.fr.stable.Consts;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.web.utils.WebUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

import javax.servlet.ServletContext;

/**
 * 在服务器(Tomcat,Weblogic等)上运行的环境类
 * 
 */
public class ServerEnv extends LocalEnv {
	/**
	 * ServletContext
	 */
	private ServletContext servletContext = null;
	/**
	 * 是否以打包的形式发布
	 */
	private boolean packDeploy = false;
	
	/**
	 * 构造函数
	 * 
	 * @param servletContext
	 *            ServletContext
	 */
	public ServerEnv(ServletContext servletContext) {
		this.servletContext = servletContext;
		// servletContext must be set before setPath, which reads the WEB-INF path and warpath.xml
		// through it.
		setPath();
	}

	/**
	 * 模板是否存在,模板存储于 WEB-INF/reportlets/reportPath
	 * 
	 * @param reportPath
	 *            路径
	 * @return 如果存在，则返回true
	 * @throws Exception
	 *             io异常
	 */
	@Override
	public boolean isTemplateExist(String reportPath) throws Exception {
		if (reportPath == null) {
			return false;
		}
		InputStream templateIn = servletContext
				.getResourceAsStream(StableUtils.pathJoin(new String[] {
						"/", "WEB-INF", "reportlets", reportPath }));
		// Existence is judged only by whether the resource can be opened; nothing is read from it.
		boolean exists = templateIn != null;
		if (exists) {
			templateIn.close();
		}
		return exists;
	}

	/**
	 * 读取Bean.Bean被存储在/resources的xml文件或者classes的class
	 * 
	 * @param beanPath
	 *            beanpath
	 * @param prefix
	 *            路径前缀
	 * @return 输入流
	 * @throws Exception
	 *             读取Bean时出现异常
	 */
	@Override
	public InputStream readBean(String beanPath, String prefix)
			throws Exception {
		//非class文件并且打包了，才需动态生成xml
		if (isPackDeploy()) {
			// When packed, only XML files under a resources prefix come from the copy on disk, once
			// there is one; everything else is read from the war.
			if (StringUtils.isNotEmpty(prefix) && beanPath.endsWith(".xml")
					&& prefix.indexOf("resources") != -1
					&& new File(StableUtils.pathJoin(new String[] { getPath(), prefix, beanPath })).exists()) {
				return readResource(beanPath, prefix);
			}
		}
		return readFromWar(beanPath, prefix);
	}
	
	/**
	 * 从war包读取bean
	 * @param beanPath
	 *            bean路径
	 * @param prefix
	 *            路径前缀
	 * @return 输入流，找不到时为null
	 */
	private InputStream readFromWar(String beanPath, String prefix) {
		return servletContext.getResourceAsStream(StableUtils.pathJoin(
				new String[] { "/", "WEB-INF", prefix, beanPath }));
	}
	
	/**
	 * 读取Resource文件
	 * 
	 * @param resourceName
	 *            资源文件
	 * @return 输入流
	 * @throws Exception
	 *             如果找不到文件
	 * 
	 */
	@Override
	public InputStream readResource(String resourceName) throws Exception {
		return readResource(resourceName, "resources");
	}
	
	/**
	 * 读取Resource文件
	 * 
	 * @param resourceName
	 *            资源文件名
	 * @param prefix
	 *            路径前缀
	 * @return 输入流
	 * @throws Exception
	 *             如果找不到文件
	 */
	public InputStream readResource(String resourceName, String prefix)
			throws Exception {
		if (!isPackDeploy()) {
			return super.readBean(resourceName, prefix);
		}
		return new FileInputStream(makeSureXMLExist(resourceName, prefix));
	}
	
	/**
	 * 保证生成的xml文件是存在的
	 * @param resourceName
	 *            资源文件名
	 * @param prefix
	 *            路径前缀
	 * @return 文件
	 * */
	private File makeSureXMLExist(String resourceName, String prefix) {
		// For example, path /x/WebReport, prefix resources and name a.xml give
		// /x/WebReport/resources/a.xml.
		String parentPath = StableUtils
				.pathJoin(new String[] { getPath(), prefix });
		String resourcePath = StableUtils.pathJoin(new String[] { parentPath,
				resourceName});
		try {
			File resourceFile = new File(resourcePath);
			// The war copy is extracted only once, so a file already on disk takes precedence over
			// the war content afterwards.
			if (!resourceFile.exists()) {
				InputStream is = readFromWar(resourceName, prefix);
				Utils.copy(is, resourceName, new File(parentPath));
			}
		} catch (Exception e) {
			// Failures are only logged, and the returned File may not exist; readResource then
			// throws on opening it.
			FRContext.getLogger().error(e.getMessage());
		}
		return new File(resourcePath);
	}
	
	/**
	 * 写入Bean
	 * 
	 * @param beanPath
	 *            Bean的路径
	 * @param prefix
	 *            路径前缀
	 * @return 输出流
	 * @throws Exception
	 *             写入异常
	 */
	@Override
	public OutputStream writeBean(String beanPath, String prefix)
			throws Exception {
		if (!isPackDeploy()) {
			return super.writeBean(beanPath, prefix);
		}
		// The file is extracted from the war first and then truncated by the FileOutputStream.
		return new FileOutputStream(makeSureXMLExist(beanPath, prefix));
	}

	/**
	 * 是否是打包部署，没有打包的话，与本地完全没有区别
	 * @return true或者false
	 */
	@Override
	public boolean isPackDeploy() {
		return packDeploy;
	}

	/**
	 * 对于打包的项目来说，该值是Consts.WEB_APP_NAME
	 * @return 应用名称
	 */
	@Override
	public String getAppName() {
		return isPackDeploy() ? Consts.WEB_APP_NAME : super.getAppName();
	}

	/**
	 * 设置运行路径,如果WEB-INF目录存在,则为所取WEB-INF路径,否则为HOME下WebReport路径
	 */
	private void setPath() {
		// A non-empty WEB-INF path means the application runs unpacked and behaves like a local
		// environment.
		path = WebUtils.getWebINFPath(servletContext);
		if (StringUtils.isNotEmpty(path)) {
			return;
		}

		// This must be set before readFromWar is used below, so that later reads and writes take
		// the packed branches.
		packDeploy = true;

		//去读warpath.xml，查看资源（数据库连接等配置信息）放在那个子目录下面
		//WEB-INF外部目录 eg:WebReport
		String resource_path = "WebReport";
		try {
			InputStream in = readFromWar("warpath.xml", "resources");
			// If warpath.xml is absent or cannot be read, the directory stays "WebReport";
			// otherwise only its first line is used.
			if (in != null) {
				InputStreamReader isr = new InputStreamReader(in);
				BufferedReader br = new BufferedReader(isr);
				// 只取第一行
				try {
					resource_path = br.readLine();
				} finally {
					br.close();
				}
			}
		} catch (Exception e) {
			FRContext.getLogger().error(e.getMessage());
		}

		// For example, environment home /h and the default give /h/WebReport.
		path = StableUtils.pathJoin(new String[] { Consts.getEnvHome(), resource_path });
	}
}
