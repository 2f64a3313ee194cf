/*
 * Runs the verify step of an Excel-import submit process for the es_verify command and answers
 * with JSON. actionCMD looks up the SubmitProcess by the processid parameter and claims it by
 * moving it from imported to processing. It only verifies when some template sheet has write
 * attributes. verifyReportSheet runs every sheet's verifiers, verifyEachVerifier paints the cells
 * of failing value verifiers red and collects their messages into per-sheet maps, and verifyReport
 * exports an annotated .xls when cells were marked and then sets the final process state. The
 * process object is shared between requests, so the claim and the export are done while holding
 * its lock.
 */
package com.fr.web.core.service;

import com.fr.base.FRContext;
import com.fr.base.background.ColorBackground;
import com.fr.data.Verifier;
import com.fr.file.CacheManager;
import com.fr.general.Inter;
import com.fr.io.exporter.ExcelExporter;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.main.workbook.WriteWorkBook;
import com.fr.report.cell.CellElement;
import com.fr.report.report.WriteECReport;
import com.fr.report.worksheet.CalculatableResWorkSheet;
import com.fr.report.worksheet.WorkSheet;
import com.fr.report.write.AbstractVerifier;
import com.fr.report.write.ValueVerifier;
import com.fr.stable.ArrayUtils;
import com.fr.stable.ColumnRow;
import com.fr.stable.StableUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 检测这次提交是否存在错误
 */
public class ExcelSubmitVerifyAction extends ActionNoSessionCMD {

    /**
     * @return Returns the cMD.
     */
    public String getCMD() {
        return "es_verify";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res)
            throws Exception {
        String processId = WebUtils.getHTTPRequestParameter(req, "processid");
        SubmitProcess sp = ExcelSubmitService.getSubmitProcess(processId);
        PrintWriter pw = WebUtils.createPrintWriter(res);

        // getSubmitProcess found nothing for the id, and the client is told Timeout.
        if (sp == null) {
            JSONObject jo = new JSONObject();
            jo.put("error", "Timeout");

            jo.write(pw);
        } else if (!claimProcess(sp)) {
            // claimProcess failed because the state was not imported, so the reply names the
            // current state and nothing is verified.
            JSONObject jo = new JSONObject();
            jo.put("error", "Process state is " +
                    sp.getProcessStateString() + ", can not do verify!");
            jo.write(pw);

        } else {
            // pp is passed down to verifyReportSheet, which records the sheet count and the
            // current sheet on it.
            ESProgressPercent pp = sp.getProcessPercent();
            pp.setCurrentStage(ESProgressPercent.VERIFY_STAGE);

            if (sp.getBook() == null || sp.getTemplate() == null) {
                JSONObject jo = new JSONObject();
                jo.put("error", "Process param wrong!");
                jo.write(pw);
                // Puts the state back to imported, undoing the claim, so a later request can claim
                // the process again.
                sp.setProcessState(SubmitProcess.STATE.STATE_IMPORTED);
            } else {
                WriteWorkBook wwb = sp.getBook();
                //在这里校验
                JSONObject resJo = new JSONObject();
                // One slot per result sheet, filled lazily by verifyEachVerifier with
                // ColumnRow-to-message maps. Slots stay null for sheets with no marked cells, and
                // the whole array becomes the exporter's comment map.
                Map[] errorColumnMaps = new Map[wwb.getReportCount()];
                // sign[0] turns true once any cell is marked, which triggers the export. sign[1]
                // starts true and turns false when any verifier does not pass. An array is used so
                // the callees can write both flags back.
                boolean[] sign = new boolean[]{false, true};

                sp.setProcessState(SubmitProcess.STATE.STATE_PROCESSING); //防止多次执行

                /**
                 * 提交的excel是否存在关联属性
                 */
                boolean hasWriteAttr = false;
                // Scans every template sheet without stopping early; one sheet with a non-null
                // write attribute is enough to run verification.
                for (int i = 0, rCount = sp.getTemplate().getReportCount(); i < rCount; i++) {
                    WorkSheet template = (WorkSheet) sp.getTemplate().getTemplateReport(i);

                    if (template.getReportWriteAttr() != null) {
                        hasWriteAttr = true;
                    }
                }

                if (hasWriteAttr) {
                    verifyReport(wwb, errorColumnMaps, sign, resJo, sp, pw, processId, pp);
                } else {
                    // Without write attributes nothing is checked, and the reply is just
                    // {"noattr":true}.
                    resJo.put("noattr", true);
                    resJo.write(pw);
                }
            }
        }

        // Also closes the writer that verifyReport wrote its JSON to.
        pw.flush();
        pw.close();

    }


