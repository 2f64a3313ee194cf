/*
 * Handles the "getClasses" command by returning the uploaded class-file directory tree as nested
 * JSON. After the report-manager module check, getClasses lists the "classes" directory of the
 * current environment. It keeps directories and ".class" files and recurses into each directory. A
 * single IdGenerator, created per request, is threaded through every recursive call so that all
 * nodes in one reply draw ids from the same sequence.
 */
package com.fr.fs.web.service;

import com.fr.base.FRContext;
import com.fr.file.filetree.FileNode;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.IdGenerator;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSEntryGetClassesAction extends ActionNoSessionCMD {
	
    public FSEntryGetClassesAction() {
			
	}
	
	public String getCMD() {
	    return "getClasses";
	}

	public void actionCMD(HttpServletRequest req, HttpServletResponse res)
			throws Exception {
		long userid = ServiceUtils.getCurrentUserID(req);
		if (!ModuleControl.getInstance().hasReportManagerModulePrivilege(userid)) {
			throw new NoPrivilegeException();
		}
		
	    PrintWriter writer = WebUtils.createPrintWriter(res);
        
        // One generator per request, shared down the recursion, so node ids in one tree come from
        // a single sequence.
        IdGenerator idGenerator = new IdGenerator();
        
	    writer.print(getClasses("classes", idGenerator).toString());
	    writer.flush();
        writer.close();		
	}

	/**
	 * 获取服务器已上传的class文件目录树.
	 *
	 * @param directory 服务器class路径
	 * @return 服务器已上传的class文件列表
	 */
	private JSONArray getClasses(String directory, IdGenerator idGenerator) {
        JSONArray result = new JSONArray();
        FileNode[] fns = null;
        
        String fileType = ".class";
        
        try {
            // A listing failure is logged and leaves fns null, so an unreadable directory yields
            // an empty array rather than an error.
            fns = FRContext.getCurrentEnv().listFile(directory);
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
        if (fns == null || fns.length == 0) {
            return result;
        }
        int len = fns.length;
        String reportletPath;
        for (int i = 0; i < len; i++) {
            FileNode fn = fns[i];
            // The first eight characters are dropped: the length of "classes" plus one separator.
            // For example, "classes/com/A.class" becomes "com/A.class". An env path shorter than
            // eight characters would throw here.
            reportletPath = fn.getEnvPath().substring("classes".length() + 1);
                       
            // Keeps the node when its relative path is empty, when it is a directory, or when it
            // ends with ".class"; every other file is skipped.
            if (!StringUtils.isNotEmpty(reportletPath) || fn.isDirectory() || reportletPath.endsWith(fileType)) {
                JSONObject reportletsJSON = new JSONObject();
                // The object is added before it is filled. If a JSONException stops filling
                // partway, the partly filled node still appears in the result.
                result.put(reportletsJSON);
                try {
                    reportletsJSON.put("id", idGenerator.generateId());
                    
                    String name = fn.getName();

                    // Strips the suffix for display. For example, "A.class" becomes "A", while a
                    // directory name is left as is.
                    if (name.endsWith(fileType)) {
                        name = name.substring(0, name.length() - fileType.length());
                    }

                    reportletsJSON.put("text", name);
                    reportletsJSON.put("value", name);
                    reportletsJSON.put("path", reportletPath);
                    reportletsJSON.put("complete", true);
                    reportletsJSON.put("isexpand", false);

                    if (fn.isDirectory()) {
                    	
                        reportletsJSON.put("hasChildren", true);
                       
                        // Recurses with the full env path, so the child entries still carry the
                        // "classes/" prefix that the substring above removes.
                        JSONArray child = getClasses(fn.getEnvPath(), idGenerator);
                     
                        reportletsJSON.put("ChildNodes", child);
                    }
                } catch (JSONException e) {
                    FRContext.getLogger().error(e.getMessage(), e);
                }
            }
        }
        return result;
    }

}
