/*
 * Handles the "pt_submit" web command, which stores an x/y printer offset for the client address
 * recorded in the report session. actionCMD reads the type, offset and copy_IP parameters, and
 * saveToHsqldb picks a path by type. Each write path looks up an existing PrinterOffsetAction
 * record to reuse its id. saveReportPrinterOffset then either writes the offset record itself
 * (copy_IP "newOffset" or "localOffset") or stores a link record that ties this address to the
 * looked-up offset id. The boolean results stop at saveToHsqldb and are not written to the
 * response.
 */
package com.fr.web.core.service;

import com.fr.print.OffsetIPRelativeAction;
import com.fr.print.PrinterOffsetAction;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.utils.WebUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 设置打印偏移动作
 *
 */
public class SetPrinteroffsetSubmitAction implements ActionCMD {
    
    public SetPrinteroffsetSubmitAction() {
    }

    public String getCMD() {
        return "pt_submit";
    }
    
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        // The type is parsed before the session is checked, so a non-numeric value throws out of
        // actionCMD before anything is stored.
        int type = Integer.parseInt(WebUtils.getHTTPRequestParameter(req, "type"));
        
        ReportSessionIDInfor sessionIDInfor = getReportSessionIDInfor(req, res, sessionID);
        // A null session means the error handler has already reported the timeout, so nothing is
        // saved.
        if (sessionIDInfor == null) return;
        String remote_IP = sessionIDInfor.getRemoteAddress();
        // Offsets are keyed by client address, so without one there is nothing to store under.
        if(remote_IP==null||remote_IP.equals("")) return;
        
        // Index 0 holds offset_x and index 1 holds offset_y; a value that is not a float makes
        // parseFloat throw.
        float[] offset = {0f, 0f};
        offset[0] = Float.parseFloat(WebUtils.getHTTPRequestParameter(req, "offset_x"));
        offset[1] = Float.parseFloat(WebUtils.getHTTPRequestParameter(req, "offset_y"));
        // copy_IP must be present, since the save path calls copy_IP.equals on it.
        String copy_IP = WebUtils.getHTTPRequestParameter(req, "copy_IP");

