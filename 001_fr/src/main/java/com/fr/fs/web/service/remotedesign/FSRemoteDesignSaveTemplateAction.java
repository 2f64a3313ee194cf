/*
 * Saves a template or other resource uploaded by the remote designer, then sends the stored
 * template back through read_template. The user check and, for users other than the super manager,
 * the design privilege check come first. The write then happens inside the shared file lock, once
 * is_file_writable accepts this user and path. The path suffix decides the storage route: .cpt as
 * a workbook, .frm or .form as a form, anything else as text.
 */
package com.fr.fs.web.service.remotedesign;

import com.fr.base.BaseFactory;
import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.base.io.IOFile;
import com.fr.base.io.XMLEncryptUtils;
import com.fr.fs.control.UserControl;
import com.fr.fs.privilege.base.FSPrivilegeTools;
import com.fr.io.TemplateWorkBookIO;
import com.fr.main.impl.WorkBook;
import com.fr.stable.StableUtils;
import com.fr.web.core.service.ActionCMD4RemoteDesign;
import com.fr.web.core.service.RemoteDesignAction.UserEnv;
import com.fr.web.core.service.RemoteDesignException;
import com.fr.web.core.service.RemoteDesignUtils;
import com.fr.web.utils.WebUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 保存文件到对应的目录下
 */
public class FSRemoteDesignSaveTemplateAction implements ActionCMD4RemoteDesign {
	public FSRemoteDesignSaveTemplateAction () {
		
	}

	public void actionCMD4User(HttpServletRequest req, HttpServletResponse res,UserEnv users,Object fileLock )throws Exception{
		String userID = WebUtils.getHTTPRequestParameter(req, "id");
		String currentUser = users.getUserName(userID);
		if(currentUser == null){
			throw new RemoteDesignException("invalid user.");
		}
		
		String templatePath = WebUtils.getHTTPRequestParameter(req, "report_path");
		long userId = UserControl.getInstance().getUser(currentUser);
		Set templateSets = UserControl.getInstance().getAllTemplatePrivileges(userId);
		if(userId != UserControl.getInstance().getSuperManagerID()){
			if(!FSPrivilegeTools.getInstance().hasDesignPrivilege(templatePath, templateSets)){
				// Without design privilege the request ends with an empty response and nothing is
				// written.
				return;
			}
		}
		
		String prefix = WebUtils.getHTTPRequestParameter(req, "design_prefix");


		synchronized (fileLock) {
			// A false result stops the save before the request body is read.
			if(!RemoteDesignUtils.is_file_writable(res, templatePath, users, userID)) {
				return;
			}
			
			Env currentEnv = FRContext.getCurrentEnv();
			if (templatePath.endsWith(".cpt")) {
				WorkBook wb = new WorkBook();
				// The body is decoded by XMLEncryptUtils and parsed, so the workbook is rebuilt
				// and written through TemplateWorkBookIO rather than copied as raw bytes.
				wb.readStream(XMLEncryptUtils.decodeInputStream(req.getInputStream()));
				TemplateWorkBookIO.writeTemplateWorkBook(FRContext.getCurrentEnv(), wb, templatePath);
			} else if (templatePath.endsWith(".frm") || templatePath.endsWith(".form")) {
				IOFile form = BaseFactory.createIOFile("com.fr.form.module.FormModule");
				form.readStream(XMLEncryptUtils.decodeInputStream(req.getInputStream()));
				BaseFactory.getFormOperator().writeForm(currentEnv, form, templatePath);
			} else {
				InputStream input = req.getInputStream();
				// Other files are read as GBK text and written back as GBK to the location chosen
				// by path and prefix. Any character GBK cannot encode is replaced by getBytes
				// during this step.
				String source = StableUtils.inputStream2String(input, "GBK");
				OutputStream out = currentEnv.writeBean(templatePath, prefix);
				out.write(source.getBytes("GBK"));
				out.flush();
				out.close();
			}
			RemoteDesignUtils.read_template(req, res, userID, templatePath, users, fileLock);
		}
	}

	public String getCMD() {
		return "design_save_report";
	}

}
