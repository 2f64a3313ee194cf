/*
 * Holds the stored execution state of one task: its name, whether it has run, and the names of the
 * inbound and outbound transitions already taken. One DaoAccess and one ObjectTableMapper are
 * created on first request and shared by all instances. save stores the record and keeps the
 * returned id, which update and remove then need.
 */
package com.fr.process.pdl.task;

import com.fr.base.FRContext;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.fs.dao.DaoAccess;
import com.fr.fs.dao.DaoObject;

import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;

public class Task4Database extends DaoObject
{
	/**
	 * These three constants spell the names of the state properties below.
	 */
	public static final String EXECUTED="executed";
	public static final String EXECUTEDIN="executedInTransitions";
	public static final String EXECUTEDOUT="executedOutTransitions";
	
	private static DaoAccess daoAccess=null;
	private static ObjectTableMapper tableMapper=null;
	private String name;
	private boolean executed=false;
	/**
	 * Sets of transition names; they start empty for a new record.
	 */
	private Set executedInTransitions=new HashSet();
	private Set executedOutTransitions=new HashSet();
	
	public Task4Database()
	{
		super();
	}
	
	public Task4Database(String name)
	{
		super();
		this.name=name;
	}
	
	/**
	 * The given sets are stored as passed, so the caller and this record share them.
	 */
	public Task4Database(String name,boolean executed,Set executedInTransitions,Set executedOutTransitions)
	{
		super();
		this.name=name;
		this.executed=executed;
		this.executedInTransitions=executedInTransitions;
		this.executedOutTransitions=executedOutTransitions;
	}
	
	/**
	 * Created on the first call and reused afterwards.
	 */
	public static DaoAccess getDaoAccess()
	{
		if(daoAccess==null)
		{
			daoAccess=new DaoAccess(Task4Database.class);
		}
		
		return daoAccess;
	}
	
	public static ObjectTableMapper getObjectTableMapper()
	{
		if(tableMapper==null)
		{
			tableMapper=new Task4DatabaseTableMapper();
		}
		
		return tableMapper;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name=name;
	}

	public boolean isExecuted() {
		return executed;
	}

	public void setExecuted(boolean executed) {
		this.executed=executed;
	}

	public Set getExecutedInTransitions() {
		return executedInTransitions;
	}

	public void setExecutedInTransitions(Set executedInTransitions) {
		this.executedInTransitions=executedInTransitions;
	}

	public Set getExecutedOutTransitions() {
		return executedOutTransitions;
	}

	public void setExecutedOutTransitions(Set executedOutTransitions) {
		this.executedOutTransitions=executedOutTransitions;
	}

	protected int hashCode4Properties() {
		return 0;
	}

	public boolean equals4Properties(Object obj) {
		return false;
	}
	
	public void save()
	{
		setId(getDaoAccess().save(this));
	}
	
	public void update()
	{
		// A negative id means the record has not been saved, so update and remove only log and
		// return.
		if(getId()<0)
		{
			FRContext.getLogger().log(Level.INFO,"Need ID to update!");
			return ;
		}
		
		getDaoAccess().update(this);
	}
	
	public void remove()
	{
		if(getId()<0)
		{
			FRContext.getLogger().log(Level.INFO,"Need ID to remove!");
			return ;
		}
		
		getDaoAccess().removeByID(getId());
	}
}
