/*
 * Base for scheduled output actions that picks the file of one format out of an array of output
 * files by comparing lowercased file names with one or two suffixes and returning the first match.
 * Subclasses supply the JSON tag and configuration, which writeXML writes as the text of an
 * XML_TAG element, while readXML reads nothing. The class is Serializable because actions are
 * stored in Quartz's JobDataMap along with retried jobs.
 */
package com.fr.schedule.output;

import com.fr.json.JSONException;
import com.fr.schedule.util.ScheduleConstants;
import com.fr.schedule.util.ScheduleLogUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.io.File;
import java.io.Serializable;

/**
 * 定时调度输出文件动作的基类: 按后缀从输出的文件中挑出各格式的文件.
 * 动作随重试的任务放进Quartz的JobDataMap, 所以可以序列化.
 */
public abstract class AbstractOutputFileAction implements OutputFileAction, Serializable {

    /**
     * A fixed serialVersionUID keeps serialized actions in the job data readable after the class
     * is recompiled.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 从输出文件集合中筛选出PDF格式的文件
     */
    public File getPdfFromOutputFile(File[] files) {
        return getFileBySuffix(files, ScheduleConstants.Suffix.PDF, null);
    }

    /**
     * 从输出文件集合中筛选出Word格式(doc或docx)的文件
     */
    public File getWordFromOutputFile(File[] files) {
        // A file matches on either suffix; the first file in array order matching either one wins.
        return getFileBySuffix(files, ScheduleConstants.Suffix.DOC, ScheduleConstants.Suffix.DOCX);
    }

    /**
     * 从输出文件集合中筛选出Excel格式(xls或xlsx)的文件
     */
    public File getExcelFromOutputFile(File[] files) {
        return getFileBySuffix(files, ScheduleConstants.Suffix.XLS, ScheduleConstants.Suffix.XLSX);
    }

    /**
     * 从输出文件集合中筛选出Cpr格式的文件
     */
    public File getCprFromOutputFile(File[] files) {
        return getFileBySuffix(files, ScheduleConstants.Suffix.CPR, null);
    }

    /**
     * 从输出文件集合中筛选出png格式的预览图片
     */
    public File getPngFromOutputFile(File[] files) {
        return getFileBySuffix(files, ScheduleConstants.Suffix.PNG, null);
    }

    // 第一个后缀相符(不分大小写)的文件, 没有时为null
    private static File getFileBySuffix(File[] files, String suffix, String otherSuffix) {
        // A null array yields null, and null entries inside the array are skipped instead of
        // failing.
        if (files == null) {
            return null;
        }
        for (int i = 0; i < files.length; i++) {
            if (files[i] == null) {
                continue;
            }
            // Only the file name is lowercased and the suffix constants are compared as they are,
            // so a name such as REPORT.PDF matches only when the constant is written in lowercase.
            String name = files[i].getName().toLowerCase();
            if (name.endsWith(suffix) || (otherSuffix != null && name.endsWith(otherSuffix))) {
                return files[i];
            }
        }
        return null;
    }

    /**
     * 动作的设置保存在定时调度的表中, 不从XML读入.
     */
    public void readXML(XMLableReader reader) {
    }

    /**
     * 把动作的JSON配置写在OutputFileAction标签中.
     */
    public void writeXML(XMLPrintWriter writer) {
        // The jsonTag attribute is written before the text body; if building the JSON throws, the
        // error is logged and end below still closes the element, leaving it with no configuration
        // text.
        writer.startTAG(XML_TAG).attr("jsonTag", getJsonTag());
        try {
            writer.textNode(createJSONConfig().toString());
        } catch (JSONException e) {
            ScheduleLogUtils.error(e);
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        // Plain Object.clone, so the copy is shallow and shares any object fields that subclasses
        // add.
        return super.clone();
    }
}
