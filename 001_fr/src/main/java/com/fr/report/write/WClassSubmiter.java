/*
 * Runs a custom submission made of an ordered list of ClassSubmitJob objects, calling each job's
 * doJob with the report's calculator in the order the jobs were added. Reading XML rebuilds the
 * list: the attribute pass takes the name and empties the list, then each ClassSubmitJob child
 * node is read and appended, so a reused instance keeps no old jobs. Writing emits the name
 * attribute only when it is set, then each job in order.
 */
package com.fr.report.write;

import com.fr.data.ClassSubmitJob;
import com.fr.general.data.MOD_COLUMN_ROW;
import com.fr.report.report.WriteECReport;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.write.WriteSubmitException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 自定义提交: 按顺序执行用户写的提交类(ClassSubmitJob).
 */
public class WClassSubmiter implements SubmitVisitor, Serializable {
    private String name;
    /**
     * Raw list of ClassSubmitJob instances; submit and writeXML cast every element, so nothing
     * else may be added.
     */
    private List jobList = new ArrayList();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void addJob(ClassSubmitJob job) {
        jobList.add(job);
    }

    /**
     * 这个提交中是否有与job相同(类名和参数都相同)的事件.
     */
    public boolean hasJob(ClassSubmitJob job) {
        // Matching goes through List.contains, so it depends on how ClassSubmitJob defines equals.
        return jobList.contains(job);
    }

    public void submit(WriteECReport report, Calculator calculator) throws WriteSubmitException {
        // Jobs run strictly in list order, and the first job that throws ends the loop, so the
        // jobs after it are not run.
        for (int i = 0; i < jobList.size(); i++) {
            try {
                ((ClassSubmitJob) jobList.get(i)).doJob(calculator);
            } catch (Exception e) {
                // Any exception from a job is wrapped with the write error prefix ahead of its
                // message, and the cause is kept.
                throw new WriteSubmitException(ReportWriteAttr.ERROR_PREFIX + e.getMessage(), e, false);
            }
        }
    }

    /**
     * 提交类按名字调用, 其中没有格子引用.
     */
    public void __mod_column_row(MOD_COLUMN_ROW mod) {
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            name = reader.getAttrAsString("name", null);
            jobList.clear();
        } else if (reader.isChildNode() && ClassSubmitJob.XML_TAG.equals(reader.getTagName())) {
            ClassSubmitJob job = new ClassSubmitJob();
            reader.readXMLObject(job);
            addJob(job);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        if (name != null) {
            writer.attr("name", name);
        }
        for (int i = 0; i < jobList.size(); i++) {
            ((ClassSubmitJob) jobList.get(i)).writeXML(writer);
        }
    }

    public Object clone() throws CloneNotSupportedException {
        WClassSubmiter cloned = (WClassSubmiter) super.clone();
        // The clone gets its own list, so adding jobs to one submitter does not change the other;
        // the job objects themselves are still shared.
        cloned.jobList = new ArrayList(jobList);
        return cloned;
    }
}
