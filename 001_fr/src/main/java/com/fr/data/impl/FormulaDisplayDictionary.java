/*
 * Maps key values to display values taken from a table data set that subclasses supply through
 * asTableData. The get method and both entrys methods call createKVS, which previews that data
 * with parameters evaluated from the calculator, builds one MV per row and caches the list in kvs
 * until reset. When a formula is set, each display value is that formula evaluated with the row's
 * key bound to "$$$", in place of the value column. Key and value columns are chosen by index, or
 * by name when the index is -1, and readXML and writeXML persist these settings together with the
 * formula and condition.
 */
package com.fr.data.impl;

import com.fr.base.TableData;
import com.fr.data.Dictionary;
import com.fr.data.core.DataCoreXmlUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.general.GeneralContext;
import com.fr.general.data.Condition;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.FormulaProvider;
import com.fr.stable.ParameterProvider;
import com.fr.stable.StringUtils;
import com.fr.stable.UtilEvalError;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ExTool;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 是否支持计算类描述相关字典.
 *
 */
public abstract class FormulaDisplayDictionary implements Dictionary {

	protected Condition condition;
	/**
	 * -1 means the key column is looked up by keyColumnName; see getKeyColumnIndex(DataModel).
	 */
	protected int keyColumnIndex; 
	protected String keyColumnName; //主键列名
	protected String valueColumnName; //显示字段列名
	/**
	 * -1 means the value column is looked up by valueColumnName; any other negative value is used
	 * as it stands.
	 */
	protected int valueColumnIndex;
	/**
	 * When non-null, its result replaces the value read from the value column for every row.
	 */
	protected FormulaProvider formula;

	/**
	 * Cached entries. Null means the next lookup rebuilds them, and reset() clears them. Once
	 * filled, they are reused by the ranged entrys whatever range is asked for. Rows filled by
	 * the ranged entrys are rebuilt in full for get and the full entrys.
	 */
	protected transient List kvs; //缓存的键值对, 为null时重新创建

	/**
	 * Set by whichever createKVS last rebuilt kvs; only the full createKVS reads it, alongside
	 * isShareAvailable.
	 */
	private transient boolean rangedKVS;

	
	public int getKeyColumnIndex() {
		return keyColumnIndex;
	}

	public void setKeyColumnIndex(int keyColumnIndex) {
		this.keyColumnIndex = keyColumnIndex;
	}

	public int getValueColumnIndex() {
		return valueColumnIndex;
	}

	public void setValueColumnIndex(int valueColumnIndex) {
		this.valueColumnIndex = valueColumnIndex;
	}
	
	
	public String getKeyColumnName() {
		return keyColumnName;
	}

	public void setKeyColumnName(String keyColumnName) {
		this.keyColumnName = keyColumnName;
	}

	public String getValueColumnName() {
		return valueColumnName;
	}

	public void setValueColumnName(String valueColumnName) {
		this.valueColumnName = valueColumnName;
	}

	public FormulaProvider getFormula() {
		return formula;
	}
	
	public void setFormula(FormulaProvider formula) {
		this.formula = formula;
	}
	
	/**
	 * 条件.
	 */
	public Condition getCondition() {
		return this.condition;
	}

	/**
	 * 设置条件.
	 * @param condition 条件.
	 */
	public void setCondition(Condition condition) {
		this.condition = condition;
	}	

	/**
	 * 得到依赖关系.
	 * @param c 计算器.
	 * @return  依赖
	 */
	public String[] getDependence(Calculator c) {
        // Without a condition this returns an empty array, never null.
        if (condition != null) {
            return condition.getDependence();
        }
		return new String[] { };
	}

    /**
	 * 得到数据.
	 * @param key 键.
	 * @param c 计算器.
	 * @return 值.
     */
	public Object get(Object key, Calculator c) {
		// The scan is linear and the first matching model wins, so for duplicate keys later rows
		// are never returned; null is returned both for no match and for a match whose view is
		// null.
		createKVS(c);

		for (int len = kvs.size(), i = 0; i < len; i++) {
			Dictionary.MV de = (Dictionary.MV) kvs.get(i);
			if (ComparatorUtils.equals(de.getModel(), key)) {
				return de.getView();
			}
		}
		return null;
	}

