/*
 * Serves the "pt_open" command, which renders the printer offset dialog for the session's client
 * address and template title, and offers the offset lookup that SetPrinterOffsetService uses.
 * Offsets come from PrinterOffsetAction rows, filtered by address, template name and a sign of
 * "ALL" for the global level or "SINGLE" for the template level. creatHtmlMap runs the global pass
 * and then the template pass, turns each into comma- and pipe-separated strings for the HTML
 * template, and adds a type code from getSmartReportPrinterOffset. A Type object is passed through
 * the lookups, and its IP and type values decide how the lists are built.
 */
package com.fr.web.core.service;

import com.fr.base.FRContext;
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
 * 设置打印偏移
 */
public class SetPrinteroffsetOpenAction implements ActionCMD {

    /**
     * op下的命令名
     */
    public String getCMD() {
        return "pt_open";
    }

    /**
     *  设置打印偏移 - 打开 页面
     */
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {// 初始化界面
        ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);

        // An unknown or expired session ID goes to the error handler, and no page is written.
        if (sessionIDInfor == null) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, "SessionID: \"" + sessionID + "\" time out.");
            return;
        }

        // The template reads the keys globeOffset, IPListAll, IPListSingle, singleOffset and type
        // from this map.
        WebUtils.writeOutTemplate("/com/fr/web/core/dialog/SetPrinterOffset.html", res, creatHtmlMap(sessionIDInfor.getRemoteAddress(),
                                                                                                  sessionIDInfor.getWebTitle()));
    }

    /**
     * 按情况从数据库中查出数据放进Map中
     * @param remote_IP 
     * @param cptName 
     * @return map
     */
    private Map creatHtmlMap(String remote_IP, String cptName) {
        String str;
        StringStruct stringStruct;
        Map map = new HashMap();

        Type type = new Type();

        // The global pass uses sign "ALL" with an empty template name, and getList may record an
        // IP in type.
        str = convert(getGlobeReportPrinterOffset(remote_IP, type));

        stringStruct = new StringStruct();
        dealWithListSend(stringStruct, type, remote_IP, str, "ALL", "");
        map.put("globeOffset", stringStruct.setList);
        map.put("IPListAll", stringStruct.IPList);

        // The IP and the struct are cleared so that the template pass does not start from the
        // global pass's values.
        type.setIP("");
        stringStruct.clear();

        str = convert(getReportPrinterOffset(remote_IP, cptName, type));

        dealWithListSend(stringStruct, type, remote_IP, str, "SINGLE", cptName);
        map.put("IPListSingle", stringStruct.IPList);
        map.put("singleOffset", stringStruct.setList);
        // The type code is computed by its own lookup, independent of the two passes above.
        map.put("type", getType(remote_IP, cptName));
        return map;
    }

    /**
     * 从数据库中取出全局偏移设置
     * @param remote_IP IP地址
     * @param type 记录是否有数据
     * @return offset　从数据库中取出的数据数组，长度为2
     */
    private static float[] getGlobeReportPrinterOffset(String remote_IP, Type type) {
        return getReportPrinterOffset(remote_IP, "", "ALL", type);
    }

    /**
     * 从数据库中取出报表级偏移设置
     * @param remote_IP IP地址
     * @param cptName　模板名称
     * @param type 记录是否有数据
     * @return offset　从数据库中取出的数据数组，长度为2
     */
    private static float[] getReportPrinterOffset(String remote_IP, String cptName, Type type) {
        return getReportPrinterOffset(remote_IP, cptName, "SINGLE", type);
    }

    /**
     * 从数据库中取出报表级或全局级偏移设置
     * @param remote_IP IP地址
     * @param cptName　模板名称
     * @param sign 区分是否是报表级别
     * @param type 记录是否有数据
     * @return offset　从数据库中取出的数据数组，长度为2
     */
    private static float[] getReportPrinterOffset(String remote_IP, String cptName, String sign, Type type) {
        // With no matching rows the result stays {0, 0}. With several rows, each one overwrites
        // the pair, so the last row wins.
        float[] offset = new float[]{0, 0};
        PrinterOffsetAction printerOffsetAction = new PrinterOffsetAction();
        List toVar = printerOffsetAction.getList(remote_IP, cptName, sign, type);

        for (Iterator iter = toVar.iterator(); iter.hasNext();) {
            printerOffsetAction = (PrinterOffsetAction) iter.next();
            // Offsets are stored as strings, and parseFloat throws on a value that cannot be
            // parsed.
            offset[0] = Float.parseFloat(printerOffsetAction.getOffset_X());
            offset[1] = Float.parseFloat(printerOffsetAction.getOffset_Y());
        }

        return offset;
    }

    /**
     * 把偏移数组转成以逗号分隔的字符串
     * 
     * @param offset
     * @return StringArray.toString();
     */
    private String convert(float[] offset) {
        StringBuffer StringArray = new StringBuffer();

        // For example, {1.5f, 0.0f} becomes "1.5,0.0", with no comma after the last value.
        for (int i = 0; i < offset.length; i++) {
            StringArray.append(String.valueOf(offset[i]));
            if (i != offset.length - 1) {
                StringArray.append(",");
            }
        }

        return StringArray.toString();
    }

    /**
     * 填写发送到页面的偏移列表
     * 
     * @param stringStruct
     * @param type
     * @param remote_IP
     * @param str
     * @param sign
     * @param cptName
     */
    private void dealWithListSend(StringStruct stringStruct, Type type, String remote_IP, String str,
                                         String sign, String cptName) {
        // When type.equalsTo(remote_IP) holds, both strings are prefixed with localOffset and the
        // looked-up pair.
        if (type.equalsTo(remote_IP)) {
            stringStruct.IPList = "localOffset," + str + getIPList(remote_IP, sign, cptName);
            stringStruct.setList = "localOffset," + str;
        } else {
            // Otherwise the list starts with a zero newOffset entry, followed by the entries from
            // getIPList.
            stringStruct.IPList = "newOffset,0.0,0.0" + getIPList(remote_IP, sign, cptName);

            if (type.equalsTo("")) {
                stringStruct.setList = "newOffset,0.0,0.0";
            } else {
                // For example, if type holds IP X and str is "1.5,0.0", setList becomes
                // "X,1.5,0.0".
                stringStruct.setList = type.getIP() + ',' + str;
            }
        }

    }

    /**
     * 取得模板对应的各IP偏移，以"|"分隔
     * 
     * @param remote_IP
     * @param sign
     * @param cptName
     * @return toVar.toString();
     */
    private String getIPList(String remote_IP, String sign, String cptName) {

        PrinterOffsetAction printerOffsetAction = new PrinterOffsetAction();
        List iList = printerOffsetAction.listDistinctIP(remote_IP, sign);
        StringBuffer toVar = new StringBuffer();
        Iterator iter = iList.iterator();

        int i = 0;

        while (iter.hasNext()) {
            i++;
            printerOffsetAction = (PrinterOffsetAction) iter.next();
            // Only rows whose template name equals cptName are kept. For the global pass cptName
            // is "", so only rows with an empty name match.
            if (printerOffsetAction.getCptName().equals(cptName)) {
                // A pipe is added before the first entry, so the result joins onto the "…,x,y"
                // prefix built in dealWithListSend.
                if (toVar.length() == 0) {
                    toVar.append("|");
                }

                toVar.append(printerOffsetAction.getIP() + "," + printerOffsetAction.getOffset_X() + ","
                             + printerOffsetAction.getOffset_Y() + "|");
            }
        }

        // The trailing pipe is dropped. For example, two matching rows give "|A,1,2|B,3,4", and
        // none give "".
        return toVar.toString().equals("") ? "" : toVar.toString().substring(0, toVar.length() - 1);

    }

    /**
     * 取得偏移类型
     * 
     * @param remote_IP
     * @param cptName
     * @return type.getType();
     */
    private String getType(String remote_IP, String cptName) {
        // Code "0" means no usable offset, "1" means the global offset was taken, and "2" means a
        // template-level offset was taken.
        Type type = new Type("0");
        float[] offset = getSmartReportPrinterOffset(remote_IP, cptName, type);
        
        // A lookup that succeeds but returns 0,0 is still reported as "0".
        if (offset[0] == 0 && offset[1] == 0) {
            type.setType("0");
        }

        return type.getType();
    }

    /**
     * 有报表级偏移时取报表级，否则取全局偏移
     * @param remote_IP
     * @param cptName
     * @param type
     * @return offset;
     */
    public static float[] getSmartReportPrinterOffset(String remote_IP, String cptName, Type type) {
        float[] offset;
        try {
            // The global offset is read first and becomes the result unless a template-level row
            // exists.
            offset = getGlobeReportPrinterOffset(remote_IP, type);
            type.setType("1");
            PrinterOffsetAction printerOffsetAction = new PrinterOffsetAction();
            // The existence check uses its own new Type, so it does not change the caller's type.
            if (!printerOffsetAction.getList(remote_IP, cptName, "SINGLE", new Type()).isEmpty()) {
                type.setIP("");
                offset = getReportPrinterOffset(remote_IP, cptName, type);
                type.setType("2");
            }
        } catch (final Throwable err) {
            // Only RuntimeException is logged. Any other Throwable is swallowed, and in both cases
            // the result is {0, 0} with type "0".
            if (err instanceof RuntimeException) {
                FRContext.getLogger().error(err.getMessage(), err);
            }
            type.setType("0");
            offset = new float[2];
        }
        
        return offset;
    }
}
