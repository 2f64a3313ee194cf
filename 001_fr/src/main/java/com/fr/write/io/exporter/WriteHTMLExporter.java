/*
 * Builds a zip holding one HTML page for filling in a report offline. Every entry point ends in
 * the session-based export, which takes the write policy pane's context, adds the offline keys and
 * rendered sheets, renders the offline script and then the page from that map, and writes the page
 * as the zip's only entry. The repository overload looks the session up by id, and the workflow
 * overload first builds a fresh write session from a template path. The ResultWorkBook and
 * PageSetProvider overloads always throw.
 */
package com.fr.write.io.exporter;

import com.fr.base.FRContext;
import com.fr.base.TemplateUtils;
import com.fr.io.TemplateWorkBookIO;
import com.fr.io.exporter.AppExporter;
import com.fr.main.TemplateWorkBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.PageSetProvider;
import com.fr.report.report.ECReport;
import com.fr.stable.ActorFactory;
import com.fr.stable.StringUtils;
import com.fr.stable.web.Repository;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.ReportWebUtils;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.service.WriteReadContentAction;
import com.fr.web.utils.WebUtils;
import com.fr.write.WriteHTMLExporterProvider;

import javax.servlet.http.HttpServletRequest;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 导出离线填报的网页.
 * <p/>
 * 输出是一个zip, 里面是一个html文件: 按填报方式渲染的报表页面, 另外带上服务器地址, 模板路径和参数.
 * 离线打开时页面用模板路径和 isWriteOfflinePage 向服务器取会话, 再把填好的数据分段交给 fr_off_write 服务提交.
 * 填报模块以名字 WriterHTMLExporter 注册它.
 */
public class WriteHTMLExporter implements AppExporter, WriteHTMLExporterProvider {

    /**
     * Classpath paths of the page template and the offline script; both are rendered with the same
     * context map.
     */
    private static final String PAGE_TEMPLATE = "/com/fr/web/core/page.html";
    private static final String OFFLINE_SCRIPT = "/com/fr/web/core/tpl/tpl_offline_script.js";

    /**
     * 从报表资源中取请求和会话, 导出会话中的报表.
     */
    public void export(OutputStream out, Repository repo) throws Exception {
        // The repository's session id selects the session. If none is found, null is passed on and
        // the next overload throws IllegalArgumentException.
        ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(repo.getSessionID());
        export(out, repo.getHttpServletReques(), sessionIDInfor);
    }

    /**
     * 导出会话中的报表.
     *
     * @param out            输出
     * @param req            请求
     * @param sessionIDInfor 会话
     * @throws Exception 渲染或写出失败
     */
    public void export(OutputStream out, HttpServletRequest req, ReportSessionIDInfor sessionIDInfor) throws Exception {
        // Fails before anything is written, so out stays empty.
        if (sessionIDInfor == null) {
            throw new IllegalArgumentException("No session to export the offline write page from.");
        }
        // Context from the write actor's policy pane; the offline keys below are added to this
        // same map.
        Map map = ReportWebUtils.context4PolicyPaneTpl(req, sessionIDInfor, ActorFactory.getActor("write"));
        map.put("offline", Boolean.TRUE);
        map.put("offlineServletURL", absoluteServletURL(req));
        // A null or empty book path becomes an empty string before perfectStart adds the leading
        // slash.
        map.put("offlineReportlet", StringUtils.perfectStart(StringUtils.isEmpty(sessionIDInfor.getBookPath()) ? "" : sessionIDInfor.getBookPath(), "/"));
        // The session's parameters go into the page as a JSON string.
        map.put("offlineParameters", new com.fr.json.JSONObject(sessionIDInfor.getParameterMap4Execute4Consisent()).toString());
        // The workflow task id is added only when the request carries it as an attribute.
        if (req.getAttribute("__processtaskid__") != null) {
            map.put("offlineProcessTaskID", req.getAttribute("__processtaskid__"));
        }
        // The rendered sheets are added before the script, so the script template sees them as
        // well.
        map.put("offlineContent", content(req, sessionIDInfor));
        // 离线时没有会话可取内容: 页面带着内容, 脚本只管填写和提交
        map.put("script", TemplateUtils.renderTemplate(OFFLINE_SCRIPT, map));
        String html = TemplateUtils.renderTemplate(PAGE_TEMPLATE, map);
        writeZip(out, entryName(sessionIDInfor.getBookPath()), html);
    }

