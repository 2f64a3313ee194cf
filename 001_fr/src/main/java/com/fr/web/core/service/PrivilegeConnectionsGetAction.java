/*
 * Handles the "connections_get" command, which needs no session. It writes an HTML table listing
 * every configured data connection, each with a checkbox. The checkbox carries one attribute per
 * authority from the current authentication provider whose allocation grants that connection, so
 * the page can show which roles already have it.
 */
package com.fr.web.core.service;

import com.fr.file.DatasourceManager;
import com.fr.privilege.Authority;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.allocation.Allocation;
import com.fr.privilege.allocation.Allow;
import com.fr.privilege.providers.AuthenticationProvider;
import com.fr.stable.html.Tag;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.HashSet;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

//填充右交互方框元素，权限系统权限分配
public class PrivilegeConnectionsGetAction extends ActionNoSessionCMD{
	
	/**
	 * Pixel widths for the connection-name column and the checkbox column, shared by header and
	 * body cells so they line up.
	 */
	private static final int WIDTH_FIRST_COLUMN = 140;
	private static final int WIDTH_OTHER_COLUMN = 60;
	
	public PrivilegeConnectionsGetAction(){
		
	}

	public void actionCMD(HttpServletRequest req, HttpServletResponse res)throws Exception {
		Tag table= new Tag("table").attr("id", "example-advanced");
		Tag tHeader = new Tag("thead").css("display", "block");
		Tag tr4header = new Tag("tr");
		Tag th1 = new Tag("th").sub("数据连接").css("width", WIDTH_FIRST_COLUMN + "px");
		Tag th2 = new Tag("th").sub("全部").css("width", WIDTH_OTHER_COLUMN + "px");
		
		
		table.sub(tHeader.sub(tr4header.sub(th1).sub(th2)));
		// The tbody is a fixed-height block that scrolls, which lets the header stay in view while
		// many connections are listed.
		Tag tbody = new Tag("tbody").css("height", "200px").css("overflow", "auto").css("display", "block");
		table.sub(tbody);
		
		DatasourceManager dm = DatasourceManager.getInstance();
		Iterator it = dm.getConnectionNameIterator();
  		int index = 0;
  		while(it.hasNext()){
  			// Row ids start at 1 and follow the connection iterator's order.
  			index++;
  			Tag tr = new Tag("tr").attr("data-tt-id", index + "");
  			tbody.sub(tr);
  			String name = (String)it.next();
  			tr.sub(new Tag("td").css("width", WIDTH_FIRST_COLUMN + "px").sub(new Tag("span").cls("file").sub(name)));
  			
  			Tag input = new Tag("input").attr("type", "checkbox")
									  .attr("connection", name);
  			addAuthorityAttributes(input, name);
  			tr.sub(new Tag("td").css("width", WIDTH_OTHER_COLUMN + "px").sub(input));
  		}
  		
        PrintWriter writer = WebUtils.createPrintWriter(res);
  		writer.println(table.toString());
  		writer.flush();
  		writer.close();
  		
	}
	
	/**
	 * For each authority the provider lists, a data-tt-connection-<authority name> attribute set
	 * to "true" is added when that authority's data-source privilege set contains the connection.
	 * Nothing is added otherwise.
	 */
	private void addAuthorityAttributes(Tag input, String connectionName) throws Exception{
		PrivilegeManager pm = PrivilegeManager.getInstance();
		AuthenticationProvider provider = pm.getAuthenticationProvider();
		Authority[] authoritys = provider.listAuthorities();
		for(int i = 0; i < authoritys.length; i++){
			Authority authority = authoritys[i];
			Allocation allocation = Allow.getAllocation(authority.getName());
			HashSet set = allocation.getDSPrivilege();
			if(set.contains(connectionName)){
				input.attr("data-tt-connection-" + authority.getName(), "true");
			}
		}
	}

	public String getCMD() {
		return "connections_get";
	}

}
