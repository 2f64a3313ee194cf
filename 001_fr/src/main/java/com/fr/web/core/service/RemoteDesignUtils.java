/*
 * Provides helpers shared by remote design commands: file locks kept in a UserEnv as env path to
 * owner ID, streaming templates and resources back to the client, and checking credentials. Lock
 * checks and updates run inside synchronized(fileLock), so requests that touch the same UserEnv
 * must pass the same lock object. A path counts as locked only when its owner is another user; the
 * owner may lock it again or release it. testUserAndPassword authenticates, and access then turns
 * the result into a vote.
 */
package com.fr.web.core.service;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.base.ModuleContext;
import com.fr.base.Utils;
import com.fr.base.io.XMLEncryptUtils;
import com.fr.file.filetree.FileNode;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogManager;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.privilege.Authentication;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.authentication.UsernamePasswordAuthentication;
import com.fr.privilege.base.PrivilegeFilter;
import com.fr.privilege.base.PrivilegeVote;
import com.fr.privilege.filter.core.PrivilegeVoteImpls;
import com.fr.privilege.providers.AuthenticationProvider;
import com.fr.remote.module.RemoteDesignUserAuthorityProvider;
import com.fr.stable.StableUtils;
import com.fr.web.core.service.RemoteDesignAction.UserEnv;
import com.fr.web.utils.WebUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RemoteDesignUtils {

	/**
	 * Locks every file listed under the JSON array in "pathes" for currentUser when isRetrieve is
	 * true, and releases them when it is false. The change is all or nothing: if any file is owned
	 * by another user, none change and the reply is an "exp" message. Otherwise every file gets
	 * the new owner, or null on release, and the reply is "res":"success.". Example: if path "a"
	 * lists a/x and a/y and a/y belongs to someone else, both stay untouched.
	 */
	public static void retrieve_or_release_lock(HttpServletRequest req,
			HttpServletResponse res, Object fileLock, UserEnv users,
			String currentUser, boolean isRetrieve) throws Exception {
		Env currentEnv = FRContext.getCurrentEnv();
		List fileNodeList = new ArrayList();
		String jsonStr = WebUtils.getHTTPRequestParameter(req, "pathes");
		JSONArray ja = new JSONArray(jsonStr);
		int len = ja.length();
		for (int i = 0; i < len; i++) {
			String path = ja.getString(i);
			// Listing runs outside the lock; each path adds every node that listFile returns for
			// it.
			fileNodeList.addAll(Arrays.asList(currentEnv.listFile(path)));
		}

		// The check and the update share one synchronized block, so no other request can take a
		// lock between them.
		synchronized (fileLock) {
			boolean operationable = true;
			int len1 = fileNodeList.size();
			for (int i = 0; i < len1; i++) {
				FileNode fn = (FileNode) fileNodeList.get(i);
				String lockOwner = users.getLockOwnerID(fn.getEnvPath());
				if (lockOwner != null
						&& !ComparatorUtils.equals(lockOwner, currentUser)) {
					operationable = false;
					break;
				}
			}
			JSONObject resJSON = new JSONObject();
			if (operationable) {
				int len2 = fileNodeList.size();
				for (int i = 0; i < len2; i++) {
					users.setLockOwner(
                            ((FileNode) fileNodeList.get(i)).getEnvPath(),
                            isRetrieve ? currentUser : null);
				}
				resJSON.put("res", "success.");
			} else {
				resJSON.put("exp", "some file is locked by others.");
			}
			PrintWriter writer = WebUtils.createPrintWriter(res);
			writer.print(resJSON.toString());
			writer.flush();
			writer.close();
		}
	}

	/**
	 * When another user owns the lock on "reportlets/" plus filePath, this writes FILE_LOCKED to
	 * the response, closes it and returns false. Otherwise it returns true and writes nothing,
	 * leaving the response to the caller.
	 */
	public static boolean is_file_writable(HttpServletResponse res,
			String filePath, UserEnv users, String currentUserID)
			throws Exception {
		String lockOwnerID = users.getLockOwnerID("reportlets/" + filePath);
		if (lockOwnerID != null
				&& !ComparatorUtils.equals(lockOwnerID, currentUserID)) {
			PrintWriter writer = WebUtils.createPrintWriter(res);
			writer.print(RemoteDeziConstants.FILE_LOCKED);
			writer.flush();
			writer.close();
			return false;
		}
		return true;
	}

	/**
	 * Streams a template only if get_report_lock grants currentUserID the lock; otherwise it
	 * writes FILE_LOCKED. With a null templatePath nothing is read, and the output is just flushed
	 * and closed.
	 */
	public static void read_template(HttpServletRequest req,
			HttpServletResponse res, String currentUserID,
			String templatePath, UserEnv users, Object fileLock)
			throws Exception {
		if (get_report_lock(currentUserID, templatePath, fileLock, users)) {
			FRContext.getCurrentEnv();
			OutputStream out = res.getOutputStream();
			if (templatePath != null) {
				FRLogManager.declareResourceReadStart(templatePath);
				ModuleContext.startModule("com.fr.form.module.FormModule");
				java.io.InputStream file = FRContext.getCurrentEnv().readBean(
						templatePath, "reportlets");
				java.io.InputStream source = file;
				try {
					// The raw stream is kept in source because the decoded stream can be a
					// different object. The finally blocks close the decoded stream first and then
					// close the raw one only if it differs.
					file = XMLEncryptUtils.decodeInputStream(file);
					int i;
					// Copies one byte at a time until read returns -1.
					while ((i = file.read()) != -1) {
						out.write(i);
					}
				} finally {
					try {
						if (file != null) {
							file.close();
						}
					} finally {
						if (source != null && source != file) {
							source.close();
						}
					}
				}
			}
			out.flush();
			out.close();
		} else {
			PrintWriter writer = WebUtils.createPrintWriter(res);
			writer.print(RemoteDeziConstants.FILE_LOCKED);
			writer.flush();
			writer.close();
		}
	}

	/**
	 * Records currentUserID as the owner of the first node listed for reportlets/reportPath,
	 * unless another user already owns it. If the listing is empty it returns true without
	 * recording any owner.
	 */
	private static boolean get_report_lock(String currentUserID,
			String reportPath, Object fileLock, UserEnv users)
			throws Exception {
		Env currentEnv = FRContext.getCurrentEnv();
		FileNode[] fileNodes = currentEnv.listFile(StableUtils.pathJoin(new String[] {
                "reportlets", reportPath }));
		if (fileNodes.length < 1) {
			return true;
		}
		synchronized (fileLock) {
			boolean lockable = true;
			FileNode fn = fileNodes[0];
			String lockOwnerID = users.getLockOwnerID(fn.getEnvPath());
			if (lockOwnerID == null
					|| ComparatorUtils.equals(lockOwnerID, currentUserID)) {
				lockable = true;
			} else {
				lockable = false;
			}
			if (lockable) {
				users.setLockOwner(fn.getEnvPath(), currentUserID);
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * read_resource, readDataSource and readJavaSource differ only in their source: readResource,
	 * getDataSourceInputStream, or readBean under "classes".
	 */
	public static void read_resource(HttpServletRequest req,
			HttpServletResponse res) throws Exception {
		String resourceName = WebUtils.getHTTPRequestParameter(req, "resource");
		java.io.InputStream inputStream = FRContext.getCurrentEnv()
				.readResource(resourceName);
		RemoteDesignUtils.__in2out__(inputStream, res);
	}

    public static void readDataSource(HttpServletRequest req,
                                   HttpServletResponse res) throws Exception {
        String resourceName = WebUtils.getHTTPRequestParameter(req, "resource");
        java.io.InputStream inputStream = FRContext.getCurrentEnv()
                .getDataSourceInputStream(resourceName);
        RemoteDesignUtils.__in2out__(inputStream, res);
    }

	public static void readJavaSource(HttpServletRequest req,
			HttpServletResponse res) throws Exception {
		String resourceName = WebUtils.getHTTPRequestParameter(req, "resource");
		java.io.InputStream inputStream = FRContext.getCurrentEnv().readBean(
				resourceName, "classes");
		RemoteDesignUtils.__in2out__(inputStream, res);
	}

	/**
	 * Copies the input to the response body, or writes NO_SUCH_RESOURCE when the input is null.
	 * The output is closed first; the nested finally still closes the input if closing the output
	 * throws.
	 */
	private static void __in2out__(java.io.InputStream in,
			HttpServletResponse res) throws IOException {
		OutputStream out = null;
		try {
			out = res.getOutputStream();
			if (in == null) {
				PrintWriter writer = WebUtils.createPrintWriter(res);
				writer.print(RemoteDeziConstants.NO_SUCH_RESOURCE);
				writer.flush();
				writer.close();
			} else {
				Utils.copyBinaryTo(in, out);
			}
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} finally {
				if (in != null) {
					in.close();
				}
			}
		}
	}

	/**
	 * Returns the authentication object whether or not the provider accepted it. A failed check is
	 * visible only through isAuthenticated, which access reads next.
	 */
	public static UsernamePasswordAuthentication testUserAndPassword(
			String user, String password) {
		AuthenticationProvider provider = RemoteDesignUserAuthorityProvider
				.getAuthentication();
		UsernamePasswordAuthentication authentication = new UsernamePasswordAuthentication(
				user, password);
		try {
			provider.authenticate(authentication);
		} catch (Exception e) {
            // 认证失败不在此处理，之后由 access 判定为认证错误
        }
		return authentication;
	}

	/**
	 * Returns SUCCESS for an authenticated root user, or for any authenticated user when the
	 * current privilege filter has ID 1; every other case gets MP_AUTH_ERROR. Example: an
	 * authenticated non-root user passes with filter ID 1, but fails with no filter, because a
	 * missing filter is treated as -1.
	 */
	public static PrivilegeVote access(Authentication au) {
		if (au == null || au.isAuthenticated() == false) {
			return PrivilegeVoteImpls.MP_AUTH_ERROR;
		}
        PrivilegeFilter privilegeFilter = PrivilegeManager.getInstance().getPrivilegeFilter();
        int privilegeFilterType;
        if (privilegeFilter == null) {
            privilegeFilterType = -1; //不进行权限判断
        } else {
            privilegeFilterType = privilegeFilter.getID();
        }

		if (au.isRoot() || privilegeFilterType == 1) {
			return PrivilegeVoteImpls.SUCCESS;
		}

		return PrivilegeVoteImpls.MP_AUTH_ERROR;
	}
}
