/*
 * Defines a button that, when clicked in the web page, asks the content panel to delete the report
 * row at the clicked location. Its only own setting is a fixed cell. It is written after Button's
 * own XML as a FixCell child tag with row and col attributes, read back from the same tag, and
 * compared in equals along with Button's fields.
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
 * 删除行按钮
 */
public class DeleteRowButton extends Button {
	
    private ColumnRow fixCell = null;//锁定单元格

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
	 * 构造对象监听
	 * @param repo 资源库
	 * @return 删除行事件对象监听
	 */
    @Override
    public Listener[] createListeners(Repository repo) {
        // Adds one click listener to those from Button. Unlike the append button, it passes no row
        // count, only the location and report index from the widget options.
        return (Listener[]) ArrayUtils.addAll(super.createListeners(repo),
                new Listener[]{new Listener("click", new JavaScriptImpl(WebContentUtils.getContentPanel(repo) + ".deleteReportRow(this.options.location, this.options.reportIndex)"))});
    }

	/**
	 * 从输入流中读取XML
	 * @param reader 输入流
	 */
    @Override
    public void readXML(XMLableReader reader) {
        super.readXML(reader);

        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if (tagName.equals("FixCell")){
                // Missing col or row attributes default to 0. Any other child tag is not handled
                // in this method.
                setFixCell(ColumnRow.valueOf(reader.getAttrAsInt("col", 0), reader.getAttrAsInt("row", 0)));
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

        // A null fixed cell writes nothing, so reading such XML leaves fixCell at its null
        // default.
        if (this.fixCell != null){
            writer.startTAG("FixCell").attr("row", this.fixCell.row).attr("col", this.fixCell.column).end();
        }
    }

	/**
	 * 判断是否相等
	 * @param obj 对象
	 * @return 两者相等，返回true
	 */
    @Override
    public boolean equals(Object obj) {
        if(obj != null  && obj instanceof DeleteRowButton) {
        	DeleteRowButton drb = (DeleteRowButton) obj;
            return super.equals(obj)
                    && ComparatorUtils.equals(this.getFixCell(), drb.getFixCell());
        } else {
            return false;
        }
    }    
}
