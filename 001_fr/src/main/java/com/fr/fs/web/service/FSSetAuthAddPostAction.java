/*
 * Adds a post built from the "post" request JSON under "auth_addpost". It replies with the post's
 * id.
 */
package com.fr.fs.web.service;

import com.fr.fs.base.entity.Post;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.control.PostControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSSetAuthAddPostAction extends ActionNoSessionCMD {

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {

		long userid = ServiceUtils.getCurrentUserID(req);

		if (!ModuleControl.getInstance().hasCustomModulePrivilege(userid)) {
			throw new NoPrivilegeException();
		}

		PrintWriter writer = WebUtils.createPrintWriter(res);

		String ps = WebUtils.getHTTPRequestParameter(req, "post");
		Post post = new Post();

		post.parseJSON(new JSONObject(ps));

		// Unlike departments and roles, there is no update branch: whatever id the JSON carries,
		// the post goes to addPost.
		PostControl.getInstance().addPost(post);

		// Prints the id held by the post object after addPost has run.
		writer.print(post.getId());

		writer.flush();
		writer.close();
	}

	@Override
	public String getCMD() {
		return "auth_addpost";
	}
}
