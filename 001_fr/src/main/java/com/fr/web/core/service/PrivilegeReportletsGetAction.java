/*
 * Builds an HTML table of every file and folder under reportlets, with view, write and design
 * checkboxes on each row, and writes it as the response. Each call first refills three
 * path-to-roles maps from every role's allocation. It then walks the file tree depth-first, adding
 * rows in pre-order and putting one attribute on a checkbox for each role that holds that right on
 * that exact path. The maps are instance fields, and PrivilegeService keeps a single instance of
 * this action, so every request uses the same maps.
 */
package com.fr.web.core.service;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.file.filetree.FileNode;
import com.fr.privilege.Authority;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.allocation.Allocation;
import com.fr.privilege.allocation.Allow;
import com.fr.privilege.providers.AuthenticationProvider;
import com.fr.stable.StringUtils;
import com.fr.stable.html.Tag;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PrivilegeReportletsGetAction extends ActionNoSessionCMD {

	private static final int WIDTH_FIRST_COLUMN = 400;
	private static final int WIDTH_OTHER_COLUMN = 40;
	/**
	 * Maps an allocation path to the list of role names that may view it; writeMap and designMap
	 * hold the same for write and design.
	 */
	private HashMap viewMap = new HashMap();
	private HashMap writeMap = new HashMap();
	private HashMap designMap = new HashMap();

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res)
			throws Exception {
		// 先根据目前角色书写的权限结构，生成Map结构
		initWithRoles();
		/*
		 * View, Write, Design 三种文件权限的展示整合成一个表格，
		 * 文件（文件夹）对应的行各有三个checkBox
		 */

		Env env = FRContext.getCurrentEnv();
		Tag table = new Tag("table").attr("id", "reportlets");
		Tag tHeader = new Tag("thead").css("display", "block");

		Tag tr = new Tag("tr");
		Tag th1 = new Tag("th").sub("文件").css("width",
				WIDTH_FIRST_COLUMN + "px");
		Tag th2 = new Tag("th").sub("查看").css("width",
				WIDTH_OTHER_COLUMN + "px");
		Tag th3 = new Tag("th").sub("填报").css("width",
				WIDTH_OTHER_COLUMN + "px");
		Tag th4 = new Tag("th").sub("设计").css("width",
				WIDTH_OTHER_COLUMN + "px");
		table.sub(tHeader.sub(tr.sub(th1).sub(th2).sub(th3).sub(th4)));

		Tag tbody = new Tag("tbody").css("overflow", "auto");
		table.sub(tbody);

		// 从reportlets开始
		List trs = new ArrayList();
		// Starts at reportlets with no parent id, so its direct children get ids 0, 1, 2 and so
		// on; initWithRoles has already filled the maps that the marking reads.
		convertNodes2Tag(env, "reportlets", trs, null);
		for (int i = 0; i < trs.size(); i++) {
			tbody.sub((Tag) trs.get(i));
		}

		PrintWriter writer = WebUtils.createPrintWriter(res);
		writer.println(table.toString());
		writer.flush();
		writer.close();
	}

	/**
	 * Appends one row for each node of rootPath to list, and recurses into a folder right after
	 * adding its own row, so a parent row always comes before its children in the flat list.
	 */
	private void convertNodes2Tag(Env env, String rootPath, List list,
			String parentId) throws Exception {
		FileNode[] nodes = env.listFile(rootPath);
		for (int i = 0; i < nodes.length; i++) {
			FileNode node = nodes[i];
			// Ids join the parent id and the index with hyphens: the second child of the folder
			// with id 1 gets 1-1, and its first child gets 1-1-0; top-level rows get no parent
			// attribute.
			String id = i + "";
			Tag tr = new Tag("tr");
			if (StringUtils.isNotEmpty(parentId)) {
				tr.attr("data-tt-parent-id", parentId);
				id = parentId + "-" + id;
				tr.attr("data-tt-id", id);
			} else {
				tr.attr("data-tt-id", id);
			}
			list.add(tr);
			if (node.isDirectory()) {
				String path = createFolderPath(node);
				tr.sub(new Tag("td").css("width", WIDTH_FIRST_COLUMN + "px")
						.sub(new Tag("span").cls("folder").sub(node.getName())));
				Tag viewInput = new Tag("input").attr("type", "checkbox")
						.attr("data-tt-path", path).attr("kinds", "view");
				tr.sub(new Tag("td").css("width", WIDTH_OTHER_COLUMN + "px")
						.sub(viewInput));
				// A checkbox is marked only when the map holds exactly this path string, so a
				// folder's allocation path must carry the trailing slash to match.
				Object view = viewMap.get(path);
				if (view != null) {
					markRoles(viewInput, "view", view);
				}
				Tag writeInput = new Tag("input").attr("type", "checkbox")
						.attr("data-tt-path", path).attr("kinds", "write");
				tr.sub(new Tag("td").css("width", WIDTH_OTHER_COLUMN + "px")
						.sub(writeInput));
				Object write = writeMap.get(path);
				if (write != null) {
					markRoles(writeInput, "write", write);
				}
				Tag designInput = new Tag("input").attr("type", "checkbox")
						.attr("data-tt-path", path).attr("kinds", "design");
				tr.sub(new Tag("td").css("width", WIDTH_OTHER_COLUMN + "px")
						.sub(designInput));
				Object design = designMap.get(path);
				if (design != null) {
					markRoles(designInput, "design", design);
				}
				convertNodes2Tag(env, rootPath + File.separator + node.getName(), list, id);
			} else {
				// Files get the same three checkbox columns, but their path has no trailing slash
				// and there is no recursion.
				String path = createFilePath(node);
				tr.sub(new Tag("td").css("width", WIDTH_FIRST_COLUMN + "px")
						.sub(new Tag("span").cls("file").sub(node.getName())));
				Tag viewInput = new Tag("input").attr("type", "checkbox")
						.attr("data-tt-path", path).attr("kinds", "view");
				tr.sub(new Tag("td").css("width", WIDTH_OTHER_COLUMN + "px")
						.sub(viewInput));
				Object view = viewMap.get(path);
				if (view != null) {
					markRoles(viewInput, "view", view);
				}
				Tag writeInput = new Tag("input").attr("type", "checkbox")
						.attr("data-tt-path", path).attr("kinds", "write");
				tr.sub(new Tag("td").css("width", WIDTH_OTHER_COLUMN + "px")
						.sub(writeInput));
				Object write = writeMap.get(path);
				if (write != null) {
					markRoles(writeInput, "write", write);
				}
				Tag designInput = new Tag("input").attr("type", "checkbox")
						.attr("data-tt-path", path).attr("kinds", "design");
				tr.sub(new Tag("td").css("width", WIDTH_OTHER_COLUMN + "px")
						.sub(designInput));
				Object design = designMap.get(path);
				if (design != null) {
					markRoles(designInput, "design", design);
				}
			}
		}
	}

	// /xxx/
	private String createFolderPath(FileNode node) {
		// Cuts the leading reportlets off the env path and passes the rest to perfectEnd with a
		// slash; an env path reportlets/demo is cut to /demo first.
		return StringUtils.perfectEnd(
				node.getEnvPath().substring("reportlets".length()), "/");
	}

	// /xxx.cpt
	private String createFilePath(FileNode node) {
		// Same cut without the slash step: reportlets/demo/a.cpt becomes /demo/a.cpt.
		return node.getEnvPath().substring("reportlets".length());
	}

	public String getCMD() {
		return "reportlets_get";
	}

	/**
	 * Clearing first keeps roles from an earlier call from showing up again; then each role from
	 * the provider adds its view, write and design paths to the matching map.
	 */
	private void initWithRoles() throws Exception {
		viewMap.clear();
		writeMap.clear();
		designMap.clear();
		PrivilegeManager pm = PrivilegeManager.getInstance();
		AuthenticationProvider provider = pm.getAuthenticationProvider();
		Authority[] authoritys = provider.listAuthorities();
		int len = authoritys.length;
		for (int i = 0; i < len; i++) {
			String roleName = authoritys[i].getName();
			Allocation allocation = Allow.getAllocation(roleName);
			for (int j = 0; j < allocation.getViewCount(); j++) {
				addRole(viewMap, allocation.getView(j).getPath(), roleName);
			}
			for (int j = 0; j < allocation.getWriteCount(); j++) {
				addRole(writeMap, allocation.getWrite(j).getPath(), roleName);
			}
			for (int j = 0; j < allocation.getDesignCount(); j++) {
				addRole(designMap, allocation.getDesign(j).getPath(), roleName);
			}
		}
	}

	/**
	 * Creates the list for a path on its first role and appends after that, keeping duplicates, so
	 * a role that lists one path twice appears twice.
	 */
	private static void addRole(HashMap map, String path, String roleName) {
		List roles = (List) map.get(path);
		if (roles == null) {
			roles = new ArrayList();
			map.put(path, roles);
		}
		roles.add(roleName);
	}

	private static void markRoles(Tag input, String kind, Object roles) {
		List list = (List) roles;
		for (int k = 0; k < list.size(); k++) {
			// Each role becomes its own attribute, so roles A and B with view rights give
			// data-tt-view-A=true and data-tt-view-B=true on that checkbox.
			input.attr("data-tt-" + kind + "-" + list.get(k), "true");
		}
	}
}
