/*
 * Sets the root manager's name and password, guarded by a one-time verify number. The first save
 * may omit the number while no system password has been set, but every later save must echo the
 * number returned by the previous success. Both outcomes replace the stored number with a fresh
 * random value, so any given number is accepted at most once.
 */
package com.fr.fs.web.service;

import com.fr.base.FRContext;
import com.fr.general.Decrypt;
import com.fr.json.JSONObject;
import com.fr.privilege.PrivilegeManager;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.security.SecureRandom;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 设置系统管理员对应的密码的类
 */
public class FSLoadSetSystemManagerPW extends ActionNoSessionCMD {
    
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * The number that the next request must send as verifyNumber; it is null until the first
     * request is handled.
     */
    private String vertifyNumber;
    
    /**
     * 命令
     */
    public String getCMD() {
        return "setsystem_manager_pw";
    }

    /**
     * 执行
     * @param req HttpServletRequest请求
     * @param res HttpServletResponse相应
     * @throws Exception IO异常
     */
    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res)
            throws Exception {
        PrintWriter writer = WebUtils.createPrintWriter(res);
        //是否已经填过
        boolean hasSet = PrivilegeManager.getInstance().hasSetFSSystemPW();
        String vertifyNumber = WebUtils.getHTTPRequestParameter(req, "verifyNumber");
        // Fails when a password already exists and no number is sent, or when the number sent
        // differs from the stored one. A request with no number, made before any password is set,
        // goes to the save branch.
        if ((vertifyNumber == null && hasSet) 
                || (vertifyNumber != null && !vertifyNumber.equals(this.vertifyNumber))){
            this.vertifyNumber = String.valueOf(RANDOM.nextDouble());
            writer.write(new JSONObject().put("state", "failed").toString());
        } else {
            String userName = WebUtils.getHTTPRequestParameter(req, "userName");
            if (StringUtils.isNotEmpty(userName)) {
                userName = Decrypt.decrypt(userName, "boys");
            }
            String pw = WebUtils.getHTTPRequestParameter(req, "pw");
            if (StringUtils.isNotEmpty(pw)) {
                pw = Decrypt.decrypt(pw, "grils");
            }
            PrivilegeManager.getInstance().setRootManagerName(userName);
            PrivilegeManager.getInstance().setRootManagerPassword(pw);
            PrivilegeManager.getInstance().setHasFSSystemPW(true);
            FRContext.getCurrentEnv().writeResource(PrivilegeManager.getInstance());
            this.vertifyNumber = String.valueOf(RANDOM.nextDouble());
            writer.write(new JSONObject().put("state", "success").put("verifyNumber", this.vertifyNumber).toString());
        }
        
        writer.flush();
        writer.close();
    }

}