    /**
     * 校验
     *
     * @param wwb             执行结果集
     * @param errorColumnMaps 错误的map
     * @param sign            标志
     * @param resJo           最终结果
     * @param sp              提交过程
     * @param processId       提交过程ＩＤ
     * @param pw              向浏览器输出
     * @param pp              提交过程百分比
     * @throws Exception
     */
    private void verifyReport(WriteWorkBook wwb, Map[] errorColumnMaps, boolean[] sign, JSONObject resJo,
                              SubmitProcess sp, PrintWriter pw, String processId, ESProgressPercent pp) throws Exception {
        long start = System.currentTimeMillis();

        try {
            verifyReportSheet(wwb, errorColumnMaps, resJo, sign, pp);

            /**
             * 如果存在错误则导出含错误内容的excel备以后查看
             */
            if (sign[0]) {
                // exportfile is set only when verifyEachVerifier marked at least one cell.
                resJo.put("exportfile", true); //输出提示是否有错误
                ExcelExporter exporter = new ExcelExporter();
                exporter.setPostilMap(errorColumnMaps); //设置批注
                synchronized (sp) { //-- Synchronized 特将导出文件同步
                    try {
                        File file = getErrorExcelFile(processId); //get error file
                        FileOutputStream out = new FileOutputStream(file);
                        try {
                            exporter.export(out, wwb);
                            // The path is recorded on the process only after export returned
                            // without throwing.
                            sp.setFilePath(file.getAbsolutePath());
                            out.flush();
                        } finally {
                            out.close();
                        }
                    } catch (Exception e) {
                        // An export failure does not fail the verification: the message goes into
                        // exporterror, and the state is still decided by sign[1] in the finally
                        // block.
                        resJo.put("exporterror", "" + e.getMessage());
                        FRContext.getLogger().error(e.getMessage(), e);
                    }
                }
            }

            resJo.write(pw);

        } catch (Exception e) {
            // Any exception from checking or from writing the reply marks the process failed and
            // drops its book and template before rethrowing, so the timing log below is skipped.
            sp.setDealTime(System.currentTimeMillis());
            sp.setProcessState(SubmitProcess.STATE.STATE_VARIFY_FAIL);
            sp.setBook(null); //执行出错后将结果集清空
            sp.setTemplate(null);

            throw e;

        } finally {
            // Skipped when the catch already set the failure state. Otherwise one sheet with a
            // non-pass verifier leaves sign[1] false, which gives the fail state and clears book
            // and template; if every verifier passed, they stay on the process.
            if (sp.getProcessState() != SubmitProcess.STATE.STATE_VARIFY_FAIL) {
                sp.setDealTime(System.currentTimeMillis());
                sp.setProcessState(sign[1] ? SubmitProcess.STATE.STATE_VARIFY_SUCCESS : SubmitProcess.STATE.STATE_VARIFY_FAIL);

                if (!sign[1]) {
                    sp.setBook(null); //执行错误则清空结果集
                    sp.setTemplate(null);
                }
            }
        }

        FRContext.getLogger().info(Inter.getLocText(
                new String[]{"Verify", "INFO-Time_Taken", "Milliseconds"},
                new String[]{"", (System.currentTimeMillis() - start) + ""}));
    }

    /**
     * 校验结果集
     *
     * @param wwb
     * @param errorColumnMaps
     * @param resJo
     * @param sign
     * @param pp
     * @throws Exception
     */
    private void verifyReportSheet(WriteWorkBook wwb, Map[] errorColumnMaps, JSONObject resJo, boolean[] sign,
                                   ESProgressPercent pp) throws Exception {
        // Updates the shared progress object with the sheet count and, in the loop, with the index
        // of each sheet as it is checked.
        pp.setTotalSheet(wwb.getReportCount());

        for (int i = 0, rCount = wwb.getReportCount(); i < rCount; i++) {
            WriteECReport writeReport = wwb.getWriteReport(i);
            pp.setCurrentSheet(i);

            if (writeReport instanceof CalculatableResWorkSheet) { //附加个计算时的提示
                ((CalculatableResWorkSheet) writeReport).getSE().calculator.
                        setAttribute(ESProgressPercent.ES_PROCESS_TAG, pp);
            }

            Verifier[] vvs = writeReport.checkVerifiers();

            boolean success = true;
            JSONArray ja = new JSONArray();
            for (int vi = 0; vi < vvs.length; vi++) {
                Verifier vv = vvs[vi];
                int type = vv.getType();
                // Any non-pass type fails the sheet and the whole run, but only TYPE_ERROR
                // verifiers add messages and cell marks; other failing types leave the sheet
                // failed with no warning list.
                if (type != Verifier.TYPE_PASS) {
                    success = false;
                    sign[1] = false; //有不是成功的

                    if (type == AbstractVerifier.TYPE_ERROR) {
                        // Only value verifiers that have a formula can mark cells.
                        if ((vv instanceof ValueVerifier) && (((ValueVerifier) vv).getFormula() != null)) {
                            verifyEachVerifier((ValueVerifier) vv, errorColumnMaps, writeReport, i, sign);
                        }

                        ja.put(vv.getMessage());
                    }
                }
            }

            // Per-sheet result keyed by report name, for example
            // {"success":false,"warning":["msg"]}. The warning key is left out when no error
            // message was collected.
            JSONObject jo = new JSONObject();
            if (success) {
                jo.put("success", true);
            } else {
                jo.put("success", false);
                if (ja.length() > 0) {
                    jo.put("warning", ja);
                }
            }

            resJo.put(wwb.getReportName(i), jo);
        }
    }

