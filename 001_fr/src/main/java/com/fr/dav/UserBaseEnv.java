package com.fr.dav;

/**
 * 远程设计的用户环境, 由环境定时检查连接超时的用户.
 */
public interface UserBaseEnv {

    /**
     * 注销连接超时的用户并释放他们锁定的文件
     */
    public void checkUserConnectedTimeOut();
}
