/*
 * Accepts an uploaded server resource file from the remote designer and routes it to the manager
 * that owns that file. While holding the shared file lock, it checks that the sender may write the
 * file. It then compares the resource name with each manager's file name and lets the first match
 * read the request body. The data source file gets extra handling: the root manager's upload is
 * loaded unfiltered, while any other upload is filtered by the connections the user's roles can
 * see and by the table data built on them, and the string that call returns is written back.
 */
package com.fr.web.core.service;

import com.fr.base.ChartPreStyleServerManager;
import com.fr.base.ConfigManager;
import com.fr.base.FRContext;
import com.fr.base.MapXMLHelper;
import com.fr.base.TableData;
import com.fr.data.impl.Connection;
import com.fr.data.impl.DBTableData;
import com.fr.data.impl.NameDatabaseConnection;
import com.fr.data.impl.sap.SAPTableData;
import com.fr.data.impl.sap.SAPTransferManager;
import com.fr.data.impl.storeproc.StoreProcedure;
import com.fr.file.CacheManager;
import com.fr.file.DatasourceManager;
import com.fr.file.FunctionManager;
import com.fr.form.ui.WidgetManager;
import com.fr.general.ComparatorUtils;
import com.fr.privilege.Authentication;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.allocation.AuthorityAllocation;
import com.fr.privilege.authentication.FreeAuthentication;
import com.fr.privilege.authentication.UsernamePasswordAuthentication;
import com.fr.privilege.filter.AuthorityControlFilter;
import com.fr.privilege.filter.AuthorityRoleDAOManager;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.web.core.service.RemoteDesignAction.UserEnv;
import com.fr.web.utils.WebUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RemoteDesignSaveResourceAction implements ActionCMD4RemoteDesign {

	@Override
	public void actionCMD4User(HttpServletRequest req,
			HttpServletResponse res, UserEnv users, Object fileLock)
			throws Exception {
		String userID = WebUtils.getHTTPRequestParameter(req, "id");
	    String currentUser = users.getUserName(userID);

	    // An id with no registered user name stops the request before anything is saved.
	    if (currentUser == null) {
	        throw new RemoteDesignException("invalid user.");
	    }
		saveFile(req, res, users, fileLock, userID);

	}
	
	  /**
	   * The resource name is joined under the resources directory to form the path used for the
	   * write check. All the work runs inside the lock the service shares across requests, so
	   * concurrent saves run one at a time.
	   */
	  private void saveFile(HttpServletRequest req, HttpServletResponse res, UserEnv users, Object fileLock, String userID) throws Exception {
	        String resourceName = WebUtils.getHTTPRequestParameter(req, "resource");
	        String filePath = StableUtils.pathJoin(new String[]{"resources",
	                resourceName});
	        synchronized (fileLock) {
	            // A failed write check returns at once, leaving the body unread and no manager
	            // updated.
	            if (!RemoteDesignUtils.is_file_writable(res, filePath, users, userID)) {
	                return;
	            }
	            InputStream input = req.getInputStream();
	            if (ComparatorUtils.equals(DatasourceManager.getInstance().fileName(), resourceName)) {
	            	
	            	PrivilegeManager pm = PrivilegeManager.getInstance();	            		            	
	            	
	            	String currentUsername = WebUtils.getHTTPRequestParameter(req, "currentUsername");
	            	String currentPwd = WebUtils.getHTTPRequestParameter(req, "currentPwd");

	            	// The username and password must both equal the root manager's exactly; this
	            	// branch loads the whole file and writes no reply text.
	            	if(ComparatorUtils.equals(pm.getRootManagerName(), currentUsername)
	            			&& ComparatorUtils.equals(pm.getRootManagerPassword(), currentPwd)){
		            	DatasourceManager.readInputStream(input, userID);
	            	} else {
	            		
	            		Authentication authentication = null;
	            		if(StringUtils.isEmpty(currentUsername)){//如果当前用户名为空,则认为没有启用权限, 给予权限
	            			authentication = new FreeAuthentication();
	            		} else {
		    				authentication = new UsernamePasswordAuthentication(
		    						currentUsername, currentPwd);	            			
	            		}
	            		
	            		// The table data set is derived from the connection set, so the role-based
	            		// connections must be computed first.
	            		HashSet<String> visibleDSConnSet = getVisibleDSConn(pm, authentication);
	            		
		            	HashSet<String> visibleTDSet = getVisibleTableData(pm, visibleDSConnSet);
		            	
		            	// The privilege-aware reader gets the body, both visible sets and the
		            	// authentication; the string it returns becomes the reply.
		            	flush(DatasourceManager.readInputStreamWithPrivilege(input, visibleDSConnSet, visibleTDSet, authentication), res);
	            	}
	            } else if (ComparatorUtils.equals(WidgetManager.getInstance().fileName(), resourceName)) {
	                WidgetManager.readInputStream(input);
	            } else if (ComparatorUtils.equals(FunctionManager.getInstance().fileName(), resourceName)) {
	                FunctionManager.readInputStream(input);
	            } else if (ComparatorUtils.equals(ConfigManager.getInstance().fileName(), resourceName)) {
	                ConfigManager.readInputStream(input);
	            } else if (ComparatorUtils.equals(CacheManager.getInstance().fileName(), resourceName)) {
	                CacheManager.readInputStream(input);
	            } else if (ComparatorUtils.equals(SAPTransferManager.getInstance().fileName(), resourceName)) {
	                SAPTransferManager.readInputStream(input);
	            } else if (ComparatorUtils.equals(MapXMLHelper.getInstance().fileName(), resourceName)) {
	                MapXMLHelper.readInputStream(input);
	            } else if (ComparatorUtils.equals(ChartPreStyleServerManager.getInstance().fileName(), resourceName)) {
	                ChartPreStyleServerManager.readInputStream(input);
	            } else {
	                // An unmatched resource name is only logged; nothing is read and no reply text
	                // is written.
	                FRContext.getLogger().error("The XMLFileManager for resource :" + resourceName + " may not exist!");
	            }
	        }
	    }
	  
	  	/**
	  	 * Writes the given text as a UTF-8 reply and closes the writer. An I/O failure is logged
	  	 * rather than thrown, since the upload has already been read by this point.
	  	 */
	  	private void flush(String repeatName, HttpServletResponse res) {
	          try {
	              PrintWriter writer = WebUtils.createPrintWriter(res, RemoteDesignService.REMOTE_DESIGN_ENCODE);
	              writer.print(repeatName);
	              writer.flush();
	              writer.close();
	          } catch (IOException e) {
	              FRContext.getLogger().error(e.getMessage());
	          }
	      }

	@Override
	public String getCMD() {
		return "design_save_resource";
	}

	
	/**
	 * Collects the connection names the authentication's roles may use. It walks every authority
	 * allocation reachable from the role filter, and for each allocation whose authority name
	 * equals one of the roles, it adds that allocation's data source privileges. With no filter
	 * the set stays empty, and any failure while iterating is logged and rethrown unchecked.
	 * Example: roles {A, B}, with allocations for A giving {db1} and for C giving {db2}, yield
	 * {db1}.
	 */
	protected HashSet<String> getVisibleDSConn(PrivilegeManager pm, Authentication authentication){
		String[] roleList = PrivilegeManager.getRoleFromAuthentication(authentication);
		
		HashSet<String> visibleDSConnection = new HashSet<String>();
		AuthorityControlFilter pf = AuthorityRoleDAOManager.getAuthControlFilter(false);
		
		if(pf != null){
			try {
				Iterator iterator = AuthorityRoleDAOManager
				.authorityAllocationIterator(pf);

			while (iterator.hasNext()) {
				// The iterator yields map entries whose values are the allocations.
				AuthorityAllocation authorityAllocation = (AuthorityAllocation) ((Map.Entry) iterator.next())
						.getValue();
				String roleName = authorityAllocation.getAuthority().getName();
				for(int i = 0; i < roleList.length; i++) {
					if(ComparatorUtils.equals(roleName, roleList[i])){
						visibleDSConnection.addAll(authorityAllocation.getAllocation().getDSPrivilege());
					}
				}
			}
			} catch (Exception e) {
				FRContext.getLogger().error(e.getMessage());
				throw new RuntimeException(e);
			}
		}
		
		return visibleDSConnection;
	}

	  /**
	   * Checks every named table data in the data source manager against the visible connections
	   * and returns the names that pass.
	   */
	  private HashSet<String> getVisibleTableData(PrivilegeManager pm, HashSet<String> visibleDSConnection){
		  		HashSet<String> visibleTDSet = new HashSet<String>();
		  
              DatasourceManager dm = DatasourceManager.getInstance();
              Iterator it = dm.getTableDataNameIterator();
              while(it.hasNext()){
            	  String tdName = (String)it.next();
            	  TableData td = dm.getTableData(tdName);
            	  checkTD(td, visibleDSConnection, tdName, visibleTDSet);
              }
              
              return visibleTDSet;
	}
	  
      /**
       * Adds the name when the table data's connection is visible or its name is empty. Database
       * and stored procedure table data are checked only when their connection is a named
       * connection; otherwise they are left out. SAP table data is checked by its connection name,
       * and any other kind is always added. Example: with visible {db1}, a database table on db1
       * or on an empty name passes, but one on db2 does not.
       */
      private void checkTD(TableData td, HashSet<String> visibleDSConnection, String tdName, HashSet<String> visibleTDSet){
          if(td instanceof DBTableData) {
          	Connection conn = ((DBTableData) td).getDatabase();
          	if(conn instanceof NameDatabaseConnection){
                  String current_conn_name =((NameDatabaseConnection)conn).getName();
                  if(visibleDSConnection.contains(current_conn_name)||  StringUtils.isEmpty(current_conn_name)){
                  	visibleTDSet.add(tdName);
                  }
          	}
          } else if (td instanceof SAPTableData){
        	  String current_conn_name =  ((SAPTableData)td).getConnectionName();
              if( visibleDSConnection.contains(current_conn_name)||  StringUtils.isEmpty(current_conn_name) ){
            	  visibleTDSet.add(tdName);
              } 
          }  else if (td instanceof StoreProcedure){
          	Connection conn = ((StoreProcedure) td).getDatabaseConnection();
          	if(conn instanceof NameDatabaseConnection){
                  String current_conn_name =((NameDatabaseConnection)conn).getName();
                  if(visibleDSConnection.contains(current_conn_name)||  StringUtils.isEmpty(current_conn_name)){
                  	visibleTDSet.add(tdName);
                  }
          	}
          }  else {
          	visibleTDSet.add(tdName);
          }
      }
}
