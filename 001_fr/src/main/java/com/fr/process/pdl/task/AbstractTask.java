/*
 * Base for process tasks. It holds a task's name, join mode, outgoing transitions and layout
 * point, converts them to and from XML and JSON, and drives execution together with a
 * ProcessExecutor. Execution runs executeIn to decide whether the incoming transitions let the
 * task run, then execute, then executeOut to fire the outgoing transitions. The executed flag and
 * the names of executed in and out transitions are copied into a Task4Database record. That record
 * is saved or updated after each new name and removed once the task is done.
 */
package com.fr.process.pdl.task;

import com.fr.data.dao.DAOUtils;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.process.engine.processexecutor.ProcessExecutor;
import com.fr.process.pdl.io.ProcessIOUtils;
import com.fr.process.pdl.processdefine.CenterPoint;
import com.fr.process.pdl.transition.JoinMode;
import com.fr.process.pdl.transition.TransitionImpl;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

//abstract class
public abstract class AbstractTask implements Task {

    // **************************** 需要序列化的成员属性 **********************************************

    private String name;

    // 0: 等待所有入线执行完, 1: 任一入线执行即可
    private int joinMode = 0;

    /**
     * Once true, execute returns at once, and executeIn lets the task through without recording
     * the incoming transition.
     */
    private boolean executed = false;

    private Set outTransitions = new HashSet();

    /**
     * Holds names, not transition objects. These two sets are what the Task4Database record
     * stores.
     */
    private Set executedInTransitions = new HashSet();

    private Set executedOutTransitions = new HashSet();
    
    private Task parentTask;					//父任务

	/**
	 * Created on the first save by createTask and cleared by remove. A null record or one with a
	 * negative id means the task is not stored yet.
	 */
	protected Task4Database datatask; // 持久化对象

    // **************************  临时变量  *********************************
    private CenterPoint centerPoint;

    /**
     * Set by parseJSON only when the incoming oldname differs from the current name.
     */
    private String oldname;

    // 节点功能简述
    private String descript;

    // *************************  需要序列化的成员属性方法  ******************************************
    public String getDescript() {
        return descript;
    }

    public void setDescript(String descript) {
        this.descript = descript;
    }

    public String getOldName() {
        return oldname;
    }

    /**
     * Compares only the task names, and equals builds on this check.
     */
    public boolean equalsMainProper(Object ob) {
        if (ob == null || ob instanceof AbstractTask == false) {
            return false;
        }

        if (!ComparatorUtils.equals(this.name, ((AbstractTask) ob).name)) {
            return false;
        }

        return true;
    }

    /**
     * 判断1.主要属性 2.出线 3.joinMode 4.中点坐标
     */
    public boolean equals(Object ob) {
        // Once the name check passes, ob is known to be an AbstractTask, which makes the casts
        // below possible.
        if (!this.equalsMainProper(ob)) {
            return false;
        }

        if (!ComparatorUtils.equals(this.outTransitions,
                ((AbstractTask) ob).outTransitions)) {
            return false;
        }

        if (this.joinMode != ((AbstractTask) ob).joinMode) {
            return false;
        }

        if (!ComparatorUtils.equals(this.centerPoint,
                ((AbstractTask) ob).centerPoint)) {
            return false;
        }

        return true;
    }

	// **************************  业务逻辑  **********************************************************

	/**
	 * 执行
	 * 
	 * @param pe
	 */
	protected void execute(ProcessExecutor pe) {
		if (isExecuted())
			return;
		this.setExecuted(true);
	}

	/**
	 * 子类若需要在executeIn中进行额外处理则需要重写并且在重写里面执行super.executeIn(),通过对此方法的
	 * 返回值进行判断确定任务是否需要执行
	 * 
	 * @param pe
	 * @param transition
	 * @return 任务是否执行 {true:需要继续执行，false:结束}
	 */
    protected boolean executeIn(ProcessExecutor pe, TransitionImpl transition) {
        // An executed task passes without being added to the executor and without recording the
        // transition.
        if (isExecuted())
            return true;

        // 有些task的transition在xml中的是不存在的，所以要先把task加入，不然删除他的transition时会遇到没有task的错误
        pe.addTask(this);

        // Set add returns false for a name already recorded, so the record is stored only when a
        // new in transition arrives.
        if (transition != null && this.addExecutedInTransition(transition.getName())) {
            this.saveOrUpdate();
        }

        // A back transition lets the task run without applying the join rule. getInTransitions
        // also leaves back transitions out of the count.
        if (transition != null && transition.isBack()) {
            return true;
        }

        if (this.getJoinMode() == JoinMode.SINGLE) {
            return true;
        } else if (this.getJoinMode() == JoinMode.ALL) {
            // With ALL, the task runs only once every non-back incoming transition is recorded.
            // For example, two incoming lines give false on the first arrival (2 vs 1) and true on
            // the second (2 vs 2). Any join mode other than SINGLE or ALL returns false.
            if (this.getInTransitions(pe).size() == this.getExecutedInTransitions().size()) {
                return true;
            }
            return false;
        }
        return false;
    }

