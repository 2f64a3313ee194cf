package com.fr.base.fservice;

import com.fr.json.JSONArray;
import com.fr.json.JSONObject;

import javax.servlet.http.HttpServletRequest;

/**
 * 平台(决策系统)提供给报表的用户, 角色和消息服务. 由平台模块以"FServicePrivilege"注册实现.
 */
public interface FServicePrivilegeProvider {

    /**
     * 所有部门职务角色的名字, 给设计器用
     *
     * @return 角色名
     * @throws Exception 读取出错
     */
    String[] getAllCompanyRole4Desinger() throws Exception;

    /**
     * 请求的当前用户
     *
     * @param req 请求
     * @return 用户id
     */
    long getCurrentUserID(HttpServletRequest req);

    long[] getCompanyRolesByUserId(long userId);

    long[] getCustomRolesByUserId(long userId);

    long[] getUsersByCompanyRoleId(long roleId);

    long[] getUsersByCustomRoleId(long roleId);

    JSONObject getUserInfoById(long userId);

    JSONObject getCompanyRoleInfoById(long roleId);

    JSONObject getCustomRoleInfoById(long roleId);

    /**
     * 注册消息来源
     *
     * @param tc 消息来源
     */
    void addToastChecker(ToastChecker tc);

    /**
     * 开始为用户检查消息
     *
     * @param userId 用户
     */
    void startToastCheck(long userId);

    JSONArray getAllRoles();

    JSONArray getAllUsers(boolean withEmail);

    JSONArray getAllDepart();

    /**
     * 所有有邮箱的用户
     *
     * @return 用户
     */
    JSONArray getAllMailUsers();

    /**
     * 用户是否有待处理的流程任务
     *
     * @param userId 用户
     * @return 是否有
     */
    boolean hasProcessTask(long userId);
}