    /**
     * 按填报方式写出的每个 sheet 的内容, 各在一个带序号的 div 中.
     */
    private static String content(HttpServletRequest req, ReportSessionIDInfor sessionIDInfor) {
        StringWriter content = new StringWriter();
        PrintWriter writer = new PrintWriter(content);
        // One repository for this request and session, shared by every sheet write.
        Repository repo = new ReportRepositoryDeal(req, sessionIDInfor, 96);
        WriteReadContentAction reader = new WriteReadContentAction();
        // One div per report in the session, numbered from 0 in data-report-index; writeECPane
        // writes each sheet in write mode.
        for (int i = 0; i < sessionIDInfor.getReportCount(); i++) {
            writer.print("<div class=\"offline-sheet\" data-report-index=\"" + i + "\">");
            reader.writeECPane(req, writer, (ECReport) sessionIDInfor.getReport2Show(i), i, null, 0, repo, true);
            writer.print("</div>");
        }
        // Flushes before the StringWriter is read, so all printed text ends up in the result.
        writer.flush();
        return content.toString();
    }

    /**
     * 流程中的离线填报: 按模板路径建一个填报会话再导出.
     *
     * @param out        输出
     * @param req        请求
     * @param reportPath 模板路径
     * @param id         流程任务实例
     * @param userid     用户
     * @throws Exception 读模板或导出失败
     */
    public void export(OutputStream out, HttpServletRequest req, String reportPath, long id, long userid) throws Exception {
        // The template is read from the current environment; a failure here propagates before any
        // output is written.
        TemplateWorkBook tpl = TemplateWorkBookIO.readTemplateWorkBook(FRContext.getCurrentEnv(), reportPath);
        Map parameterMap = WebUtils.parameters4SessionIDInfor(req);
        // The task and user ids are added as strings to the request's parameters, so they travel
        // with the new session.
        parameterMap.put("__processtaskid__", String.valueOf(id));
        parameterMap.put("__processuserid__", String.valueOf(userid));
        // The new session is tied to the client's remote address and uses the write actor.
        ReportSessionIDInfor sessionIDInfor = new ReportSessionIDInfor(req.getRemoteAddr(), parameterMap, tpl,
                WebUtils.getReportTitleFromRequest(req), reportPath, ActorFactory.getActor("write"));
        export(out, req, sessionIDInfor);
    }

    /**
     * 离线网页要有请求才能渲染, 没有请求的结果工作簿导不出.
     */
    public void export(OutputStream out, ResultWorkBook book) throws Exception {
        throw new UnsupportedOperationException("The offline write page is rendered from a web session.");
    }

    public void export(OutputStream out, PageSetProvider pageSet) throws Exception {
        throw new UnsupportedOperationException("The offline write page is rendered from a web session.");
    }

    /**
     * Returns the servlet URL as given when it already starts with "http". Otherwise it builds
     * scheme, "://", server name, then ":" and the port when positive, then the servlet path
     * (nothing if null). Default ports are written out as well.
     */
    private static String absoluteServletURL(HttpServletRequest req) {
        String servlet = WebUtils.createServletURL(req);
        if (servlet != null && servlet.startsWith("http")) {
            return servlet;
        }
        StringBuffer sb = new StringBuffer();
        sb.append(req.getScheme()).append("://").append(req.getServerName());
        if (req.getServerPort() > 0) {
            sb.append(':').append(req.getServerPort());
        }
        sb.append(servlet == null ? "" : servlet);
        return sb.toString();
    }

    /**
     * Takes the last path segment, drops its extension and adds ".html". The book path
     * "a\\b\\q1.cpt" gives "q1.html", and a null or empty path gives "report.html". ".cpt" keeps
     * its leading dot, because only a dot after the first character cuts.
     */
    private static String entryName(String bookPath) {
        String name = StringUtils.isEmpty(bookPath) ? "report" : bookPath.replace('\\', '/');
        int slash = name.lastIndexOf('/');
        if (slash >= 0) {
            name = name.substring(slash + 1);
        }
        int dot = name.lastIndexOf('.');
        if (dot > 0) {
            name = name.substring(0, dot);
        }
        return name + ".html";
    }

    /**
     * Calls finish rather than close, so the zip trailer gets written while the caller's stream
     * stays open.
     */
    private static void writeZip(OutputStream out, String entryName, String html) throws Exception {
        ZipOutputStream zip = new ZipOutputStream(out);
        zip.putNextEntry(new ZipEntry(entryName));
        zip.write(html.getBytes("UTF-8"));
        zip.closeEntry();
        zip.finish();
        zip.flush();
    }
}