	/**
	 * 依次执行未执行过的出线, 最后一条出线执行前删除本任务
	 * 
	 * @param pe
	 */
	protected void executeOut(ProcessExecutor pe) {
		// index is compared with size to spot the last transition in iteration order. An empty set
		// fires nothing and never removes the task.
		Set pointed = getOutTransitions();
		int size = pointed.size();
		int index = 0;
		Iterator it = pointed.iterator();

		while (it.hasNext()) {
			index++;

			TransitionImpl transition = (TransitionImpl) it.next();
			
			// A transition whose name is already recorded is not fired again.
			if (this.getExecutedOutTransitions().contains(transition.getName())) {
				// 执行过. As the last element, it still removes the task.
				if (index == size) {
					pe.removeTask(this);
					this.remove();
				}
				continue;
			}
			
			if (this.addExecutedOutTransition(transition.getName())) {
        		// 保存完数据,此时如果异常，执行过的线就已经保存了
				this.saveOrUpdate();
			}
			
			// The task leaves the executor and its record is deleted before the last transition
			// fires.
			if (index == size) {
				// 最后一个完成的任务删除，防止上面产生的异常
        		pe.removeTask(this);
        		this.remove();
			}
			
			pe.executeTransition(transition);
		}
	}

	public boolean isExecuted() {
		return executed;
	}

	public void setExecuted(boolean executed) {
		this.executed = executed;
	}
	
	public String getType(){
		return DAOUtils.getClassNameWithOutPath(this.getClass()).toLowerCase();
	}

	/** 持久化相关 ************ */
	private Task4Database createTask() {
		// Reuses any existing record and copies the current executed flag and both name sets into
		// it, so every save or update writes the latest state.
		if (datatask == null) {
			datatask = new Task4Database(getName(), isExecuted(), this.executedInTransitions, this.executedOutTransitions);
		}else{
			datatask.setExecuted(this.isExecuted());
			datatask.setExecutedInTransitions(this.executedInTransitions);
			datatask.setExecutedOutTransitions(this.executedOutTransitions);
		}
		return datatask;
	}

	/**
	 * 设置持久化对象
	 * 
	 * @param td
	 */
	public void setTask4Database(Task4Database td) {
		datatask = td;
	}

	public Task4Database getTask4Database() {
		return datatask;
	}

	protected long saveOrUpdate() {
		// Saves a record that has no id and updates one that has; a failed update returns -1.
		if (createTask().getId() < 0){
			return save();
		}else{
			if (update()){
				return datatask.getId();
			}
		}
		return -1;
	}

	protected long save() {
		// createTask must run before datatask is read, because it may create the record.
		createTask().setId(Task4Database.getDaoAccess().save(datatask));
		return datatask.getId();
	}

	protected boolean update() {
		return Task4Database.getDaoAccess().update(createTask());
	}

	public String getID() {

		// Reading the id has a side effect: a task without a stored record is saved first, and the
		// new record's id is returned.
		if (this.datatask == null || this.datatask.getId() < 0) {
			return new StringBuffer().append(save()).toString();
		}

		return new StringBuffer().append(this.datatask.getId()).toString();
	}

	public void remove() {
		// Does nothing when no record exists. Otherwise it deletes the record and drops the
		// reference, so the next save creates a new one.
		if (datatask == null)
			return;
		this.datatask.remove();
		this.datatask = null;
	}

	public boolean addExecutedInTransition(String name) {
		return this.executedInTransitions.add(name);
	}

	public boolean removeExecutedInTransition(String name) {
		return this.executedInTransitions.remove(name);
	}

	public boolean addExecutedOutTransition(String name) {
		return this.executedOutTransitions.add(name);
	}

	public boolean removeExecutedOutTransition(String name) {
		return this.executedOutTransitions.remove(name);
	}

	public boolean addOutTransition(TransitionImpl transition) {
		return this.outTransitions.add(transition);
	}

	public boolean removeOutTransition(TransitionImpl transition) {
		return this.outTransitions.remove(transition);
	}

	public Set getInTransitions(ProcessExecutor pe) {
		// Back transitions are removed from the set the process definition returns. The join count
		// in executeIn depends on this filtering.
		Set set = pe.getProcessDefine().getInTransitions(this);
		Iterator it = set.iterator();
		TransitionImpl transition;
		
		//把入口是死循环的线去掉
		while(it.hasNext()){
			transition = (TransitionImpl)it.next();
			if (transition.isBack()){
				it.remove();
			}
		}
		
		return set;
	}

	// getters and setters
	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public CenterPoint getCenterPoint() {
		return centerPoint;
	}

	public void setCenterPoint(CenterPoint centerPoint) {
		this.centerPoint = centerPoint;
	}

