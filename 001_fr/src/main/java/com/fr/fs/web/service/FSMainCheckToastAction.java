/*
 * Returns the current user's toast messages as JSON for check_toast; actionCMD answers at once
 * with ToastManager.getResult. longReq is a long-poll form that registers this action in
 * ToastManager.toastThreadMap and compares the current toasted count with the last count recorded
 * for the user. When nothing has changed it waits on this object for up to ten minutes, then
 * writes the fresh result and records the new count.
 */
package com.fr.fs.web.service;

import com.fr.fs.base.ToastManager;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 返回当前用户的toast消息。
 */
public class FSMainCheckToastAction extends ActionNoSessionCMD {

    public static final String CHECK_TOAST_CMD = "check_toast";

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        long userid = ServiceUtils.getCurrentUserID(req);

        PrintWriter pw = WebUtils.createPrintWriter(res);

        JSONObject jo = ToastManager.getResult(userid);

        jo.write(pw);

        pw.flush();
        pw.close();
    }


    /**
     * 长轮询：没有新消息时阻塞等待后再返回toast消息
     * @param req 请求
     * @param res 相应
     * @throws Exception 异常
     */
    private void longReq(HttpServletRequest req, HttpServletResponse res) throws Exception {
        long userid = ServiceUtils.getCurrentUserID(req);

        PrintWriter pw = WebUtils.createPrintWriter(res);

        //多个页面打开后，后边打开的把前一个toast掉。
        ToastManager.toastThreadMap.put(userid, this);

        Integer toastedCnt = ToastManager.toastedMsgCountMap.get(userid);
        int cnt = toastedCnt == null ? 0 : toastedCnt.intValue();

        JSONObject jo = ToastManager.getResult(userid);
        int curCnt = jo.getJSONArray("toasted").length();

        // Waits only when there are no fresh messages and the toasted count equals the recorded
        // one, for example recorded 3 and current 3. With recorded 3 and current 4 it answers at
        // once and records 4.
        if((jo.getJSONArray("fresh").length() == 0)//没有新消息
                && (curCnt == cnt)//激活的也相同
                ) {
            synchronized(this) {
                // wait releases this object's monitor and returns after the timeout or after a
                // notify on this object; in either case the result is read again afterwards.
                this.wait(10 * 60 * 1000);//阻塞10分钟。
            }

            jo = ToastManager.getResult(userid);
            //记录下登记通过的数目
            ToastManager.toastedMsgCountMap.put(userid, jo.getJSONArray("toasted").length());
            jo.write(pw);

            pw.flush();
            pw.close();
            ToastManager.toastThreadMap.remove(userid);
        } else {
            ToastManager.toastedMsgCountMap.put(userid, curCnt);
            jo.write(pw);

            pw.flush();
            pw.close();
            ToastManager.toastThreadMap.remove(userid);
        }
    }

    /**
     * 命令
     */
    public String getCMD() {
        return "check_toast";
    }

}
