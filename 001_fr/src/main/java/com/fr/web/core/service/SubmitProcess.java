/*
 * Tracks one import/submit task: its id, the imported workbook, its template, a state code from
 * STATE, a time stamp, a file path and a progress counter. The constructor starts a task at
 * STATE_IMPORTED with the current time and a new ESProgressPercent. Callers then move it on with
 * setProcessState and setDealTime. The protected constructor means instances come from this
 * package or from subclasses. When the object is finalised, any file still named by filePath is
 * deleted.
 */
package com.fr.web.core.service;

import com.fr.main.TemplateWorkBook;
import com.fr.main.workbook.WriteWorkBook;
import com.fr.stable.StableUtils;

import java.io.File;

/**
 * 写入服务进行
 * 
 */
public class SubmitProcess {

    /**
     * 提交状态
     * 
     */
    public static class STATE {
        /**
         * Codes run from -1 to 4, and getProcessStateString turns each into text.
         */
        public static final int STATE_UN_INIT = -1; //未初始化
        public static final int STATE_PROCESSING = 0; //正在处理
        public static final int STATE_IMPORTED = 1; //完成导入文件
        public static final int STATE_VARIFY_SUCCESS = 2; //校验成功
        public static final int STATE_VARIFY_FAIL = 3; //校验失败
        public static final int STATE_SUBMITED = 4; //提交完毕
    }

    /**
     * These -1 and null defaults are overwritten by the constructor for taskId, book, template,
     * state and time; filePath stays null until set.
     */
    private long taskId = -1; //提交任务ID号 
    private WriteWorkBook book = null; //导入的authendReportmod
    private TemplateWorkBook template = null; //模板
    private int processState = -1; //STATE状态
    private long dealTime = -1; //处理时间
    private String filePath = null; //文件路径

    /**
     * Created once in the constructor and never replaced, so getPercent always reads the same
     * object.
     */
    private ESProgressPercent processPercent; //完成进度

    /**
     * 构造方法
     * 
     * @param taskId
     *            提交任务ID号
     * @param book
     *            导入的authendReportmod
     * @param template
     *            模板
     */
    protected SubmitProcess(long taskId, WriteWorkBook book,
            TemplateWorkBook template) {
        this.taskId = taskId;
        this.book = book;
        this.template = template;
        this.processState = STATE.STATE_IMPORTED;
        // Milliseconds since the epoch, taken when the task is built.
        this.dealTime = System.currentTimeMillis();
        this.processPercent = new ESProgressPercent();
    }

    /**
     * 返回导入的authendReportmod
     * 
     * @return 导入的authendReportmod
     */
    public WriteWorkBook getBook() {
        return book;
    }

    /**
     * 设置导入的authendReportmod
     * 
     * @param book
     *            导入的authendReportmod
     */
    public void setBook(WriteWorkBook book) {
        this.book = book;
    }

    /**
     * 返回STATE状态
     * 
     * @return STATE状态
     */
    public int getProcessState() {
        return processState;
    }

    /**
     * 返回提交任务ID号
     * 
     * @return 提交任务ID号
     */
    public long getTaskId() {
        return taskId;
    }

    /**
     * 返回STATE状态字符串
     * 
     * @return STATE状态字符串
     */
    public String getProcessStateString() {
        // Any code that matches none of the five tests falls through to "SUBMITED";
        // setProcessState(9), for example, reports "SUBMITED".
        if (processState == STATE.STATE_UN_INIT) {
            return "UN INIT";
        } else if (processState == STATE.STATE_PROCESSING) {
            return "PROCESSING";
        } else if (processState == STATE.STATE_IMPORTED) {
            return "IMPORTED";
        } else if (processState == STATE.STATE_VARIFY_SUCCESS) {
            return "VARIFY SUCCESS";
        } else if (processState == STATE.STATE_VARIFY_FAIL) {
            return "VARIFY FAIL";
        } else {
            return "SUBMITED";
        }
    }

    /**
     * 设置STATE状态
     * 
     * @param processState
     *            STATE状态
     */
    public void setProcessState(int processState) {
        // No range check is made here.
        this.processState = processState;
    }

    /**
     * 返回处理时间
     * 
     * @return 处理时间
     */
    public long getDealTime() {
        return dealTime;
    }

    /**
     * 设置处理时间
     * 
     * @param dealTime
     *            处理时间
     */
    public void setDealTime(long dealTime) {
        this.dealTime = dealTime;
    }

    /**
     * 返回文件路径
     * 
     * @return 文件路径
     */
    public String getFilePath() {
        return filePath;
    }

    /**
     * 设置文件路径
     * 
     * @param filePath
     *            文件路径
     */
    public void setFilePath(String filePath) {
        // Only the last path set is deleted on finalisation; a path replaced here is no longer
        // tracked.
        this.filePath = filePath;
    }

	/**
	 * @return Returns the template.
	 */
	public TemplateWorkBook getTemplate() {
		return template;
	}

	/**
	 * @param template The template to set.
	 */
	public void setTemplate(TemplateWorkBook template) {
		this.template = template;
	}

	/**
	 * 返回完成进度
	 */
	public ESProgressPercent getProcessPercent() {
		return this.processPercent;
	}
	

    public int getPercent(){
    	// Delegates to the counter made in the constructor.
    	return processPercent.getPercent();
    }
    
    // 析构方法，删除文件
    protected void finalize() throws Throwable {
        // The path is cleared after deleting so a repeated run does nothing, and any exception is
        // swallowed so finalisation does not fail; when this runs depends on the garbage
        // collector.
        synchronized (this) {
            if (filePath != null) {
                try {
                    File file = new File(filePath);
                    StableUtils.deleteFile(file);
                    filePath = null;
                } catch (Exception ex) {
                }
            }
        }
    }

}
