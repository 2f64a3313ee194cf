/*
 * Handles ecp_tree by writing a JSON array that describes the folders under the web report
 * directory as a tree. At each level listRoots keeps only subdirectories, sorted
 * case-insensitively by name. Each node gets an id, its name, absolute path and expand flags, and
 * the method recurses into every folder whose listing is non-empty. Plain files never appear, so
 * every node is a directory.
 */
package com.fr.web.core.service;

import com.fr.base.FRContext;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.IdGenerator;
import com.fr.web.utils.WebUtils;

import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class EncryptionListFileAction implements ActionCMD {

	public String getCMD() {

		return "ecp_tree";
	}

	public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
		new IdGenerator();
		PrintWriter pw = WebUtils.createPrintWriter(res);
		File webReport = new File(FRContext.getCurrentEnv().getWebReportPath());
		// One IdGenerator is passed down through every recursion level, so all ids come from the
		// same sequence.
		pw.print(listRoots(webReport.listFiles(), new IdGenerator()));
		pw.flush();
		pw.close();
	}
	
    /**
     * 列出树
     */
    private JSONArray listRoots(File[] roots, IdGenerator id) {
    	JSONArray reportletsJSONA = new JSONArray();
    	
        // sortRoot drops plain files, so the loop sees only directories.
        roots = sortRoot(roots);
        

        
        for (int i = 0; i < roots.length; i++) {
        	File root = roots[i];
			JSONObject reportletsJSON = new JSONObject();
			// The node is added before its fields are set, so a JSONException leaves a partly
			// filled node in the output.
			reportletsJSONA.put(reportletsJSON);
        	
			try
           {	
				   reportletsJSON.put("id", id.generateId());
				   reportletsJSON.put("text", root.getName());
				   reportletsJSON.put("path", root.getAbsolutePath());
				   reportletsJSON.put("complete", true);

				   reportletsJSON.put("isexpand", false);

	 
					if(root.isDirectory()){
						
						// Every directory reaching here is marked true, even an empty one.
						reportletsJSON.put("hasChildren", true);
	
								
	                    File[] sonFile = root.listFiles();
	    
	                    // A folder holding only files gets ChildNodes as an empty array; an empty
	                    // or unreadable folder gets no ChildNodes.
	                    if (sonFile != null && sonFile.length >0) {

	                    	reportletsJSON.put("ChildNodes", listRoots(sonFile, id));
	                    	
	                    }
	                }
			}catch(JSONException e){
				FRContext.getLogger().error(e.getMessage(),e);
			}
        }

        return reportletsJSONA;
    }

    /**
     * Copies only the directories into a new array and sorts them by lower-cased name, so "b",
     * "A", "c" becomes "A", "b", "c".
     */
    private File[] sortRoot(File[] roots) {
    	
		List fnList = new ArrayList();
		
        for (int i = 0; i < roots.length; i++) {
			
        	if(roots[i].isDirectory()){
        		
              fnList.add(roots[i]);
              
			}

		}
		
		
		File[] res_fns = new File[fnList.size()];
		
		Iterator iter = fnList.iterator();
		
		int i = 0;
		while(iter.hasNext()){
			
			res_fns[i] = (File)iter.next();
			i++;
		}
		Arrays.sort(res_fns, new Comparator(){
			public int compare(Object o1, Object o2) {
		        if (!(o1 instanceof File && o2 instanceof File)) {
		            return -1;
		        }
		        
		        File nameNode1 = (File)o1;
		        File nameNode2 = (File)o2;
		        int returnVal=0;

		        if (nameNode1.isDirectory()) {
		            if (nameNode2.isDirectory()) {
		            	// Names differing only in case compare equal, and Arrays.sort is stable
		            	// for objects, so such folders keep their listing order.
		            	returnVal = nameNode1.getName().toLowerCase().compareTo(nameNode2.getName().toLowerCase());
		            	
		            } else {// node1是一个目录而node2不是，则node1 比node2 小.
		            	returnVal = -1;
		            }
		        } else {
		            if (nameNode2.isDirectory()) {
		            	returnVal = 1;
		            } else {
		            returnVal = nameNode1.getName().toLowerCase().compareTo(nameNode2.getName().toLowerCase());
		            }
		        }
		        return returnVal;
		    }
			
			});
			
		return res_fns;
		
		
	}

	

}
