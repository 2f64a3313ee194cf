package com.fr.base.fservice;

import com.fr.json.JSONArray;

/**
 * 平台上给用户弹出的消息(toast)的来源: 某几类消息的查询, 标记和删除.
 */
public interface ToastChecker {

    /**
     * 负责的消息类型
     *
     * @return 类型
     */
    String[] getTypes();

    /**
     * 把用户的新消息加到ja里
     *
     * @param ja     结果
     * @param userid 用户
     */
    void getFreshResult(JSONArray ja, long userid);

    /**
     * 把用户已弹出过的消息加到ja里
     *
     * @param ja     结果
     * @param userid 用户
     */
    void getToastedResult(JSONArray ja, long userid);

    /**
     * 删除一条消息
     *
     * @param type 类型
     * @param id   消息id
     */
    void deleteToast(String type, long id);

    /**
     * 把一条消息标记为已弹出
     *
     * @param type 类型
     * @param id   消息id
     */
    void makeToasted(String type, long id);

    /**
     * 用户是否有要弹出的新消息
     *
     * @param userid 用户
     * @return 是否有
     */
    boolean needCheck(long userid);

    /**
     * 把用户的所有消息标记为已弹出
     *
     * @param userid 用户
     */
    void makeAllToasted(long userid);

    /**
     * 删除用户的所有消息
     *
     * @param userid 用户
     */
    void deleteAll(long userid);
}
