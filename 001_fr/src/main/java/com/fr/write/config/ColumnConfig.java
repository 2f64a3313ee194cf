/*
 * Describes one database column taking part in an insert or update: its name, its value (a cell
 * reference, a cell group, a parameter or a plain object), a key flag and a skipUnmodified flag.
 * isModified, isDeleted and isDeletedColumnRow resolve the value's related cells through a
 * CalculatorProvider and inspect the WriteCellAble objects that come back: whether the cell is a
 * new insert, whether its original value differs from the current one, and whether it is marked
 * deleted. readXML and writeXML store the fields under the ColumnConfig tag, and equals compares
 * all four fields.
 */
package com.fr.write.config;

import com.fr.general.ComparatorUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.ArrayUtils;
import com.fr.stable.ColumnRow;
import com.fr.stable.ColumnRowGroup;
import com.fr.stable.ColumnRowRelated;
import com.fr.stable.Constants;
import com.fr.stable.FormulaProvider;
import com.fr.stable.ParameterProvider;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.write.WriteCellAble;
import com.fr.stable.xml.StableXMLUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * 数据库字段描述对象，更新和插入时，描述单个数据库字段。
 * 
 * <p>
 * 字段包括两个部份：字段名和值。
 * 
 * 
 */
public class ColumnConfig implements XMLable {
    
    public static final String XML_TAG = "ColumnConfig";
	private String name;
	private Object value;
	private boolean isKey;
	/**
	 * Stored, written to XML and compared in equals; readXML forces it to true for XML in one
	 * version range.
	 */
	private boolean skipUnmodified;
	
	/**
	 * 默认构造函数，采用这种构造方法后可以通过setColumnName、setColumnValue
	 * 来设置相应值
	 * 
	 */
	public ColumnConfig() {

	}

	/**
	 * 构造函数
	 * 
	 * @param columnName
	 *            字段名称
	 * @param columnValue
	 *            字段值
	 */
	public ColumnConfig(String columnName, Object columnValue, boolean isKey) {
		this(columnName, columnValue, isKey, false);
	}
	
	public ColumnConfig(String columnName, Object columnValue, boolean isKey, boolean skipUnmodified) {
        this.name = columnName;
        this.value = columnValue;
        this.isKey = isKey;
        this.skipUnmodified = skipUnmodified;
    }

	/**
	 * 取得字段名称
	 * 
	 * @return 字段名称
	 */
	public String getColumnName() {
		return this.name;
	}

	/**
	 * 设置字段名称
	 * 
	 * @param columnName
	 *            字段名称
	 */
	public void setColumnName(String columnName) {
		this.name = columnName;
	}

	/**
	 * 取得字段值
	 * 
	 * @return 字段值
	 */
	public Object getColumnValue() {
		return this.value;
	}
	
	/**
	 * Returns false only when the value is ColumnRowRelated, has a non-empty related list, and
	 * every resolved cell is unmodified. Any other value, or an empty list, counts as modified.
	 * Example: two related cells where the first is unchanged and the second is a new insert gives
	 * true at the second cell.
	 */
	public boolean isModified(CalculatorProvider ca) {
		if (value instanceof ColumnRowRelated) {
			ColumnRow[] related = ((ColumnRowRelated) value)
					.getRelatedColumnRows();
			if (!ArrayUtils.isEmpty(related)) {
				for (int i = 0; i < related.length; i++) {
					Object rcs = ca.resolveRelateCellElements(related[i]);
					if (modifyOrNo(rcs)) {
						return true;
					}
				}
				return false;
			}
		}
		return true;
	}

