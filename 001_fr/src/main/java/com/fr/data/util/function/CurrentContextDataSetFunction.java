/*
 * Singleton dataset function that reads a named dataset through the current sheet executer's
 * calculator and evaluates a result expression over its rows, optionally filtering the rows first
 * with a condition expression. It returns an FArray, with duplicates removed when the mark is 'G'.
 * A list stored in the calculator under CUR_DSNAME holds the dataset names now being evaluated,
 * which is how recursive references are caught. The column, column-count, column-name and value
 * variants all return null.
 */
package com.fr.data.util.function;

import com.fr.base.DataModelCreator;
import com.fr.base.SynchronizedLiveDataModelUtils;
import com.fr.cache.list.IntList;
import com.fr.data.SingleRowNameSpace;
import com.fr.general.FArray;
import com.fr.general.FRLogger;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.script.Calculator;
import com.fr.stable.DeathCycleException;
import com.fr.stable.StringUtils;
import com.fr.stable.script.Node;

import java.util.HashSet;
import java.util.List;

/**
 * 当前上下文数据集函数, 如果当前没有正在计算的sheet执行器或其计算器, 该函数解析不会生效
 */
public class CurrentContextDataSetFunction extends DataSetFunction {


	private static final CurrentContextDataSetFunction SC = new CurrentContextDataSetFunction();

	public static CurrentContextDataSetFunction getInstance(){
		return SC;
	}

	private CurrentContextDataSetFunction(){

	}


	/*
		在计算环境中设置本参数, 表示当前正在计算的所有datasetname, 防止datasetname之间有依赖关系时的死循环
	 */
	public static final Object CUR_DSNAME = new Object();


	/**
	 * 用于支持类似 func_name('') 的函数
	 *
	 * @param conArray 第一个为结果表达式, 第二个(可选)为过滤条件
	 * @param mark:    标记信息
	 * @return 结果
	 */
	@Override
	public Object resolveFunction(String dsName, Node[] conArray, char mark) {
		// With no expressions or a blank name, it returns null before touching the calculator or
		// the name list.
		if(conArray.length == 0 || StringUtils.isBlank(dsName)){
			return null;
		}

		DataModelCreator creator = SynchronizedLiveDataModelUtils.getSheetExecuter();
		if(creator == null || creator.getCurrentCalculator() == null){
			return null;
		}

		Calculator calculator = creator.getCurrentCalculator();
		List dsNamelist = (List) calculator.getAttribute(CUR_DSNAME);
		// If A's expression refers to B and B's refers back to A, the nested call for A finds A
		// still listed and throws.
		if(dsNamelist.contains(dsName)){
			throw new DeathCycleException("Death cycle exists at calculating " + dsName);
		} else {
			dsNamelist.add(dsName);
		}

		// The finally block removes the name on every exit after it was added, including the early
		// null returns and exceptions, so later evaluations of the same dataset are not taken as a
		// cycle.
		try{
			DataModel dm = SynchronizedLiveDataModelUtils.getSELiveDataModel4Share(calculator, dsName);
			int[] sourceRows = null;
			try{
				if (dm == null || dm.getColumnCount() == 0 || dm.getRowCount() == 0) {
					return null;
				}
				sourceRows = IntList.range(dm.getRowCount());
			} catch (TableDataException e) {
				FRLogger.getLogger().error(e.getMessage(), e);
				return null;
			}
			// Row -1 with the namespace pushed lets the filter expression resolve column names
			// against dm.
			SingleRowNameSpace ns = new SingleRowNameSpace(dm,-1,null);
			calculator.pushNameSpace(ns);

			try {
				//过滤条件
				if (conArray.length > 1){
					sourceRows = fn_source_filter(conArray[1], sourceRows, ns, calculator);
					// A filter that matches no row yields null rather than an empty array.
					if(sourceRows.length ==0){
						return null;
					}
				}
			} finally {
				// Removed in finally, so a throwing filter does not leave the namespace on the
				// calculator's stack.
				calculator.removeNameSpace(ns);
			}
			// 最终返回的数组
			Object[] result_array = fn_cc_ex_result(conArray[0], sourceRows, dm, ns, calculator);

			if('G' == mark){
				// 去重
				HashSet set = new HashSet();
				for(int i =0 ; i < result_array.length; i++){
					set.add(result_array[i]);
				}
				return new FArray(set.toArray(new Object[0]));
			}

			return new FArray(result_array);
		} finally {
			dsNamelist.remove(dsName);
		}

	}


	@Override
	public Object resolveXFunction(String dsName, Node[] conArray, char mark) {
		// The X form behaves exactly like the plain form.
		return resolveFunction(dsName, conArray,mark);
	}

	@Override
	public Object resolveColumn(String dsName, Node[] arr) {
		// Column queries are not supported by this function and yield null.
		return null;
	}

	@Override
	public Object resolveColumnCount(String dsName, Node[] arr) {
		return null;
	}

	@Override
	public Object resolveColumnName(String dsName, Node[] arr) {
		return null;
	}

	@Override
	public Object resolveValue(String dsName, Node[] arr) {
		return null;
	}
}
