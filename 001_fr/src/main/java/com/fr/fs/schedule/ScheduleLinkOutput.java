/*
 * Persistent link record that ties an output id to a file entry id, with OBJECT_MAPPER describing
 * how its three fields map to columns of the fr_schedule_task_link_output table.
 */
package com.fr.fs.schedule;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;

import java.sql.Types;

/**
 * fr_schedule_task_link_output
 * 
 */
public class ScheduleLinkOutput {
	public static final String TABLE_NAME = "fr_schedule_task_link_output";
	/**
	 * Starts at -1 and keeps that value until setId assigns one, so a freshly constructed link has
	 * no real key yet.
	 */
	private long id = -1;
	private long outputId;
	private long fileEntryId;
	
	/**
	 * Maps field names to columns: id is the primary key column, declared as Types.INTEGER, while
	 * outputId and fileEntryId are plain BIGINT columns whose field names are the ones the DAO
	 * queries by.
	 */
	public static final ObjectTableMapper OBJECT_MAPPER = new ObjectTableMapper(ScheduleLinkOutput.class,
			new Table(TABLE_NAME),new FieldColumnMapper[]{
					new PrimaryKeyFCMapper("id", Types.INTEGER,"id" ,new ColumnSize(20),false,true),
					new CommonFieldColumnMapper("outputId",Types.BIGINT,new ColumnSize(10)),
					new CommonFieldColumnMapper("fileEntryId",Types.BIGINT,new ColumnSize(10)),
			});
	
	public ScheduleLinkOutput() {
		super();
	}
	
	public ScheduleLinkOutput(long outputId,long fileEntryId){
		this.setOutputId(outputId);
		this.setFileEntryId(fileEntryId);
	}
	
	public void setId(long id) {
		this.id = id;
	}
	
	public long getId() {
		return id;
	}

	public void setOutputId(long outputId) {
		this.outputId = outputId;
	}

	public long getOutputId() {
		return outputId;
	}

	public void setFileEntryId(long fineEntryId) {
		this.fileEntryId = fineEntryId;
	}
	
	public long getFileEntryId() {
		return fileEntryId;
	}
	

}
