/*
 * Base for services that resolve the caller's platform authentication and turn it into a privilege
 * vote. When the request carries no authentication, it logs in with credentials read from the
 * request through UserInfo and then looks the authentication up again. A successful login
 * registers the user with UserControl, installs a privilege loader for the session, and stores the
 * authentication in the session under fr_fs_auth_key.
 */
package com.fr.fs.web.service;

import com.fr.fs.base.FSManager;
import com.fr.fs.base.entity.User;
import com.fr.fs.control.UserControl;
import com.fr.fs.privilege.auth.AuthenticateResult;
import com.fr.fs.privilege.auth.FSAuthentication;
import com.fr.fs.privilege.auth.FSAuthenticationManager;
import com.fr.fs.privilege.auth.FailResult;
import com.fr.fs.privilege.auth.SuccessResult;
import com.fr.fs.privilege.auth.UserNamePassWordFSAuthenticationProvider;
import com.fr.fs.privilege.base.FServicePrivilegeLoader;
import com.fr.fs.privilege.entity.DaoFSAuthentication;
import com.fr.fs.web.UserInfo;
import com.fr.privilege.Authentication;
import com.fr.privilege.authentication.UsernamePasswordAuthentication;
import com.fr.privilege.base.PrivilegeVote;
import com.fr.privilege.session.PrivilegeInfoSessionMananger;
import com.fr.stable.StringUtils;
import com.fr.web.core.service.NoSessionIDService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * 抽象的fs的业务
 */
public abstract class AbstractFSAuthService extends NoSessionIDService {
	/**
	 * The second lookup runs only after dealCookie has attempted a login; whatever it returns,
	 * null included, is passed to the keeper's access check.
	 */
	protected PrivilegeVote getFSVote(HttpServletRequest req, HttpServletResponse res) throws Exception {
		// 没有登录信息时，用cookie信息重新生成一个登录
		FSAuthentication authen = FSAuthenticationManager.exAuth4FineServer(req);
		if (authen == null) {
			dealCookie(req, res);
			authen = FSAuthenticationManager.exAuth4FineServer(req);
		}
		
		return FSManager.getFSKeeper().access(authen);
	}

	/**
	 * The success flag from dealLoginInfo is dropped, so callers learn the outcome only by looking
	 * the authentication up again.
	 */
	public static void dealCookie(HttpServletRequest req, HttpServletResponse res) throws Exception {
		UserInfo ui = new UserInfo(req);
		// 获取cookie，处理权限验证。RemeberMe
		dealLoginInfo(req, res, ui.getUserName(), ui.getPassword());
		ui = null;
	}

	private static boolean dealLoginInfo(HttpServletRequest req, HttpServletResponse res, String username, String password)
			throws Exception {
		// A blank user name or password returns false before any authentication is tried or any
		// session is created.
		if (StringUtils.isBlank(username) || StringUtils.isBlank(password)) {
			return false;
		}
		Authentication usernamePasswordAuthentication = new UsernamePasswordAuthentication(username, password);
		AuthenticateResult result;
		boolean authenticateResult = UserNamePassWordFSAuthenticationProvider.getInstance().authenticate(
				usernamePasswordAuthentication);
		if (!authenticateResult) {
			result = new FailResult("No User & Password Exist!");
		} else {
			// 直接获取当前可用用户。
			User user = UserControl.getInstance().getUser(username, password);
			DaoFSAuthentication daoFSAuthentication = new DaoFSAuthentication(new com.fr.fs.base.entity.UserInfo(user.getId(), user.getUsername(),
					user.getPassword()));
			// The root flag is taken from the username/password authentication after the provider
			// has run authenticate on it.
			daoFSAuthentication.setRoot(usernamePasswordAuthentication.isRoot());
			result = new SuccessResult(daoFSAuthentication);
		}
		
		if (result.success()) {
			FSAuthentication authentication = result.getFSAuthentication();
			// getSession(true) creates a session when none exists, so a successful login always
			// leaves one on the request.
			HttpSession session = req.getSession(true);
			long userid = authentication.getUserInfo().getId();
			UserControl.getInstance().login(userid);
			// The loader receives the user's role names and DP data, looked up by the numeric id
			// read from the new authentication.
			PrivilegeInfoSessionMananger.login(new FServicePrivilegeLoader(username, UserControl.getInstance().getAllSRoleNames(userid),
					UserControl.getInstance().getUserDP(userid)), session, res);
			session.setAttribute("fr_fs_auth_key", authentication);
			
			return true;
		}
		return false;
	}
}
