/*
 * Base class for the schedule trigger kinds. It holds the fields every kind shares (id, version,
 * time zone, start type and time, end time) and supplies the column mappers each subclass's table
 * mapper starts from. It also writes the shared JSON keys. Subclasses parse JSON into a new
 * instance with analyzeJSON, extend createJSONConfig with their own keys, and build the Quartz
 * trigger in createTrigger, naming it with getITriggerIdPrefix. IMMEDIATE ignores the start time,
 * while ON requires one.
 */
package com.fr.fs.schedule.trigger;

import com.fr.base.FRContext;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FCValueMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.general.ComparatorUtils;
import com.fr.general.DateUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;
import com.fr.third.org.quartz.Trigger;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;
import java.util.TimeZone;

import oracle.sql.TIMESTAMP;

public abstract class ITrigger implements XMLable {
	
	/**
	 * 表如序号为-2表示等待状态
	 */
	public static int WAITSTATE = -2;
	
	//开始类型：立即开始
    public static final int IMMEDIATE = 1;
    
    //开始类型：指定时间开始
    public static final int ON = 2;
    
    //公用字段映射
    public static final FieldColumnMapper[] ITRIGGER_FIELDMAPPER = {new PrimaryKeyFCMapper("id", Types.INTEGER, new ColumnSize(20), false, true),
    	new CommonFieldColumnMapper("timeZoneID", Types.VARCHAR, "timezone_id", new ColumnSize(255), true),
		new CommonFieldColumnMapper("startType", Types.INTEGER, "start_type", new ColumnSize(5), true),
        new CommonFieldColumnMapper("startTime", Types.TIMESTAMP, "startTime", new ColumnSize(), true, new FCValueMapper() {
            // Field values are written to the column unchanged.
            public Object field2Value(Object field) {
                return field;
            }

            public Object value2Field(Object value) {
            	// On read, a JDBC Timestamp or an Oracle TIMESTAMP becomes a java.util.Date for
            	// the same instant, matching the Date type of startTime; any other value,
            	// including null, passes through unchanged.
            	if (value instanceof Timestamp) {
            		Timestamp timestamp = (Timestamp)value;
            		return new java.util.Date(timestamp.getTime());
            	} else if (value instanceof TIMESTAMP) {
            		try {
						Timestamp timestamp = ((TIMESTAMP)value).timestampValue();
						return new java.util.Date(timestamp.getTime());
					} catch (SQLException e) {
						// If the Oracle conversion fails, the error is logged and the raw Oracle
						// value is returned.
						FRContext.getLogger().error(e.getMessage(), e);
					}
            	}
                return value;
            }
        }), 
    };
    
    //结束时间映射
    public static CommonFieldColumnMapper EndTimeFieldMapper = new CommonFieldColumnMapper("endTime", Types.TIMESTAMP, "endTime", new ColumnSize(), true, new FCValueMapper() {
    	public Object field2Value(Object field) {
            return field;
        }

        // Same conversion as the start-time mapper. It is kept out of ITRIGGER_FIELDMAPPER, so
        // only the calendar and cron tables, which add it, get an endTime column.
        public Object value2Field(Object value) {
        	if (value instanceof Timestamp) {
        		Timestamp timestamp = (Timestamp)value;
        		return new java.util.Date(timestamp.getTime());
        	} else if (value instanceof TIMESTAMP) {
        		try {
					Timestamp timestamp = ((TIMESTAMP)value).timestampValue();
					return new java.util.Date(timestamp.getTime());
				} catch (SQLException e) {
					FRContext.getLogger().error(e.getMessage(), e);
				}
        	}
            return value;
        }
    });
    
    private static final long serialVersionUID = 1L;
    
    /**
     * Stays -1 until an id comes from JSON or the database, and it appears in Quartz trigger
     * names, for example "trigger_-1_1".
     */
    private long id = -1;//每个ITrigger对象的id
    
    /**
     * Absent from the JSON and from the column mappers shown; it only takes part in equals.
     */
    private long version;
    
    /**
     * Set to the JVM's zone when the object is created; none of the analyzeJSON methods change it,
     * so triggers built from JSON keep this default.
     */
    private String timeZoneID = TimeZone.getDefault().getID();//时区id
    
    private long startType = ITrigger.IMMEDIATE;//开始类型
    
    private Date startTime = null;//如果start type 是ON，就是开始时间
    
    private Date endTime = null;//结束时间
    
    /**
     * 创建公共的json文件
     * @return
     * @throws JSONException
     */
    public JSONObject createJSONConfig() throws JSONException {
        // id and startType are always written, but startTime only when set, in DATETIMEFORMAT2,
        // the format analyzeJSON parses.
        JSONObject jo = new JSONObject();
        //设置id
        jo.put("id", getId());
        //设置startType
        jo.put("startType", getStartType());
        //设置startTime
        Date startTime = this.getStartTime();
        if (startTime != null) {
            String startTimeString = DateUtils.DATETIMEFORMAT2.format(startTime);
            jo.put("startTime", startTimeString);
        }
        
        return jo;
    }
    
    /**
     * 创建不同触法器的触法方法，由具体的子类去实现
     * @return
     */
    public abstract Trigger createTrigger();
    
    /**
     * Returns the kind's TYPE constant, used as the last part of the Quartz trigger name.
     */
    public abstract int getITriggerIdPrefix();
    
    /**
     * 解析json对象,建立触法器
     * @param json
     * @return
     */
    public abstract ITrigger analyzeJSON(JSONObject json);
    
    public long getId() {
        return this.id;
    }

    public long getVersion() {
        return this.version;
    }

    public String getTimeZoneID() {
        return this.timeZoneID;
    }

    public long getStartType() {
        return this.startType;
    }

    public Date getStartTime() {
        return this.startTime;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    public void setTimeZoneID(String timeZoneID) {
        this.timeZoneID = timeZoneID;
    }

    public void setStartType(long startType) {
        this.startType = startType;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public void readXML(XMLableReader reader) {
    }

    public void writeXML(XMLPrintWriter writer) {
    }

    public boolean equals(Object obj) {
    	if (!(obj instanceof ITrigger)) {
            return false;
        }
        ITrigger onceITrigger = (ITrigger) obj;
        // Compares the shared fields except endTime; subclasses that override equals choose for
        // themselves which fields count.
        return (onceITrigger.getId() == this.getId()
                && onceITrigger.getVersion() == this.getVersion()
                && ComparatorUtils.equals(onceITrigger.getStartTime(), this.getStartTime())
                && onceITrigger.getStartType() == this.getStartType()
                && ComparatorUtils.equals(onceITrigger.getTimeZoneID(), this.getTimeZoneID()));
    }

    public Object clone() throws CloneNotSupportedException {
    	ITrigger cloned = (ITrigger) super.clone();
        if (startTime != null) {
            // startTime gets its own copy, so changing the clone's Date does not change this
            // object.
            cloned.startTime = (Date) this.startTime.clone();
        }
        return cloned;
    }

	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}
}