        saveToHsqldb(type, remote_IP, offset, sessionIDInfor.getWebTitle(), copy_IP);
    }
    
    private ReportSessionIDInfor getReportSessionIDInfor(HttpServletRequest req, HttpServletResponse res, String sessionID) {
        ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);

        if ((sessionIDInfor) == null) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, "SessionID: \"" + sessionID + "\" time out.");
            return null;
        }
        
        return sessionIDInfor;
    }

    /**
     * 根据各种选项，以及偏移值，重设打印偏移值
     *
     * @param type  0-设置默认偏移值, 1-设置全局偏移值, 2-设置本机报表偏移值
     * @param remote_IP IP地址
     * @param offset    偏移值
     * @param cptName   模板名
     * @return  是否设置成功
     */
    private boolean saveToHsqldb(int type, String remote_IP, float[] offset, String cptName, String copy_IP) {
        boolean success = false;
        switch (type) {
            case 0:
                // Type 0 ignores the sent offsets and writes new float[2], that is {0, 0}, with
                // copy_IP forced to "localOffset" so the record belongs to the caller's own
                // address.
                success = setReportPrinterOffset(remote_IP, new float[2], cptName, "localOffset");
                break;
            case 1:
                // Type 1 first drops this address's SINGLE setting for the current template, then
                // writes an ALL record.
                removeReportPrinterOffset(remote_IP, cptName);
                success = setGlobeReportPrinterOffset(remote_IP, offset, copy_IP);
                break;
            case 2:
                success = setReportPrinterOffset(remote_IP, offset, cptName, copy_IP);
                break;
            default:
                // Unknown types store nothing and report false.
                success = false;
                break;
        }

        return success;
    }

    /**
     * 设置IP的统一打印偏移
     *
     * @param remote_IP 机器名
     * @param offset    偏移值
     * @return   是否设置成功
     */
    private boolean setGlobeReportPrinterOffset(String remote_IP, float[] offset, String copy_IP) {
        // ALL records use an empty template name, so one record covers the whole address.
        return setReportPrinterOffset(remote_IP, offset, "", "ALL", copy_IP);
    }


    /**
     * 设置个性化打印偏移值
     *
     * @param remote_IP 机器名
     * @param offset    偏移值
     * @param cptname   模板名
     * @return   是否设置成功
     */
    private boolean setReportPrinterOffset(String remote_IP, float[] offset, String cptname, String copy_IP) {
        return setReportPrinterOffset(remote_IP, offset, cptname, "SINGLE", copy_IP);
    }

    /**
     * 重设打印偏移值
     *
     * @param remote_IP 机器名
     * @param offset    偏移值
     * @param cptName   模板名
     * @param sign      ALL-统一打印偏移值 SINGLE
     * @return  是否设置成功
     */
    private boolean setReportPrinterOffset(String remote_IP, float[] offset, String cptName, String sign, String copy_IP) {
        boolean success = false;
        String temp_IP = copy_IP;
        // For "newOffset" or "localOffset" the existing record is looked up under the caller's own
        // address; any other copy_IP value is used as the address whose record is looked up.
        if (copy_IP.equals("newOffset") || copy_IP.equals("localOffset")) temp_IP = remote_IP;
        
        PrinterOffsetAction printerOffsetAction = new PrinterOffsetAction();
        List list = printerOffsetAction.getList(temp_IP, cptName, sign, new Type());

        //取已有的偏移设置
        for (Iterator iter = list.iterator(); iter.hasNext();) {
            // Only the first match is used; with an empty list the fresh instance from above stays
            // in place and its id is passed on.
            printerOffsetAction = (PrinterOffsetAction) iter.next();
            break;
        }

        //保存
        success = saveReportPrinterOffset(printerOffsetAction.getId(), remote_IP, copy_IP, offset, cptName, sign);

        return success;
    }

    /**
     * 移除打印偏移值
     *
     * @param remote_IP IP地址
     * @param cptName   模板名
     */
    private void removeReportPrinterOffset(String remote_IP, String cptName) {
        // Mode '0' goes to removeSetting with IP, CPTNAME and I_SIGN "SINGLE".
        removeReportPrinterOffset(remote_IP, cptName, "SINGLE", '0');
    }

    /**
     * 移除打印偏移
     *
     * @param remote_IP IP地址
     * @param cptName   模板名
     * @param sign      单个，还是全局
     * @param type      0-删除自身设置   1 删除   2 删除关联设置
     */
    private void removeReportPrinterOffset(String remote_IP, String cptName, String sign, char type) {
        PrinterOffsetAction printerOffsetAction = new PrinterOffsetAction();
        Map map = new HashMap();
        // When cptName is null only the IP key is put, so the filter carries the address alone.
        map.put("IP", remote_IP);
        if (cptName != null) {
            map.put("CPTNAME", cptName);
            map.put("I_SIGN", sign);
        }
        // A mode other than '0', '1' or '2' leaves the stored data as it is.
        switch (type) {
            case '0':
                printerOffsetAction.removeSetting(map);
                break;
            case '1':
                printerOffsetAction.deleteByMap(map);
                break;
            case '2':
                printerOffsetAction.removeLinkSetting(map);
                break;
        }
    }

    /**
     * 保存打印偏移
     *
     * @param id        偏移ID
     * @param remote_IP 机器名
     * @param offset    偏移
     * @param cptName   模板名
     * @param sign  ALL-统一打印偏移值 SINGLE
     * @return  是否设置成功
     */
    private boolean saveReportPrinterOffset(long id, String remote_IP, String copy_IP, float[] offset, String cptName, String sign) {
        // The record always carries the caller's own address, even when the id was found under
        // copy_IP.
        PrinterOffsetAction printerOffsetAction = new PrinterOffsetAction(id, remote_IP, offset, cptName, sign);
        
        if (copy_IP.equals("newOffset") || copy_IP.equals("localOffset")) {
            // Own-offset path: link settings for this address, template and sign are removed
            // first, then the offset record is written.
            removeReportPrinterOffset(remote_IP, cptName, sign, '2');
            // For "newOffset" the looked-up id is replaced by -1L before saving.
            if (copy_IP.equals("newOffset")) printerOffsetAction.setId(-1L);
            return printerOffsetAction.insertOrUpdate(printerOffsetAction);
        }
        
        // Copy path: this address's own matching records are deleted by map before the link is
        // written.
        removeReportPrinterOffset(remote_IP, cptName, sign, '1');

        OffsetIPRelativeAction offsetIPRelativeAction = new OffsetIPRelativeAction();

        // Only the first existing link for the offset id and address is used; if there is none,
        // the fresh instance's id goes into the new link.
        List iList = offsetIPRelativeAction.getRelativeList(id, remote_IP);

        for (Iterator iter = iList.iterator(); iter.hasNext();) {
            offsetIPRelativeAction = (OffsetIPRelativeAction) iter.next();
            break;
        }
        
        // The link record pairs the copied offset's id with remote_IP and is passed to
        // insertOrUpdate.
        return printerOffsetAction.insertOrUpdate(new OffsetIPRelativeAction(offsetIPRelativeAction.getId(), id, remote_IP));
    }
}
