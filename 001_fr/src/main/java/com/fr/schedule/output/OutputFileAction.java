package com.fr.schedule.output;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.File;

/**
 *  
 * 定时调度输出文件动作的接口
 */
public interface OutputFileAction extends XMLable{
	String XML_TAG = "OutputFileAction";
	OutputFileAction EMPTY_ACTION = new OutputFileAction() {
		private static final long serialVersionUID = 4457423545960500801L;

		public Object clone() throws CloneNotSupportedException {
			return this;
		}
		
		public void readXML(XMLableReader reader) {
		}

		public void writeXML(XMLPrintWriter writer) {
		}
		
		/**
		 * 从输出文件集合中筛选出PDF格式的文件
		 * @param files
		 * @return
		 */
		public File getPdfFromOutputFile(File[] files){
			return null;
		}
		
		/**
		 * 从输出文件集合中筛选出Word格式的文件
		 * @param files
		 * @return
		 */
		public File getWordFromOutputFile(File[] files){
			return null;
		}
		
		/**
		 * 从输出文件集合中筛选出Excel格式的文件
		 * @param files
		 * @return
		 */
		public File getExcelFromOutputFile(File[] files){
			return null;
		}
		
		/**
		 * 从输出文件集合中筛选出Cpr格式的文件
		 * @param files
		 * @return
		 */
		public File getCprFromOutputFile(File[] files){
			return null;
		}
		
		/**
		 * 从输出文件集合中筛选处理
		 * @param files
		 * @return
		 */
        public File[] getFilesToDealWith(File[] files) {
            return null;
        }
        
        public void doFileAction(File[] files) {
		}

		public String getJsonTag() {
			return null;
		}

		public JSONObject createJSONConfig() throws JSONException {
			return null;
		}

		public OutputFileAction analyzeJSON(JSONObject jsonObject) {
			return null;
		}

		public boolean isEmailNotification() {
			return false;
		}
	};
	
    /**
     * 从输出文件集合中筛选处理
     * 
     * @param files
     * @return
     */
	File[] getFilesToDealWith(File[] files);
    
	/**
	 * 定时任务输出文件的动作
	 * @param files
	 * @throws Exception
	 */
	void doFileAction(File[] files) throws Exception;
	
	/**
	 * JSON中使用的标签
	 * @return
	 */
	String getJsonTag();
	
    /**
     * Creates JSON object.
     * @return JSON object.
     */
    JSONObject createJSONConfig() throws JSONException;
    
    /**
     * Analyzes JSON object.
     * @param objectJSON JSON object.
     * @return Analyzed object.
     */
    OutputFileAction analyzeJSON(JSONObject objectJSON);
    
	/**
	 * 是否是邮件发送的动作
	 * @return
	 */
	boolean isEmailNotification();
}
