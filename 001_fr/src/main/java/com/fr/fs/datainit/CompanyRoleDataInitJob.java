/*
 * Seeds the default department, the default post and the company role that joins them, all in one
 * transaction on the given session. Each of the three is looked up first and created only when
 * missing, so repeated runs keep a single set of defaults. On any failure the transaction is
 * rolled back and the original exception is rethrown. closeTransaction runs in every case.
 */
package com.fr.fs.datainit;

import com.fr.base.FRContext;
import com.fr.data.dao.DAOSession;
import com.fr.data.dao.DataInitJob;
import com.fr.fs.base.entity.CompanyRole;
import com.fr.fs.base.entity.Department;
import com.fr.fs.base.entity.Post;
import com.fr.fs.web.FSConstants;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 默认用户组、部门、岗位 表的默认值赋值类.
 *
 */
public class CompanyRoleDataInitJob implements DataInitJob {

    private static CompanyRoleDataInitJob SC = new CompanyRoleDataInitJob();

    private CompanyRoleDataInitJob() {
    }

    public static CompanyRoleDataInitJob getInstance() {
        return SC;
    }

    public String errorInfo() {
        return "Default CompanyRole data inited failed!";
    }

    public void initData(DAOSession session, boolean newTable) throws Exception {
        try {
            session.beginTransaction();

            List departmentList = session.listByFieldValue(Department.class, "name", FSConstants.COMPANYROLE.DEPARTMENT_ALL_NAME);
            List postList = session.listByFieldValue(Post.class, "postname", FSConstants.COMPANYROLE.POST_ALL_NAME);

            // When several rows share the default name, the first one returned is used, both here
            // and for the post below.
            Department d = null;
            if (departmentList.size() <= 0) {
                d = new Department(FSConstants.COMPANYROLE.DEPARTMENT_ALL_NAME, "", -2);
                session.save(d);
            } else {
                d = (Department) departmentList.get(0);
            }

            Post p = null;
            if (postList.size() <= 0) {
                p = new Post(FSConstants.COMPANYROLE.POST_ALL_NAME, "");
                session.save(p);
            } else {
                p = (Post) postList.get(0);
            }

            // The role is matched on departmentId and postId together. A role that has the
            // department but a different post does not match, so a new role is created.
            Map<String, Long> valueMap = new HashMap<String, Long>();
            valueMap.put("departmentId", d.getId());
            valueMap.put("postId", p.getId());
            List companyRoleList = session.listByFieldValues(CompanyRole.class, valueMap);

            if (companyRoleList.size() <= 0) {
                CompanyRole companyRole = new CompanyRole(p.getId(), d.getId(), "");
                session.save(companyRole);
            }

            session.commit();
        } catch (Exception e) {
            // A failed rollback is only logged, so the caller still gets the exception that
            // started the rollback.
            try {
                session.rollback();
            } catch (Exception e1) {
                FRContext.getLogger().error("RollBack Failed : " + e1.getMessage(), e1);
            }
            throw e;
        } finally {
            session.closeTransaction();
        }
    }
}
