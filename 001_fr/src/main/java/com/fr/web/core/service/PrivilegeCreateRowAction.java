/*
 * Base for commands that fill the role-permission tree of the privilege page. createRoleTableTree
 * walks the "reportlets" folder tree through the current environment and collects one TTNode per
 * folder, .cpt or .frm file, or file without an extension. Each node carries the view, design,
 * write and form states that the given Allow reports for it. Subclasses supply the command name
 * and the request handling.
 */
package com.fr.web.core.service;

import com.fr.base.FRContext;
import com.fr.file.filetree.FileNode;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.privilege.allocation.Allow;
import com.fr.privilege.allocation.TTNode;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

//填充右交互方框元素 ，权限系统权限分配
public abstract class PrivilegeCreateRowAction extends ActionNoSessionCMD{

	public PrivilegeCreateRowAction() {
	}

	public abstract String getCMD();

	public abstract void actionCMD(HttpServletRequest req,HttpServletResponse res) throws Exception;

	/**
	 * Starts the walk at the reportlets root with an empty parent id. The nodes gathered in
	 * ttnList become the returned JSON array.
	 */
	protected static JSONArray createRoleTableTree(Allow allow,boolean compulsory) throws Exception{
		List ttnList = new ArrayList();
		createTTNode("reportlets", allow, "", ttnList,compulsory);
		return TTNode.toJSONArray(ttnList);
	}

	/**
	 * Fills ttnlist in depth-first order, with each folder added before its contents. When the
	 * listing fails, is null or is empty, nothing is added.
	 */
	protected static JSONArray createTTNode(String path, Allow allow, String pid, List ttnlist,boolean compulsory) throws Exception{
		JSONArray ja = new JSONArray();
		FileNode[] fns = null;
		try {
			fns = FRContext.getCurrentEnv().listFile(path);
		} catch (Exception e) {
			FRContext.getLogger().error(e.getMessage(), e);
		}
		if(fns == null || fns.length == 0){
			return ja;
		}

		int index = 1;
		for(int i= 0; i< fns.length; i++){
			FileNode fn = fns[i];
			// .svn entries are always skipped, whether folder or file.
			if(ComparatorUtils.equals(fn.getName(), ".svn")){
				continue;
			}
			if(!fn.isDirectory()){
				// Files with any other extension are dropped. Example: a.cpt stays, a.xls is
				// skipped, and a file named README with no dot stays.
				int idx = fn.getName().lastIndexOf(".");
				// 有扩展名时只保留.cpt和.frm
				if(idx >= 0 && !ComparatorUtils.equals(fn.getName().substring(idx), ".cpt") && !ComparatorUtils.equals(fn.getName().substring(idx), ".frm")){
					continue;
				}
			}
			// The environment path loses its "reportlets/" prefix; e.g. reportlets/sales/a.cpt
			// becomes sales/a.cpt, and the node path /sales/a.cpt.
			String reportletPath = fn.getEnvPath().substring("reportlets".length() + 1);

			TTNode node = new TTNode();
			node.setPath(StringUtils.perfectStart(reportletPath, "/"));
			node.setText(fn.getName());
            // 若是文件夹则选择相应状态的对象
			node.setViewState(fn.isDirectory() ? allow.allowFileFolderView(node.getPath()) : allow.allowView(reportletPath));
			node.setDesignState(fn.isDirectory() ? allow.allowFileFolderDesign(node.getPath()) : allow.allowDesign(reportletPath));
			node.setWriteState(fn.isDirectory() ? allow.allowFileFolderWrite(node.getPath()) : allow.allowWrite(reportletPath));
			node.setFormState(allow.allowForm(reportletPath));
			// Ids encode position in the tree: the third entry inside node 2-1 gets 2-1-3. index
			// counts only entries that pass the filters, so numbers have no gaps.
			String id = StringUtils.isEmpty(pid) ? index +"" : pid + "-" + index;
			index++;
			node.setId(id);
			// When compulsory is false, a node whose four states are all 0 is left out. Its id is
			// still used up, and its children are still walked.
			if(compulsory){
				ttnlist.add(node);
			}else{
				if(!(node.getViewState() == 0 && node.getWriteState() == 0
						&& node.getDesignState() == 0 && node.getFormState() == 0)){
					ttnlist.add(node);
				}
			}

			//文件夹显示其子目录
			if(fn.isDirectory()){
				// The folder path gets a trailing slash after its states were computed, so /sales
				// becomes /sales/ in the output.
				node.setPath(StringUtils.perfectEnd(StringUtils.perfectStart(reportletPath, "/"), "/"));
				node.setHasChildren(true);
				createTTNode(fn.getEnvPath(), allow, id, ttnlist,compulsory);
			}
		}
		return ja;
	}


}
