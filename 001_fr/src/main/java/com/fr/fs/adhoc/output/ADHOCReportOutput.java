/*
 * Saves and deletes ad-hoc report files together with their records. Saving picks a new file name
 * in the user's folder, writes the file, then records a node whose path is relative to that
 * folder. The user id decides whether the node goes to the super-manager store or the DAO, and
 * deletion chooses between the two in the same way.
 */
package com.fr.fs.adhoc.output;

import com.fr.fs.FSConfig;
import com.fr.fs.adhoc.ADHOCFile;
import com.fr.fs.adhoc.ADHOCReportNode;
import com.fr.fs.control.UserControl;
import com.fr.fs.control.systemmanager.SystemManagerFavoriteAndADHOC;
import com.fr.general.DateUtils;
import com.fr.stable.StableUtils;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Random;

public class ADHOCReportOutput {
	public static long saveADHOCReport(ADHOCFile adhocFile, long userId, String reportName) throws Exception {
		// Negative user ids return -1 unless they equal the super-manager id.
		if(userId < 0 && userId !=UserControl.getInstance().getSuperManagerID()) {
			return -1;
		}else {
			File file = generateUnExsitFile(String.valueOf(userId), adhocFile.getSuffix(), reportName);
			File baseFile = ADHOCFileRepository.getInstance().getADHOCDirFile(String.valueOf(userId));
			adhocFile.writeFile(file);
			// With folder /env/adhocReport/7 and file /env/adhocReport/7/a.cpr, the stored path is
			// /a.cpr, including the leading separator.
			ADHOCReportNode adhocReportNode = new ADHOCReportNode(userId, reportName , file.getAbsolutePath().substring(baseFile.getAbsolutePath().length()));
			adhocReportNode.setId(-1);
			if(userId == UserControl.getInstance().getSuperManagerID()) {
				SystemManagerFavoriteAndADHOC.getInstance().saveADHOCNode(adhocReportNode);
			}else {
				FSConfig.getInstance().getControl().getADHOCReportDAO().save(adhocReportNode);
			}
		   // Returns the id left on the node after saving, which stays -1 if the store did not
		   // change it.
		   return adhocReportNode.getId();
		}
	}
	
	public static boolean deleteADHOCReportById(long userid, long id)throws Exception {
		if(userid == UserControl.getInstance().getSuperManagerID()) {
			return SystemManagerFavoriteAndADHOC.getInstance().deleteADHOCReportById(id);
		}else {
			ADHOCReportNode node = FSConfig.getInstance().getControl().getADHOCReportDAO().findByID(id);
			if(node != null) {
				// If no record is found, the file delete is skipped but deleteByID still runs.
				new File(ADHOCFileRepository.getInstance().getADHOCDirFile(String.valueOf(userid)), node.getPath()).delete();
			}
			return FSConfig.getInstance().getControl().getADHOCReportDAO().deleteByID(id);
		}
	}
	/**
	 * 生成一个不存在的文件
	 *
	 * @param parentDir  父文件
	 * @param suffix  名字后缀名
	 * @return File 
	 */
	private static File generateUnExsitFile(String parentDir, String suffix, String fileShowName) {
	    File parent = ADHOCFileRepository.getInstance().getADHOCDirFile(parentDir);
	    if(!parent.exists()){
			StableUtils.mkdirs(parent);
		}
		File file = new File(parent, fileShowName + suffix);
		// A name that resolves outside the folder, for example one containing .., is replaced by a
		// timestamp, an underscore and a random number from 0 to 999.
		if(!isInsideDir(parent, file)) {
			file = new File(parent, DateUtils.getDate2AllIncludeSSS(new Date()) + "_"
					+ new Random().nextInt(1000) + suffix);
		}
		// Names already taken are replaced the same way until one with no existing file is found.
		while(file.exists()) {
			file = new File(parent, DateUtils.getDate2AllIncludeSSS(new Date()) + "_"
					+ new Random().nextInt(1000) + suffix);
		}
		return file;
	}

	private static boolean isInsideDir(File dir, File file) {
		try {
			String base = dir.getCanonicalPath();
			String target = file.getCanonicalPath();
			// The trailing separator stops a sibling such as 7x from matching folder 7; a path
			// that cannot be resolved counts as outside.
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
}
