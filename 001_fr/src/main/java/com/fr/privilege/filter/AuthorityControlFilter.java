/*
 * Checks template requests against per-role allocations and stores those allocations as XML.
 * filter resolves the session login, lets root users and requests naming no template pass, then
 * tries each of the user's roles against the role-to-AuthorityAllocation map. The map is changed
 * through package-private methods that AuthorityRoleDAOManager calls and is filled by readXML.
 * writeXML writes it back in the same insertion order.
 */
package com.fr.privilege.filter;

import com.fr.data.DataUtils;
import com.fr.general.ComparatorUtils;
import com.fr.privilege.Authentication;
import com.fr.privilege.Authority;
import com.fr.privilege.allocation.Allocation;
import com.fr.privilege.allocation.AuthorityAllocation;
import com.fr.privilege.authentication.AuthenticationFactory;
import com.fr.privilege.base.PrivilegeFilter;
import com.fr.privilege.base.PrivilegeVote;
import com.fr.privilege.filter.core.PrivilegeVoteImpls;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

/**
 * 按角色控制模板访问的权限过滤器: 每个角色分到可查看、填报、设计的模板,
 * 登录用户的任一角色有该模板相应的权限即可访问.
 */
public class AuthorityControlFilter implements PrivilegeFilter {

    /**
     * 角色名 -> AuthorityAllocation
     */
    private Map allocationMap = new LinkedHashMap();

    /**
     * Nothing to prepare here; allocations arrive through readXML or the manager methods.
     */
    public void init4Server() {
    }

    public PrivilegeVote filter(HttpServletRequest req) {
        Authentication authentication = AuthenticationFactory.exAuth4CommonAccess(req);
        // A missing or unauthenticated login gets the authentication error, distinct from the role
        // error returned when a logged-in user lacks the permission; root passes before any path
        // is checked.
        if (authentication == null || !authentication.isAuthenticated()) {
            return PrivilegeVoteImpls.MP_AUTH_ERROR;
        }
        if (authentication.isRoot()) {
            return PrivilegeVoteImpls.SUCCESS;
        }
        // "reportlet" is read first, so a request carrying both parameters is checked against the
        // reportlet path only.
        String reportlet = DataUtils.getHTTPRequestParameter(req, "reportlet");
        if (reportlet == null) {
            reportlet = DataUtils.getHTTPRequestParameter(req, "formlet");
        }
        if (reportlet == null) {
            return PrivilegeVoteImpls.SUCCESS;
        }
        // Uses the same perfectStart normalization as Allow, so the check and the assignment table
        // look up the allocation with the same key form.
        String path = StringUtils.perfectStart(reportlet, "/");
        String op = DataUtils.getHTTPRequestParameter(req, "op");
        Authority[] authorities = authentication.getAuthorities();
        // The first role whose allocation allows the request ends the loop; roles with no entry in
        // the map are skipped, and a null authorities array falls straight through to the role
        // error.
        for (int i = 0; authorities != null && i < authorities.length; i++) {
            AuthorityAllocation aa = getAuthorityAllocation(authorities[i].getName());
            if (aa != null && allows(aa.getAllocation(), op, path)) {
                return PrivilegeVoteImpls.SUCCESS;
            }
        }
        return PrivilegeVoteImpls.MP_ROLE_ERROR;
    }

    /**
     * 填报(op=write)看填报权限, 其他看查看权限
     */
    private static boolean allows(Allocation allocation, String op, String path) {
        // Only op exactly equal to "write" selects write permission; a missing op or any other
        // value is checked against view.
        if (ComparatorUtils.equals("write", op)) {
            return allocation.canWrite(path);
        }
        return allocation.canView(path);
    }

    public Iterator authorityAllocationIterator() {
        return allocationMap.entrySet().iterator();
    }

    AuthorityAllocation getAuthorityAllocation(String roleName) {
        return (AuthorityAllocation) allocationMap.get(roleName);
    }

    /**
     * Replaces any entry with the same role name; a LinkedHashMap keeps a re-put key in its
     * original position, so the written XML order is unchanged.
     */
    void putAuthorityAllocation(AuthorityAllocation aa) {
        allocationMap.put(aa.getAuthority().getName(), aa);
    }

    AuthorityAllocation removeAuthorityAllocation(String roleName) {
        return (AuthorityAllocation) allocationMap.remove(roleName);
    }

    void clearAuthorityAllocation() {
        allocationMap.clear();
    }

    /**
     * 兼容旧版本: 认证提供者列出的角色都要有一份权限分配, 没有的补上空的.
     */
    public void joinAuthorityAllocationWithPrivilege(Set roleNames) {
        // Each element is cast to String; existing allocations are left untouched, and missing
        // roles are appended with an empty Allocation at the end of the order.
        Iterator it = roleNames.iterator();
        while (it.hasNext()) {
            String roleName = (String) it.next();
            if (!allocationMap.containsKey(roleName)) {
                putAuthorityAllocation(new AuthorityAllocation(new Authority(roleName), new Allocation()));
            }
        }
    }

    public int getID() {
        return 1;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // The element's attribute pass clears the map first, so reading replaces earlier
            // content rather than merging; a role name repeated later in the XML overwrites the
            // earlier entry.
            allocationMap.clear();
        } else if (reader.isChildNode() && ComparatorUtils.equals("AuthorityAllocation", reader.getTagName())) {
            // An AuthorityAllocation element without an authority attribute is skipped.
            String roleName = reader.getAttrAsString("authority", null);
            if (roleName != null) {
                Allocation allocation = new Allocation();
                reader.readXMLObject(allocation);
                putAuthorityAllocation(new AuthorityAllocation(new Authority(roleName), allocation));
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // Writes one AuthorityAllocation element per role with the allocation's XML nested inside,
        // which is the shape readXML reads back.
        Iterator it = allocationMap.values().iterator();
        while (it.hasNext()) {
            AuthorityAllocation aa = (AuthorityAllocation) it.next();
            writer.startTAG("AuthorityAllocation").attr("authority", aa.getAuthority().getName());
            aa.getAllocation().writeXML(writer);
            writer.end();
        }
    }

    public Object clone() throws CloneNotSupportedException {
        AuthorityControlFilter cloned = (AuthorityControlFilter) super.clone();
        // The new map keeps the clone's role set independent, but both maps hold the same
        // AuthorityAllocation objects, so editing one in place shows in both.
        cloned.allocationMap = new LinkedHashMap(allocationMap);
        return cloned;
    }
}