    /**
     * Extends the verifier's sheet-to-cells map with its column-row strings under the current
     * sheet index i. Then, for each sheet index in the map, it looks the cells up in writeReport,
     * fills them red and stores their messages in errorColumnMaps[index]. Every key in the map
     * must be a valid index into errorColumnMaps.
     */
    private void verifyEachVerifier(ValueVerifier vv, Map[] errorColumnMaps, WriteECReport writeReport, int i,
            boolean[] sign) {

        Map relatedMap = vv.getSheetColumnRowMap();
        String[] crs = vv.getColumnRows();
        if (!ArrayUtils.isEmpty(crs)) {
            if (relatedMap == null) {
                // A new map is created only when there are column rows to add; with neither a map
                // nor column rows the method returns below.
                relatedMap = new HashMap(2);
            }
            Set curSet = (Set) relatedMap.get(new Integer(i));
            if (curSet == null) {
                curSet = new HashSet();
                relatedMap.put(new Integer(i), curSet);
            }
            for (int ci = 0; ci < crs.length; ci++) {
                // A set, so a cell named twice by the same verifier is marked once.
                curSet.add(ColumnRow.valueOf(crs[ci]));
            }
        }

        if (relatedMap == null || relatedMap.isEmpty()) {
            return;
        }
        Set entrySet = relatedMap.entrySet();
        for (Iterator it = entrySet.iterator(); it.hasNext(); ) {
            Map.Entry entry = (Map.Entry) it.next();
            int index = ((Integer) entry.getKey()).intValue();
            Map errorColumnMap = errorColumnMaps[index];
            if (errorColumnMap == null) {
                errorColumnMap = new HashMap();
                errorColumnMaps[index] = errorColumnMap;
            }
            Set crSet = (Set) entry.getValue();
            for (Iterator crIt = crSet.iterator(); crIt.hasNext(); ) {
                ColumnRow cr = (ColumnRow) crIt.next();
                CellElement ce = writeReport.getCellElement(
                        cr.getColumn(), cr.getRow());

                // Cells absent from the sheet are skipped and do not set sign[0].
                if (ce != null) {
                    ce.setStyle(ce.getStyle().deriveBackground(
                            ColorBackground.getInstance(Color.RED)));

                    Object msg = errorColumnMap.get(cr);
                    // Messages stack per cell: if verifiers with messages "A" and then "B" both
                    // hit cell B2, its comment becomes "A\nB".
                    msg = (msg == null ? vv.getMessage() :
                            msg + "\n" + vv.getMessage());
                    errorColumnMap.put(cr, msg);

                    sign[0] = true;
                }
            }
        }
    }

    /**
     * Check-and-set under the process lock: of two concurrent requests for one imported process,
     * exactly one sees imported and moves it to processing, and the other gets false.
     */
    private static boolean claimProcess(SubmitProcess sp) {
        synchronized (sp) {
            if (sp.getProcessState() != SubmitProcess.STATE.STATE_IMPORTED) {
                return false;
            }
            sp.setProcessState(SubmitProcess.STATE.STATE_PROCESSING);
            return true;
        }
    }

    /**
     * 取得错误的Excel文件，目录不存在则生成
     *
     * @param processId 关联Id
     * @return 文件
     */
    private File getErrorExcelFile(String processId) {
        //--由于此时还没有clean,因此同步之
        synchronized (this) {
            /**
             * 提交失败时产生的临时文件夹
             */
            File baseDirectory = new File(CacheManager.getInstance().getCacheDirectory(), "submit-error-temp");
            if (!baseDirectory.exists()) {
                StableUtils.mkdirs(baseDirectory);
            }
            // For processid 42 the file is submit-error-temp/ESEF_42.xls under the cache
            // directory. The FileOutputStream overwrites an existing file of that name, and
            // deleteOnExit removes it when the JVM exits normally.
            File file = new File(baseDirectory, "ESEF_" + processId + ".xls");
            file.deleteOnExit();
            return file;
        }
    }
}
