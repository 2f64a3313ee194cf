/*
 * Exposes the current visit records as a four-column table for monitoring. The constructor fetches
 * the record list once from SessionDealWith, and every table call reads that snapshot.
 * createDataModel returns the object itself, so one instance always shows the same rows, and a new
 * instance is needed to see newer visits. Each row is a JSONObject whose keys are mapped to column
 * positions in getValueAt.
 */
package com.fr.web.platform.cpt.server;

import com.fr.base.FRContext;
import com.fr.data.AbstractParameterTableData;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.web.core.SessionDealWith;

import java.util.List;

 /**
 * ServerVisitStateTableData.
 * 读取当前的访问情况，用于监控。
 */
public class ServerVisitStateTableData extends AbstractParameterTableData implements DataModel {
    
    /**
     * Column names by position; getValueAt must keep the same order of keys: name, ip, user,
     * startTime.
     */
    private String[] names = {"reportName","userIP","userName","visitStartTime"};

    private List visitRecordList;

    /**
     * On JSONException the error is logged and visitRecordList is left unassigned.
     */
    public ServerVisitStateTableData(){  
        try {
            visitRecordList = SessionDealWith.getVisitInforFromSession();
        } catch (com.fr.json.JSONException e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
    }

	public DataModel createDataModel(Calculator calculator) {
		return this;
	}

	public int getColumnCount() throws TableDataException {
		return names.length;
	}

	public String getColumnName(int columnIndex) throws TableDataException {
		return names[columnIndex];
	}

	public boolean hasRow(int rowIndex) throws TableDataException {
		// Both bounds are checked, so -1 and size() both give false.
		return (visitRecordList.size() > rowIndex) && (rowIndex >= 0);
	}

	public int getRowCount() throws TableDataException {
		return visitRecordList.size();
	}

	public Object getValueAt(int rowIndex, int columnIndex)
			throws TableDataException {
		try {
			JSONObject stateJO = (JSONObject) visitRecordList.get(rowIndex);

			if (columnIndex == 0) {
				return stateJO.getString("name");
			} else if (columnIndex == 1) {
				return stateJO.getString("ip");
			} else if (columnIndex == 2) {
				return stateJO.getString("user");
			} else {
				return stateJO.getString("startTime");
			}
		} catch (JSONException e) {
			FRContext.getLogger().error(e.getMessage(), e);
			return null;
		}
	}

	public void release() throws Exception {
	}

}