	/**
	 * A null resolution counts as unmodified. An array is cast element by element to WriteCellAble
	 * and is modified if any element is.
	 */
	private boolean modifyOrNo(Object obj) {
		if (obj == null) {
			return false;
		}
		
		if(obj.getClass().isArray()){
			Object[] objArray = (Object[])obj;
			WriteCellAble[] array = new WriteCellAble[objArray.length];
			for(int i = 0; i < objArray.length; i++){
				array[i] = (WriteCellAble)objArray[i];
			}
			for(int i = 0; i < array.length; i++){
				if(modifyOrNo(array[i])){
					return true;
				}
			}
			return false;
		}else{
			if (((WriteCellAble) obj).isNewInsert()) {
				return true;
			}
			// For a single cell, a new insert counts as modified. Otherwise an original value
			// equal to the Constants.INIT_NULL marker counts as unmodified, and a current value
			// that is a formula with XML tag "TFC" counts as modified.
			Object oriValue = ((WriteCellAble) obj).getOriValue();
			Object newValue = ((WriteCellAble) obj).getValue();
			if (oriValue == Constants.INIT_NULL) {
				return false;
			}
			if (newValue instanceof FormulaProvider
					&& ComparatorUtils.equals("TFC",
							((FormulaProvider) newValue).getXmlTag())) {
				return true;
			}
			// This point is reached only when the original is not the marker, so the result is
			// true exactly when the original and current values differ under
			// ComparatorUtils.equals.
			return !(oriValue != Constants.INIT_NULL && ComparatorUtils.equals(oriValue,
					newValue));
		}
	}