	/**
	 * 迭代器, 迭代全部数据.
	 * @param c 计算器.
	 * @return 迭代器.
	 */
	public Iterator entrys(Calculator c) {
		createKVS(c);

		// The iterator reads the kvs field on each call rather than holding the list, so it sees
		// whatever list kvs points to at that moment.
		return new EntryIterator();
	}

    /**
     * 迭代器, 只迭代指定范围内的数据.
     *
     * @param c 计算器.
     * @param startIdx 起始索引.
     * @param endIdx 结束索引.
     * @return 迭代器.
     */
	public Iterator entrys(Calculator c, int startIdx, int endIdx){
        createKVS(c, startIdx, endIdx);

        return new EntryIterator();
    }

	private void createKVS(Calculator c) {
		// Skips the rebuild only when a list is cached and that list was not built by the ranged
		// method.
		if(isShareAvailable(c) && !rangedKVS) {
            return ;
        }
        // Cleared before any early return below, so even an empty result counts as a full build.
        rangedKVS = false;
        TableData td = asTableData(c);
		// The empty list is non-null, so later calls treat it as cached and reuse it until reset.
		if(td == null) {
            // 如果没有, 那么就用这个吧..
            kvs = Collections.EMPTY_LIST;
            return;
        }

        kvs = new ArrayList();
        // Parameters are gathered from the table data as returned by asTableData, before the
        // preview replaces td.
        Map parameterMap4Preview = getParameterMap4Preview(c, td);
        try {
            // A failed preview falls back to TableData.EMPTY_TABLEDATA, so kvs ends up as a cached
            // empty list rather than the exception propagating.
            td = (TableData) GeneralContext.getEnvProvider().previewTableData(td, parameterMap4Preview, -1);
        } catch (Exception e) {
            FRLogger.getLogger().error(e.getMessage(), e);
            td = TableData.EMPTY_TABLEDATA;
        }
        DataModel rs = td.createDataModel(null);
		try {

			// A TableDataException part way through keeps the rows already added, and that partial
			// list stays cached.
			for (int len = rs.getRowCount(), i = 0; i < len; i++) {
				kvs.add(createMV(rs, i, c));
			}
		} catch (TableDataException e) {
			FRLogger.getLogger().error(e.getMessage(), e);
		}
		try {
			// Released in its own try block so a release failure is only logged and never discards
			// the built entries.
			rs.release();
		} catch (Exception exp) {
			FRLogger.getLogger().error(exp.getMessage(), exp);
		}
	}

    /**
     * 创建指定范围内的键值对.
     *
     * @param c 计算器.
     * @param startIdx 起始索引.
     * @param endIdx 结束索引.
     */
	private void createKVS(Calculator c, int startIdx, int endIdx) {
        if(isShareAvailable(c)) {
            return ;
        }
        // Set before the null check, so even an empty list from this method forces the next full
        // lookup to rebuild.
        rangedKVS = true;
        TableData td = asTableData(c);
        if(td == null) {
            // 如果没有, 那么就用这个吧..
            kvs = Collections.EMPTY_LIST;
            return;
        }

        kvs = new ArrayList();
        Map parameterMap4Preview =  getParameterMap4Preview(c, td);
        try {
            // The range and both the name and index of the key and value columns go to the
            // preview, so it receives both forms of each column reference.
            td = (TableData) GeneralContext.getEnvProvider().previewTableData(td, parameterMap4Preview, startIdx, endIdx,
                    new String[]{keyColumnName, valueColumnName}, new int[]{keyColumnIndex, valueColumnIndex});
        } catch (Exception e) {
            FRLogger.getLogger().error(e.getMessage(), e);
            td = TableData.EMPTY_TABLEDATA;
        }
        DataModel rs = td.createDataModel(null);
        try {
            for (int len = rs.getRowCount(), i = 0; i < len; i++) {
                kvs.add(createMV(rs, i, c));
            }
        } catch (TableDataException e) {
            FRLogger.getLogger().error(e.getMessage(), e);
        }
        try {
            rs.release();
        } catch (Exception exp) {
            FRLogger.getLogger().error(exp.getMessage(), exp);
        }
    }

    /**
     * A null calculator gives an empty map; each parameter is evaluated by name, and one that
     * fails to evaluate is left out of the map.
     */
    private Map getParameterMap4Preview(Calculator c, TableData td){
        Map parameterMap4Preview = new HashMap();
        if (c != null) {
            ParameterProvider[] parameters4Preview = td.getParameters(c);
            if (parameters4Preview != null) {
                for (int i = 0; i < parameters4Preview.length; i++) {
                    ParameterProvider p = parameters4Preview[i];
                    try {
                        Object v = c.evalValue(p.getName());
                        parameterMap4Preview.put(p.getName(), v);
                    } catch (UtilEvalError ue) {
                    }
                }
            }
        }
        return parameterMap4Preview;
    }

