/*
 * Formula function getUser returns the users UserControl lists for a department and a post, both
 * found by name.
 */
package com.fr.process.pdl.user;

import com.fr.base.FRContext;
import com.fr.fs.base.entity.Department;
import com.fr.fs.base.entity.Post;
import com.fr.fs.control.DepartmentControl;
import com.fr.fs.control.PostControl;
import com.fr.fs.control.UserControl;
import com.fr.fs.web.FSConstants;

public class GETUSERBYPD extends ProcessFunction {
    private static String NAME = "getUser";

    @Override
    public String getName() {
        return NAME;
    }

    /**
     * 获取部门与岗位下的用户
     * @param values 部门名称与岗位名称
     * @return 同时属于该部门和该岗位的用户，出错时为空
     */
    @Override
    public Object run(Object[] values) {
        // The first argument names the department, and an optional second argument names the post.
        if (values.length < 1 || values.length > 2) {
            return null;
        }

        try {
            // The department is matched by name only under parent ID -1.
            Department department = DepartmentControl.getInstance().getDepartmentByNameAndPid(values[0].toString(), -1L);
            // With one argument, the post falls back to FSConstants.COMPANYROLE.POST_ALL_NAME.
            Post post = PostControl.getInstance().getPostByName(values.length < 2 ? FSConstants.COMPANYROLE.POST_ALL_NAME : values[1].toString());
            // Any exception from these lookups is logged, and the function then yields null.
            return UserControl.getInstance().getDepartPostUsers(department.getId(), post.getId());
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
        return null;
    }

}
