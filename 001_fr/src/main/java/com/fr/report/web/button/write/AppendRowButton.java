/*
 * Defines a button that, when clicked in the web page, asks the content panel to append rows to
 * the report at the clicked location. Its own settings are a fixed cell and a row count. readXML
 * and writeXML store them as FixCell and count child tags next to what Button itself stores.
 * equals compares them on top of Button's own fields.
 */
package com.fr.report.web.button.write;

import com.fr.form.event.Listener;
import com.fr.form.ui.Button;
import com.fr.form.ui.WebContentUtils;
import com.fr.general.ComparatorUtils;
import com.fr.js.JavaScriptImpl;
import com.fr.stable.ArrayUtils;
import com.fr.stable.ColumnRow;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 添加行按钮
 */
public class AppendRowButton extends Button {
	
    private ColumnRow fixCell = null;//锁定单元格
    /**
     * Number of rows appended per click. 1 is the default and is not written to XML.
     */
    private int       count   = 1;   //添加行数

	/**
	 * 获取锁定单元格
	 * @return 锁定单元格
	 */
    public ColumnRow getFixCell() {
        return fixCell;
    }
    
	/**
	 * 给锁定单元格赋值
	 * @param fixCell 要设定的锁定单元格
	 */
    public void setFixCell(ColumnRow fixCell) {
        this.fixCell = fixCell;
    }
    
	/**
	 * 获取添加行数
	 * @return 添加行数
	 */
    public int getCount() {
        return count;
    }
    
	/**
	 * 设定添加行数
	 * @param count 要设定的添加行数
	 */
    public void setCount(int count) {
        this.count = count;
    }

	/**
	 * 构造对象监听
	 * @param repo 资源库
	 * @return 添加行事件对象监听
	 */
    @Override
    public Listener[] createListeners(Repository repo) {
        // Joins the listeners from Button with one click listener whose script embeds count as a
        // literal. For example, count 3 gives appendReportRow(this.options.location,
        // this.options.reportIndex,3) after the content panel expression. A later change to count
        // only shows up when this method is called again.
        return (Listener[]) ArrayUtils.addAll(super.createListeners(repo),
                new Listener[]{new Listener("click", new JavaScriptImpl(WebContentUtils.getContentPanel(repo) + ".appendReportRow(this.options.location, this.options.reportIndex," + this.count + ")"))});
    }

	/**
	 * 从输入流中读取XML
	 * @param reader 输入流
	 */
    @Override
    public void readXML(XMLableReader reader) {
        super.readXML(reader);

        String tmpVal = null;
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if (tagName.equals("FixCell")){
                // Missing col or row attributes fall back to 0, so a bare FixCell tag yields cell
                // (0, 0).
                setFixCell(ColumnRow.valueOf(reader.getAttrAsInt("col", 0), reader.getAttrAsInt("row", 0)));
            } else if (tagName.equals("count")){
            	tmpVal = reader.getElementValue();
            	if (tmpVal != null){
                    // Integer.parseInt throws NumberFormatException on text that is not an
                    // integer. An absent value leaves count unchanged.
                    setCount(Integer.parseInt(tmpVal));            		
            	}
            }
        }
    }

	/**
	 * 向输出流中输出XML
	 * @param writer 输出流
	 */
    @Override
    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);

        if (this.fixCell != null){
            writer.startTAG("FixCell").attr("row", this.fixCell.row).attr("col", this.fixCell.column).end();
        }
        // Skipping the default keeps the output small and still round-trips, since a freshly built
        // button that reads no count tag keeps its initial 1.
        if (this.count != 1){
            writer.startTAG("count").textNode(String.valueOf(this.count)).end();
        }
    }

	/**
	 * 判断是否相等
	 * @param obj 对象
	 * @return 两者相等，返回true
	 */
    @Override
    public boolean equals(Object obj) {
        if(obj != null  && obj instanceof AppendRowButton) {
        	AppendRowButton arb = (AppendRowButton) obj;
            return super.equals(obj)
                    && ComparatorUtils.equals(this.getFixCell(), arb.getFixCell())
                    && this.getCount() == arb.getCount();
        } else {
            return false;
        }
    }
}