	public Set getOutTransitions() {
		return outTransitions;
	}

	public Set getExecutedInTransitions() {
		return executedInTransitions;
	}

	public Set getExecutedOutTransitions() {
		return executedOutTransitions;
	}
	
	public int getJoinMode() {
		return this.joinMode;
	}

	public void setJoinMode(int i) {
		this.joinMode = i;
	}

	public void setParent(Task task){
		this.parentTask = task;
	}
	
	public Task getParent(){
		return this.parentTask;
	}
	
	protected int hashCode4Properties() {
		return 0;
	}

	public boolean equals4Properties(Object obj) {
		return false;
	}

	// **************************** Xml Transform ************************************
	public void readXML(XMLableReader reader) {
		// Called once per node. The attributes carry descript, and each child element sets one
		// property chosen by its tag name.
		if (reader.isAttr()){
			this.setDescript(reader.getAttrAsString("descript", null));
		}
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();

			if (tagName.equals("Name")) {
				this.setName(reader.getElementValue());
			} else if (tagName.equals("JoinMode")) {
				// The element text must be an integer, or the Integer constructor throws
				// NumberFormatException.
				this.setJoinMode(new Integer(reader.getElementValue()));
			} else if (tagName.equals("Transitions")) {
				this.outTransitions = ProcessIOUtils.readSetTransition(reader);
			} else if (tagName.endsWith(CenterPoint.XML_TAG)) {
				CenterPoint cp = new CenterPoint();
				reader.readXMLObject(cp);
				this.setCenterPoint(cp);
			}
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		// Writes descript as an attribute of the element the caller has already opened, so it must
		// come before any child tag.
		writer.attr("descript", this.getDescript());
		writer.startTAG("Name").textNode(this.getName()).end();
		writer.startTAG("JoinMode").textNode(new StringBuffer().append(this.getJoinMode()).toString()).end();
		if (this.centerPoint != null){
			this.centerPoint.writeXML(writer);
		}
		ProcessIOUtils.writeSetTransition(this.getOutTransitions(), writer);
	}

	// **************************** JSON Transform ***********************************************
	public void parseJSON(JSONObject jo) {
		// Any error silently ends parsing at that key, leaving the fields set before it in place.
		try {
			if (jo.has("name")) {
				this.setName(jo.getString("name"));
			}
			if (jo.has("oldname")) {
				// Reads the current name, so the name must already be set, by this call or
				// earlier, before oldname is compared.
				if (!this.name.equals(jo.getString("oldname"))) {
					this.oldname = jo.getString("oldname");
				}
			}
			if (jo.has("descript")) {
				this.setDescript(jo.getString("descript"));
			}
			if (jo.has("joinMode")) {
				this.setJoinMode(jo.getInt("joinMode"));
			}
			if (jo.has("centerPoint")) {
				this.centerPoint = new CenterPoint();
				this.centerPoint.parseJSON(jo.getJSONObject("centerPoint"));
			}
			if (jo.has("transitions")) {
				JSONArray ja = jo.getJSONArray("transitions");
				int len = ja.length();

				// Parsed transitions are added to the existing set rather than replacing it,
				// unlike readXML.
				for (int i = 0; i < len; i++) {
					TransitionImpl transition = new TransitionImpl();
					transition.parseJSON(ja.getJSONObject(i));
					this.outTransitions.add(transition);
				}
			}

		} catch (Exception e) {
		}

	}

	public JSONObject createJSON() {
		JSONObject jo = new JSONObject();
		try {
			jo.put("name", this.getName());
			jo.put("joinMode", this.getJoinMode());
			// The type is the lowercased class name, the same form that JSONUtils.getType compares
			// in parseTask.
			jo.put("type", this.getType());
			if (this.centerPoint != null){
				jo.put("centerPoint", this.centerPoint.createJSON());
			}
			if (StringUtils.isNotEmpty(this.descript)) {
				jo.put("descript", this.descript);
			}
			if (this.outTransitions.size() > 0) {
				Iterator it = this.outTransitions.iterator();
				JSONArray ja = new JSONArray();
				TransitionImpl transition;
				while (it.hasNext()) {
					transition = (TransitionImpl) it.next();
					ja.put(transition.createJSON());
				}
				jo.put("transitions", ja);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jo;
	}

	public boolean checkUser(ProcessExecutor pe) {
		return true;
	}
	
	public abstract String getReportName()throws Exception;
	
	public Object clone4Exe() throws CloneNotSupportedException {
		// super.clone makes a shallow copy. The clone therefore shares outTransitions, centerPoint
		// and the persistence record and keeps the executed flag, but gets empty executed-name
		// sets.
		AbstractTask ct = (AbstractTask)super.clone();
		
		ct.executedInTransitions = new HashSet();
		ct.executedOutTransitions = new HashSet();
		
		return ct;
	}
}
