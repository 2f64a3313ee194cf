/*
 * Describes a trigger that fires a single time, either right away or at a chosen start time, and
 * stores only the shared trigger columns. analyzeJSON reads startType, startTime and id into a new
 * instance. createJSONConfig adds recurrenceType "once". createTrigger returns a Quartz
 * SimpleTrigger.
 */
package com.fr.fs.schedule.trigger;

import com.fr.base.FRContext;
import com.fr.data.core.db.dml.Table;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.general.DateUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.third.org.quartz.SimpleTrigger;
import com.fr.third.org.quartz.Trigger;

import java.text.ParseException;
import java.util.Date;

/**
 *单次触法
 */
public class OnceITrigger extends ITrigger{
    private static final long serialVersionUID = 1L;
    
    public static final String TABLE_NAME = "fr_once_itrigger";//表名
    public static final int TYPE = 1;
    //单次触法名称
    public static final String NAME = "once";
    
    //基类映射
    public static final ObjectTableMapper OBJECT_MAPPER = new ObjectTableMapper(OnceITrigger.class, 
        new Table(TABLE_NAME),
        ITrigger.ITRIGGER_FIELDMAPPER);

    @Override
	public ITrigger analyzeJSON(JSONObject onceITriggerJSON) {
		try {
			OnceITrigger onceITrigger = null;
			//1、startType
			long startType = onceITriggerJSON.getLong("startType");
			 //2、startTime
			Date startTime = null;
			// An unparsable start time is logged and left null, so createTrigger later throws for
			// start type ON.
			if (startType == ITrigger.ON) {//设置startTime
	            String startTimeString = onceITriggerJSON.getString("startTime");
	            try {
	                startTime = DateUtils.DATETIMEFORMAT2.parse(startTimeString);
	            } catch (ParseException e) {
	            	FRContext.getLogger().error(e.getMessage(), e);
	            }
			}
            
            //3、设置startType和startTime
			onceITrigger = new OnceITrigger();
			onceITrigger.setStartType(startType);
			onceITrigger.setStartTime(startTime);
            
            //4、设置id
            if (onceITriggerJSON.has("id")) {
            	// Without an id key the trigger keeps the default id of -1.
            	onceITrigger.setId(onceITriggerJSON.getLong("id"));
            }
			
			return onceITrigger;
		} catch (JSONException e) {
			// A missing startType key is logged here and yields null.
			FRContext.getLogger().error(e.getMessage(), e);
		}
		return null;
	}
   
    @Override
	public JSONObject createJSONConfig() throws JSONException {
		JSONObject jo = super.createJSONConfig();//获取公用json配置
		// recurrenceType is "once" here, compared with "calendar" and "cronexpression" in the
		// other kinds; no end time is written, since this table has no end time column.
		jo.put("recurrenceType", NAME);
		return jo;
	}
    
    /**
     * 创建出法器
     * @return 触法器
     */
    public Trigger createTrigger() {
        if (this.getStartType() == ITrigger.IMMEDIATE) {
            // Without a start time, Quartz's SimpleTrigger fires once, as soon as it is scheduled.
            return new SimpleTrigger("trigger_" + getId() + "_" + getITriggerIdPrefix(), "ReportJobs");
        } else if (this.getStartType() == ITrigger.ON && getStartTime() != null) {
            // Fires once at the given start time; the stored time zone and end time are not
            // applied to this trigger.
            return new SimpleTrigger("trigger_" + getId() + "_" + getITriggerIdPrefix(), "ReportJobs", getStartTime());
        } else {
            // Refused when start type is ON with a null start time, or is any other value.
            throw new IllegalStateException("The statemenet is illegal.");
        }
    }

    @Override
	public int getITriggerIdPrefix() {
		return TYPE;
	}
}