	/**
	 * Unlike isModified, the default here is false. Only a ColumnRowRelated value with at least
	 * one related cell that resolves to deleted content returns true.
	 */
	public boolean isDeleted(CalculatorProvider ca) {
		if (value instanceof ColumnRowRelated) {
			ColumnRow[] related = ((ColumnRowRelated) value)
					.getRelatedColumnRows();
			if (!ArrayUtils.isEmpty(related)) {
				for (int i = 0; i < related.length; i++) {
					Object rcs = ca.resolveRelateCellElements(related[i]);
					if (deleteOrNo(rcs)) {
						return true;
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * 字段值为单元格时，判断其关联的单元格是否被删除
	 */
	public boolean isDeletedColumnRow(CalculatorProvider ca){
		// Applies only to values that are ColumnRow instances. A resolved object counts only if it
		// is a single WriteCellAble, so an array result never reports a deletion.
		if(value instanceof ColumnRow){
			ColumnRow[] related = ((ColumnRow) value)
			.getRelatedColumnRows();
			if(!ArrayUtils.isEmpty(related)){
				for (int i = 0; i < related.length; i++) {
					Object rcs = ca.resolveRelateCellElements(related[i]);
					if (deleteOrNoWriteCellAble(rcs)) {
						return true;
					}
				}
			}
		}
		return false;
	}
	
	private boolean deleteOrNoWriteCellAble(Object obj) {
		if(obj instanceof WriteCellAble){
			return ((WriteCellAble) obj).isDel();
		}
		return false;
	}

	private boolean deleteOrNo(Object obj) {
		if (obj == null) {
			return false;
		}
		// Only arrays whose runtime type is WriteCellAble[] are walked element by element. Any
		// other non-null object is cast straight to WriteCellAble.
		if(obj!=null
				&&obj.getClass().isArray()
				&&obj instanceof WriteCellAble[]){
			WriteCellAble[] array = (WriteCellAble[])obj;
			for(int i = 0; i < array.length; i++){
				if(deleteOrNo(array[i])){
					return true;
				}
			}
			return false;
		}
		return ((WriteCellAble) obj).isDel();
	}
	

	/**
	 * 设置字段值
	 * 
	 * @param columnValue
	 *            字段值
	 */
	public void setColumnValue(Object columnValue) {
		this.value = columnValue;
	}

	/**
	 * 是否是Key
	 * @return 是key则返回true
	 */
	public boolean isKey() {
		return isKey;
	}

	public boolean isSkipUnmodified() {
		return skipUnmodified;
	}

	public void setSkipUnmodified(boolean skipUnmodified) {
		this.skipUnmodified = skipUnmodified;
	}

	public String toString() {
		// A key column is prefixed with an asterisk, for example a key column ID with value 5
		// prints as "* ID:5".
		return (isKey ? "* " : "") + name + ':' + value;
	}

	/**
	 * 读取XML
	 * 
	 * @param reader
	 *            XML读取器
	 */
	public void readXML(XMLableReader reader) {
		// Attributes and the child value node arrive in separate calls. Each call reads only the
		// part that the reader is currently positioned on.
		String tmpVal = null;
		if (reader.isAttr()) {
			// The name is replaced only when the attribute is present, while isKey falls back to
			// false when it is absent.
			if ((tmpVal = reader.getAttrAsString("name", null)) != null) {
				this.name = tmpVal;
			}

			isKey = reader.getAttrAsBoolean("isKey", false);
			// XML in the version range after the 7.0 check but not after the 7.1 check always gets
			// skipUnmodified set to true, and the attribute is ignored.
			if(reader.getXMLVersion().isAfterREPORT_REFECT_FOR7_0_XML_VERSION() && !reader.getXMLVersion().isAfterREPORT_REFECT_FOR7_1_XML_VERSION()){
				skipUnmodified = true;
			} else {
				skipUnmodified = reader.getAttrAsBoolean("skipUnmodified", false);
			}
		}
		if (reader.isChildNode()) {
			Object columnValue;
			String tmpName = reader.getTagName();
			// endsWith is called on the literal, so any tag that is a suffix of "ColumnRow", such
			// as "Row", also matches. Missing column or row attributes default to 0.
			if ("ColumnRow".endsWith(tmpName)) {
				int col = reader.getAttrAsInt("column", 0);
				int row = reader.getAttrAsInt("row", 0);
				columnValue = ColumnRow.valueOf(col, row);
			} else if (ColumnRowGroup.XML_TAG.endsWith(tmpName)) {
				ColumnRowGroup cg = new ColumnRowGroup();
				columnValue = reader.readXMLObject(cg);
			} else if ("Parameter".equals(tmpName)) {
				columnValue = StableXMLUtils.readParameter(reader);
			} else if ("Object".equals(tmpName) || "O".equals(tmpName)) {
				columnValue = GeneralXMLTools.readObject(reader);
			} else {
				// An unrecognised child tag sets the value to an empty string rather than leaving
				// the old value.
				columnValue = "";
			}
			this.setColumnValue(columnValue);
		}
	}

	/**
	 * 输出XML
	 * 
	 * @param writer
	 *            XML输出流
	 */
	public void writeXML(XMLPrintWriter writer) {
		// The value is written in the form that readXML maps back: a column-row element, a group,
		// a parameter, or a generic object for anything else.
		writer.startTAG(XML_TAG).attr("name", name).attr("isKey", isKey).attr("skipUnmodified", skipUnmodified);
		if (value instanceof ColumnRow) {
			ColumnRow columnRow = (ColumnRow) value;
			StableXMLUtils.writeColumnRow(writer, columnRow);
		} else if (value instanceof ColumnRowGroup) {
			((ColumnRowGroup) value).writeXML(writer);
		} else if (value instanceof ParameterProvider) {
			StableXMLUtils.writeParameter(writer, (ParameterProvider)value);
		} else {
			GeneralXMLTools.writeObject(writer, value);
		}
		writer.end();
	}

	public boolean equals(Object obj) {
		return obj instanceof ColumnConfig
				&& ((ColumnConfig) obj).isKey == this.isKey
				&& ((ColumnConfig) obj).skipUnmodified == this.skipUnmodified
				&& ComparatorUtils.equals(((ColumnConfig) obj).name,
						this.name)
				&& ComparatorUtils.equals(((ColumnConfig) obj).value,
						this.value);
	}

	/**
	 * Object.clone copies the fields one by one, so the clone shares the same value object.
	 */
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
