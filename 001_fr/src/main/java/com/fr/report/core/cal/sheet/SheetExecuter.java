/*
 * Base for per-sheet calculators. It holds a Calculator and the parameters wrapped as a
 * CalculatorMap, and it resolves table data names, including formula names, to DataModels. Live
 * models are kept per name in liveDataModelMap for reuse, and releaseTableData releases them and
 * empties the map. The expansion and result methods are defaults that return the current time or
 * null. The start time from execute4Expand is the value the result methods receive.
 */
package com.fr.report.core.cal.sheet;

import com.fr.base.DataModelCreator;
import com.fr.base.FRContext;
import com.fr.base.ParameterMapNameSpace;
import com.fr.base.SynchronizedLiveDataModelUtils;
import com.fr.base.TableData;
import com.fr.data.TableDataSource;
import com.fr.data.impl.DBTableData;
import com.fr.general.data.DataModel;
import com.fr.report.block.ResultBlock;
import com.fr.report.report.ResultECReport;
import com.fr.script.Calculator;
import com.fr.script.CalculatorMap;
import com.fr.stable.Actor;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.NameSpace;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class SheetExecuter implements DataModelCreator, Serializable {
	public Calculator calculator ;

    protected CalculatorMap parameterMap ;

    //按数据集名称记录已创建的数据模型，以便复用
    protected Map<String,DataModel> liveDataModelMap = new HashMap<String,DataModel>();

    public SheetExecuter(Map<String,Object> parameterMap) {
        this.parameterMap = CalculatorMap.create(parameterMap);
    }

    /**
     * Default returns null.
     */
    public Calculator getCurrentCalculator() {
    	return null;
    }  

	/**
	 * The default only records the start time that is later handed to the result step.
	 */
	public long execute4Expand(Actor actor) {
		return System.currentTimeMillis();
	}

	public ResultBlock execute4Poly(Actor actor, long startTime) {
		return null;
	}

	protected ResultECReport execute4ECReport(Actor actor, long startTime) {
		return null;
	}

    /**
     * A name starting with "=" is a formula. For example, "=p" is evaluated and, if p holds "ds1",
     * the name becomes "ds1". If the formula yields null, the empty model is returned without any
     * lookup.
     */
    protected DataModel __us_name2ResultSet(String name){
        Object res[] = dealWithDsName(name);
        if(res[1] != null) return (DataModel)res[1];
        name = (String)res[0];

        return __s_name2ResultSet(name);
    }

    protected DataModel __s_name2ResultSet(String name){
        // Passes the per-name map liveDataModelMap and the calculator's TableDataSource attribute
        // to the utility that looks up the live model.
        return SynchronizedLiveDataModelUtils.getLiveDataModel(liveDataModelMap, calculator, (TableDataSource) calculator.getAttribute(TableDataSource.class), name);
    }

    /**
     * Builds a new model outside the cache, with the injected parameters pushed as a namespace
     * over the calculator. The finally block removes that namespace even when creation throws, so
     * later evaluations do not see the injected values.
     */
    protected DataModel __us_name2New_ResultSet(String name, Map parameterMapInjected){
        Object res[] = dealWithDsName(name);
        if(res[1] != null) return (DataModel)res[1];
        name = (String)res[0];

        NameSpace ns = ParameterMapNameSpace.create(parameterMapInjected);
        calculator.pushNameSpace(ns);
        DataModel model;
        try {
            TableData td = SynchronizedLiveDataModelUtils.getSourceTableData((TableDataSource) calculator.getAttribute(TableDataSource.class), name);
            model = td.createDataModel(calculator);
        } finally {
            calculator.removeNameSpace(ns);
        }
        return model;
    }
    
    /**
     * Returns a two-element array: [0] is the resolved name and [1] is a model to use directly, or
     * null. If evaluation fails, the error is logged and the name is kept unchanged, "=" included.
     */
    protected Object[] dealWithDsName(String name){
    	Object re_array[] = new Object[2];
    	if(name.startsWith("=")){
    		try{
    			Object res = calculator.evalValue(name.substring(1));
    			if(res == null){
					re_array[1] = DataModel.EMPTY_DATAMODEL;
				} else {
					name = res.toString();
				}
    		}catch (UtilEvalError e){
    			String message = "error happens at resovle TableData"
    				+ "\nformula expression is " + name
    				+ "\nerror message is " + e.getMessage();
    			FRContext.getLogger().error(message, e);
    		}
    	}
    	re_array[0] = name;
    	return re_array;
    }

    public void releaseTableData(){
        Iterator iterator = liveDataModelMap.keySet().iterator();
        while (iterator.hasNext()) {
            Object key = (String) iterator.next();
            DataModel rs = liveDataModelMap.get(key);
            // A model whose release throws is logged and skipped, so the remaining models are
            // still released before the map is cleared.
            if (rs != null) {
                try {
	                rs.release();
                } catch (Exception e) {
                    FRContext.getLogger().error(e.getMessage(), e);
                }
            }
        }
        liveDataModelMap.clear();
        SynchronizedLiveDataModelUtils.put(null);
    }

	public DataModel createDBDataModel(DBTableData data, String sql) {
		return SynchronizedLiveDataModelUtils.createDefaultDBDataModel(data,sql);
	}
}
