/*
 * Holds an ordered list of JoinCondition entries, each pairing a Condition with a join code (0 for
 * and, any other value for or), and treats them as one combined condition. eval folds the entries
 * left to right on a single object, and evalTableData does the same on row indices by narrowing
 * for and and taking unions for or. Dependence, cell-reference edits, formula conversion and
 * correlation analysis are passed on to each child in order. XML and JSON methods save and restore
 * the list, and clone copies every entry.
 */
package com.fr.data.condition;

import com.fr.cache.list.IntList;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.general.data.Condition;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.ArrayUtils;
import com.fr.stable.ColumnRow;
import com.fr.stable.ModColumnRowProvider;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ExTool;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ListCondition extends AbstractCondition {
	/**
	 * Order matters: eval, evalTableData and toString fold the entries left to right, and equals
	 * compares them pairwise by index.
	 */
	private List joinConditionList = null;
	
	public ListCondition() {
		this.joinConditionList = new ArrayList();		
	}
	
	/**
	 * The given list is kept by reference, so its entries skip the null and empty-group filtering
	 * of addJoinCondition.
	 */
	public ListCondition(List conditionList) {
		this.joinConditionList = conditionList;
	}
	
	public int getJoinConditionCount() {
		return joinConditionList.size();
	}
	
	/**
	 * 这个函数中的条件默认认为是用' and '连接的
	 * @param condition
	 */
	public void addCondition(Condition condition) {
		addJoinCondition(new JoinCondition(0, condition));
	}
	
	public void addJoinCondition(int join, Condition condition) {
		addJoinCondition(new JoinCondition(join, condition));
	}
	
	/**
	 * Null conditions and nested ListConditions with no entries are dropped, so an empty group
	 * never adds a term to the fold.
	 */
	public void addJoinCondition(JoinCondition joinCondition) {
		Condition condition = joinCondition.getCondition();
		if(condition == null) {
			return;
		}
		if(condition instanceof ListCondition) {
			if(((ListCondition)condition).getJoinConditionCount() == 0) {
				return;
			}
		}
		joinConditionList.add(joinCondition);
	}
	
	/**
	 * Returns null for an index out of range instead of throwing.
	 */
	public JoinCondition getJoinCondition(int index) {
		if(index < 0 || index >= joinConditionList.size()) {
			return null;
		}
		return (JoinCondition)joinConditionList.get(index);
	}
	
	public void setJoinCondition(int index,JoinCondition joinCondition){
		joinConditionList.set(index, joinCondition);
	}
	
	public void clearJoinConditions() {
		joinConditionList.clear();
	}

	public String[] getDependence() {
		String[] dep = new String[0];
		Iterator it = joinConditionList.iterator();
		while(it.hasNext()) {
			Condition condition = ((JoinCondition)it.next()).getCondition();
			// Joins every child's dependences in list order, keeping duplicates that appear in
			// more than one child.
			dep = (String[])ArrayUtils.addAll(dep, condition.getDependence());
		}
		return dep;
	}
	
	public void modColumnRow(ModColumnRowProvider mod) {
		for (Object aJoinConditionList : joinConditionList) {
			((JoinCondition) aJoinConditionList).getCondition().modColumnRow(mod);
		}
	}
	
	public void formula2Value(Calculator c){
		// Each child must be an AbstractCondition, as the cast requires, or a ClassCastException
		// is thrown.
		Iterator it = joinConditionList.iterator();
		while(it.hasNext()){
			((AbstractCondition)((JoinCondition)it.next()).getCondition()).formula2Value(c);
		}
	}
	
	public void buidExecuteSequenceList(List list, Calculator calculator){
		Iterator it = joinConditionList.iterator();
		while(it.hasNext()){
			((AbstractCondition)((JoinCondition)it.next()).getCondition()).buidExecuteSequenceList(list, calculator);
		}
	}
	
	public boolean eval(Object obj, CalculatorProvider calculator) {	
		return inner_eval(obj, calculator);
	}
	
	/**
	 * 分析关联
	 * @param calculator
	 * @param exTool
	 * @param currentCr
	 */
    public void analyzeCorrelative(CalculatorProvider calculator, ExTool exTool, ColumnRow currentCr) {
        int size = this.getJoinConditionCount();
        for (int i = 0; i < size; i++) {
            getJoinCondition(i).analyzeCorrelative(calculator, exTool, currentCr);
        }
    }
    
    @Override
    public int[] evalTableData(DataModel resultSet, int[] sourceIndices, int currentColumnIndex, CalculatorProvider calculator) {

        int[] res = new int[0];
        if (resultSet == null) {
            return res;
        }

        // If the row count cannot be read, the error is logged and rowCount stays 0.
        int rowCount = 0;
        try {
            rowCount = resultSet.getRowCount();
        } catch (TableDataException e) {
            FRLogger.getLogger().error(e.getMessage(), e);
        }
        // With no incoming indices, every row from 0 to rowCount - 1 is a candidate.
        if (sourceIndices == null) {
            res = IntList.range(rowCount);
        } else {
            res = sourceIndices;
        }

        int conditionCount = getJoinConditionCount();
        for (int ci = 0; ci < conditionCount; ci++) {
            JoinCondition joinCondition = getJoinCondition(ci);
            Condition condition = joinCondition.getCondition();
            // The first entry, and any and entry, narrows the current result. An or entry (join 1)
            // is evaluated against the original sourceIndices, not the narrowed set, and its rows
            // are unioned in. Example: with 5 rows, the first entry keeps {1,3} and an or entry
            // keeps {0,1}, giving {0,1,3}. A join code other than 0 or 1 after the first entry
            // leaves res unchanged.
            if (ci == 0 || joinCondition.getJoin() == 0) {
                res = condition.evalTableData(resultSet, res, currentColumnIndex, calculator);
            } else if (joinCondition.getJoin() == 1) {
                res = IntList.unionArray(res, condition.evalTableData(resultSet, sourceIndices, currentColumnIndex, calculator));
            }
        }
        return res;
    }
	
	private boolean inner_eval(Object obj, CalculatorProvider calculator){
		// An empty list matches everything.
		int count = getJoinConditionCount();
        if (count <= 0){
            return true;
        }
        
        boolean result = false;
        // There is no precedence: the fold runs strictly left to right, so A or B and C means (A
        // or B) and C. Because of && and ||, a later condition is not evaluated once the result is
        // already decided.
        for (int i = 0; i < count; i++){
	 		JoinCondition joinCondition = getJoinCondition(i);
	 		int join = joinCondition.getJoin();
	 		Condition condition = joinCondition.getCondition();
	 		if(i == 0) {
	 			result = condition.eval(obj, calculator);
	 		} else {
	 			if(join == 0) {
	 				result = result && condition.eval(obj, calculator);
	 			} else {
	 				result = result || condition.eval(obj, calculator);
	 			}
	 		}
	 	}
        return result;
	}

    public String toString() {
        StringBuffer sBuf = new StringBuffer();
        sBuf.append('(');
        
        // Produces text such as (A and B or C), where any join code other than 0 prints as or.
        for (int i = 0; i < joinConditionList.size(); i++) {
            JoinCondition joinCondition = (JoinCondition) joinConditionList.get(i);
            if (i != 0) {
                if (joinCondition.getJoin() == 0){
                    sBuf.append(" and ");
                }else{
                    sBuf.append(" or ");
                }
            }
            
            if (joinCondition.getCondition() != null){
                sBuf.append(joinCondition.getCondition().toString());
            }
        }
        sBuf.append(')');
        
        return sBuf.toString();
    }

    /**
     * 是否相等
     * @return 相等则返回true
     */
    public boolean equals(Object obj) {
        if(obj==null || !(obj instanceof ListCondition)){
        	return false;
        }
		ListCondition newCondition = (ListCondition)obj;
		if(newCondition.getJoinConditionCount()!=this.getJoinConditionCount()){
            return false;
		}
		// The match is order-sensitive: the same entries in a different order are not equal.
		for(int i=0;i<this.getJoinConditionCount();i++){
            if(!ComparatorUtils.equals(newCondition.getJoinCondition(i),this.getJoinCondition(i))){
           		return false;
            }
		}
		return true;
    }
    
    public void readXML(XMLableReader reader) {
		// Attributes arrive first for the element, so clearing here keeps a second read from
		// appending to old entries.
		if (reader.isAttr()) {
            clearJoinConditions();
		}
    	
    	if(reader.isChildNode()){
    		if(reader.getTagName().equals("JoinCondition")){
    			JoinCondition joinCondition = new JoinCondition();
    			// Entries read here bypass the filtering in addJoinCondition.
    			joinConditionList.add(joinCondition);
    			reader.readXMLObject(joinCondition);
    		}
    	}
	}
	
	/**
	 * Only the entries are written; this method opens no enclosing tag.
	 */
	public void writeXML(XMLPrintWriter writer) {
		int count = getJoinConditionCount();
    	for(int i=0;i<count;i++){
    		JoinCondition joinCondition = getJoinCondition(i);
    		joinCondition.writeXML(writer);
    	}
	}

    public Object clone() throws CloneNotSupportedException {
		ListCondition newCondition = (ListCondition)super.clone();
		
		// Each JoinCondition is cloned, so changes to the copy's list or entries do not reach the
		// original.
		List newJoinConditionList = new ArrayList();
    	for(int index = 0; index < getJoinConditionCount(); index++){
    		newJoinConditionList.add(getJoinCondition(index).clone());
    	}
    	newCondition.joinConditionList = newJoinConditionList;
		
		return newCondition;
    }
    
    public JSONObject createJSON() throws Exception {
        JSONObject jo = super.createJSON();
        // Only each child condition's JSON goes into the array, not its join code. An empty list
        // writes no commonconditions key.
        if (getJoinConditionCount() > 0) {
            JSONArray ja = new JSONArray();
            for (int i = 0; i < getJoinConditionCount(); i++) {
                ja.put(getJoinCondition(i).getCondition().createJSON());
            }
            jo.put("commonconditions", ja);
        }
        return jo;
    }

    public void parseJSON(JSONObject jo) throws Exception {
        JSONArray ja = jo.getJSONArray("commonconditions");
        int len = ja.length();
        // Each entry becomes a CommonCondition added with join 0, so a round trip through
        // createJSON turns every or into and. New entries are appended to any already present.
        for (int i = 0; i < len; i++) {
            CommonCondition cc = new CommonCondition();
            cc.parseJSON(ja.getJSONObject(i));
            this.addCondition(cc);
        }
    }

}