    /**
     * 字典取数用的数据集.
     */
	protected abstract TableData asTableData(Calculator c);

    /**
     * 是否可以重用字典数据.
     */
	protected boolean isShareAvailable(Calculator c) {
		// The default shares any cached list; a subclass can override this to force a rebuild on
		// each lookup.
		return this.kvs != null;
	}

    /**
     * 创建映射.
     *
     * @param rs 结果集/数据集
     * @param rowIndex 当前行
     * @param c 计算器.
     * @return 映射
     * @throws TableDataException 异常
     */
	protected MV createMV(DataModel rs, int rowIndex, Calculator c) throws TableDataException {
        int columnCount = rs.getColumnCount();
        HashMap kvMap = new HashMap();
        for (int i = 0; i < columnCount; i++) {
            Object val = rs.getColumnName(i);
            kvMap.put(val, new Integer(i));
        }

		// Column indices are resolved for every row, falling back to a name lookup when the stored
		// index is -1.
		Object key = rs.getValueAt(rowIndex, getKeyColumnIndex(rs));
		Object value = rs.getValueAt(rowIndex, getValueColumnIndex(rs));

		if (getFormula() != null) { // 直接计算formula.
			// A null calculator is replaced by a fresh one for this row only; a calculator passed
			// in keeps "$$$" bound to the last row's key after a build.
			if (c == null)
				c = Calculator.createCalculator();

			c.set("$$$", key);

			try {
				// If evaluation fails, the error is logged and value keeps the raw value-column
				// content.
				value = c.evalValue(getFormula());

			} catch (UtilEvalError e) {
				FRLogger.getLogger().error(e.getMessage(), e);
			}
		}
		return new MV(key, value);
	}


    /**
	 * 查询列名的索引值
	 * @param dm 数据集
	 * @param columnName 列名
	 * @return 索引值
	 */
	public int getDataModelColumnIndex(DataModel dm, String columnName) {
		// Builds a name-to-index map, so with duplicate column names the later index wins: columns
		// id, name, id give 2 for "id". A null model, an unknown name or any exception gives -1.
		try {
            if(dm == null) {
                return -1;
            }
			int columnCount = dm.getColumnCount();
			HashMap kvMap = new HashMap();
			for (int i = 0; i < columnCount; i++) {
				Object val = dm.getColumnName(i);
				kvMap.put(val, new Integer(i));
			}
			Integer idx = (Integer) kvMap.get(columnName);
			return idx == null ? -1 : Integer.parseInt(idx.toString());
		} catch (Exception ex) {
			return -1;
		}
	}

	/**
	 * 得到主键列索引.
	 * @param dm 数据集
	 * @return 索引值
	 */
	public int getKeyColumnIndex(DataModel dm) {
		// Only -1 triggers the name lookup; the result is -1 when the name is also absent.
		int keyIndex = this.getKeyColumnIndex();
		if(keyIndex == -1) {
			keyIndex = getDataModelColumnIndex(dm, getKeyColumnName());
		}
		return keyIndex;
	}

	/**
     * 取得显示值列索引.
     * @param dm datamodel
     * @return 索引
     */
	public int getValueColumnIndex(DataModel dm) {
		int valueIndex = this.getValueColumnIndex();
		if(valueIndex == -1) {
			valueIndex = getDataModelColumnIndex(dm, getValueColumnName());
		}
		return valueIndex;
	}

	public void analyzeCorrelative(CalculatorProvider calculator, ExTool exTool, ColumnRow currentCr) {
	}

    /**
     * rangedKVS is left as it is, but a null kvs makes both createKVS methods rebuild anyway.
     */
    public void reset() {
		this.kvs = null;
	}

	/**
	 * 内部类, 迭代器.
	 *
	 */
	private class EntryIterator implements Iterator {

		/**
		 * Position of the next entry; next() relies on List.get for bounds and remove() does
		 * nothing.
		 */
		private int next = 0;

		public boolean hasNext() {
			return this.next < kvs.size();
		}

		public Object next() {
			Object res = kvs.get(this.next);
			this.next++;
			return res;
		}

		public void remove() {
		}

	}

	/**
	 * 读取XML.
	 * @param reader 读取的流.
	 */
	public void readXML(XMLableReader reader) {
		// Missing attributes default to -1 for the indices and "" for the names; the nested
		// Condition child is read inside FormulaDictAttr.
		if (reader.isChildNode()) {
			String tmpName = reader.getTagName();

			if ("FormulaDictAttr".equals(tmpName)) {

				this.setKeyColumnIndex(reader.getAttrAsInt("ki", -1));
				this.setValueColumnIndex(reader.getAttrAsInt("vi", -1));
				this.setKeyColumnName(reader.getAttrAsString("kiName", ""));
				this.setValueColumnName(reader.getAttrAsString("viName", ""));
				String tmpVal = null;
				if ((tmpVal = reader.getAttrAsString("formula", null)) != null) {
					FormulaProvider fp = (FormulaProvider) StableFactory.createXmlObject("Formula");
					fp.setContent(tmpVal);
					this.setFormula(fp);
				}

				reader.readXMLObject(new XMLReadable() {

					public void readXML(XMLableReader reader) {
						if (reader.isChildNode()) {
							String tmpName = reader.getTagName();

							if ("Condition".equals(tmpName)) {
								condition = DataCoreXmlUtils.readCondition(reader);
							}
						}
					}

				});
			}
		}
	}

	/**
	 * 写入XML.
	 * @param writer 待写入的流.
	 */
	public void writeXML(XMLPrintWriter writer) {

		// Only one form of each column is written: the key name when non-empty, otherwise the
		// index, so after a round trip the key index reads back as -1 and resolves by name. When a
		// formula is set, neither vi nor viName is written, so valueColumnIndex 2 reads back as -1
		// with an empty name.
		int keyColumnIndex = getKeyColumnIndex();
		String keyColumnName = getKeyColumnName();

		int valueColumnIndex = getValueColumnIndex();
		String valueColumnName = getValueColumnName();

        if(StringUtils.isNotEmpty(keyColumnName)) {
            writer.startTAG("FormulaDictAttr").attr("kiName", keyColumnName);
        }else {
            writer.startTAG("FormulaDictAttr").attr("ki", keyColumnIndex);
        }

		if (formula != null) {
			writer.attr("formula", getFormula().getContent());
		} else if(StringUtils.isNotEmpty(valueColumnName)) {
			writer.attr("viName", valueColumnName);
        }  else {
                writer.attr("vi", valueColumnIndex);
        }

        if (condition != null) {
            DataCoreXmlUtils.writeXMLCondition(writer, condition);
        }

		writer.end();
	}


	/**
	 * 判断两个对象是否相等.
	 * @param obj 对象.
	 * @return  相等返回true.
	 */
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if(!(obj instanceof FormulaDisplayDictionary)){
			return false;
		}

		// Compares configuration only; the cached kvs and rangedKVS take no part in equality.
		return this.getKeyColumnIndex() == ((FormulaDisplayDictionary)obj).getKeyColumnIndex()
				&& this.getValueColumnIndex() == ((FormulaDisplayDictionary)obj).getValueColumnIndex()
				&& ComparatorUtils.equals(this.formula, ((FormulaDisplayDictionary)obj).getFormula())
				&& this.keyColumnIndex == ((FormulaDisplayDictionary)obj).keyColumnIndex
				&& this.valueColumnIndex == ((FormulaDisplayDictionary)obj).valueColumnIndex
				&& ComparatorUtils.equals(this.keyColumnName, ((FormulaDisplayDictionary)obj).keyColumnName)
				&& ComparatorUtils.equals(this.valueColumnName, ((FormulaDisplayDictionary)obj).valueColumnName)
				&& ComparatorUtils.equals(this.condition, ((FormulaDisplayDictionary)obj).condition);

	}

	/**
	 * 输出字符串, 调试用.
	 */
	public String toString() {
		return "formula:" + (formula == null ? null : formula.getContent());
	}

	public Object clone() throws CloneNotSupportedException {
		// Object.clone is shallow, so the clone shares formula and the cached kvs list with the
		// original; only the condition is cloned separately.
		FormulaDisplayDictionary cloned = (FormulaDisplayDictionary) super.clone();
		if(condition != null) {
			cloned.condition = (Condition) condition.clone();
		}
		return cloned;
	}

}
