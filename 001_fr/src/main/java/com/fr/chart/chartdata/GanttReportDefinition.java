/*
 * Describes where a Gantt chart takes each of its seven values (planned and real start and end,
 * step, item and progress) as untyped objects beside the inherited ReportDataDefinition content.
 * writeXML emits one named wrapper tag per value after the parent content. readXML dispatches on
 * that wrapper name to a private helper that reads the O child through GeneralXMLTools, so the
 * wrappers may appear in any order. clone starts from the parent's copy and then replaces every
 * value that is FCloneable with its own clone.
 */
package com.fr.chart.chartdata;

import com.fr.base.chartdata.BaseGanttReportDefinition;
import com.fr.general.ComparatorUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.FCloneable;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

/**
 * 甘特图的数据定义
 */
public class GanttReportDefinition extends ReportDataDefinition implements BaseGanttReportDefinition {
    private static final long serialVersionUID = 9023821727217536534L;
    public static final String XML_TAG = "GanttReportDefinition";

	/**
	 * The seven values carry no type check: whatever GeneralXMLTools.readObject returns, or any
	 * setter receives, is stored as is.
	 */
	private Object step;
	private Object planStart;
	private Object planEnd;
	private Object realStart;
	private Object realEnd;
	private Object progress;
	private Object item;

	public void setRealStart(Object realStart) {
		this.realStart = realStart;
	}
	
	public Object getRealStart() {
		return this.realStart;
	}
	
	public void setRealEnd(Object realEnd) {
		this.realEnd = realEnd;
	}
	
	public Object getRealEnd() {
		return this.realEnd;
	}
	
	public void setPlanStart(Object planStart) {
		this.planStart = planStart;
	}
	
	public Object getPlanStart() {
		return this.planStart;
	}
	
	public void setPlanEnd(Object planEnd) {
		this.planEnd = planEnd;
	}
	
	public Object getPlanEnd() {
		return this.planEnd;
	}
	
	public void setStep(Object step) {
		this.step = step;
	}
	
	public Object getStep() {
		return this.step;
	}
	
	public void setItem(Object item) {
		this.item = item;
	}
	
	public Object getItem() {
		return this.item;
	}
	
	public void setProgress(Object progress) {
		this.progress = progress;
	}
	
	public Object getProgress() {
		return this.progress;
	}

	public void readXML(XMLableReader reader) {
		// The parent reads its own elements first; a tag that none of the seven branches knows is
		// passed over here without error.
		super.readXML(reader);
    	if (reader.isChildNode()) {
        	String tagName = reader.getTagName();
        	// Each branch matches one wrapper name written by writeXML; renaming a tag on one side
        	// without the other makes that value silently stay unset after reading.
        	if (ComparatorUtils.equals("realStartDefinition", tagName)){
				readRealStar(reader);
			} else if (ComparatorUtils.equals("realEndDefinition", reader.getTagName())) {
				readRealEnd(reader);
			} else if (ComparatorUtils.equals("planStartDefinition", reader.getTagName())) {
				readPlanStar(reader);
			} else if (ComparatorUtils.equals("planEndDefinition", reader.getTagName())) {
				readPlanEnd(reader);
			} else if (ComparatorUtils.equals("itemDefinition", reader.getTagName())) {
				readItem(reader);
			} else if (ComparatorUtils.equals("progressDefinition", reader.getTagName())) {
				readProgress(reader);
			} else if (ComparatorUtils.equals("stepDefinition", reader.getTagName())) {
				readStep(reader);
			}
    	}
    }

	/**
	 * Each read helper has the same shape: an inner reader that ignores every child except one
	 * named O and hands that to the matching setter; if a wrapper holds several O children, the
	 * last one read wins.
	 */
	private void readRealStar(XMLableReader reader) {
		reader.readXMLObject(new XMLReadable() {
			public void readXML(XMLableReader reader) {
				if (reader.isChildNode()) {
					String tagName = reader.getTagName();
					if ("O".equals(tagName)) {
						GanttReportDefinition.this.setRealStart(GeneralXMLTools.readObject(reader));
					}
				}
			}
		});
	}

	private void readRealEnd(XMLableReader reader) {
		reader.readXMLObject(new XMLReadable() {
			public void readXML(XMLableReader reader) {
				if (reader.isChildNode()) {
					String tagName = reader.getTagName();
					if ("O".equals(tagName)) {
						GanttReportDefinition.this.setRealEnd(GeneralXMLTools.readObject(reader));
					}
				}
			}
		});
	}
	
	private void readPlanStar(XMLableReader reader) {
		reader.readXMLObject(new XMLReadable() {
			public void readXML(XMLableReader reader) {
				if (reader.isChildNode()) {
					String tagName = reader.getTagName();
					if ("O".equals(tagName)) {
						GanttReportDefinition.this.setPlanStart(GeneralXMLTools.readObject(reader));
					}
				}
			}
		});
	}
	
	private void readPlanEnd(XMLableReader reader) {
		reader.readXMLObject(new XMLReadable() {
			public void readXML(XMLableReader reader) {
				if (reader.isChildNode()) {
					String tagName = reader.getTagName();
					if ("O".equals(tagName)) {
						GanttReportDefinition.this.setPlanEnd(GeneralXMLTools.readObject(reader));
					}
				}
			}
		});
	}
	
	private void readItem(XMLableReader reader) {
		reader.readXMLObject(new XMLReadable() {
			public void readXML(XMLableReader reader) {
				if (reader.isChildNode()) {
					String tagName = reader.getTagName();
					if ("O".equals(tagName)) {
						GanttReportDefinition.this.setItem(GeneralXMLTools.readObject(reader));
					}
				}
			}
		});
	}
	
	private void readProgress(XMLableReader reader) {
		reader.readXMLObject(new XMLReadable() {
			public void readXML(XMLableReader reader) {
				if (reader.isChildNode()) {
					String tagName = reader.getTagName();
					if ("O".equals(tagName)) {
						GanttReportDefinition.this.setProgress(GeneralXMLTools.readObject(reader));
					}
				}
			}
		});
	}
	
	private void readStep(XMLableReader reader) {
		reader.readXMLObject(new XMLReadable() {
			public void readXML(XMLableReader reader) {
				if (reader.isChildNode()) {
					String tagName = reader.getTagName();
					if ("O".equals(tagName)) {
						GanttReportDefinition.this.setStep(GeneralXMLTools.readObject(reader));
					}
				}
			}
		});
	}

    public void writeXML(XMLPrintWriter writer) {
    	writer.startTAG("GanttReportDefinition");
		super.writeXML(writer);
		// All seven wrappers are written on every call, whatever their value; what appears inside
		// a wrapper when the value is null is decided by GeneralXMLTools.writeObject.
		writer.startTAG("realStartDefinition");
		GeneralXMLTools.writeObject(writer, getRealStart());
		writer.end();
		writer.startTAG("realEndDefinition");
		GeneralXMLTools.writeObject(writer, getRealEnd());
		writer.end();
		writer.startTAG("planStartDefinition");
		GeneralXMLTools.writeObject(writer, getPlanStart());
		writer.end();
		writer.startTAG("planEndDefinition");
		GeneralXMLTools.writeObject(writer, getPlanEnd());
		writer.end();
		// The write order (step, then item, then progress) differs from the order of the read
		// branches, which does not matter because reading matches by tag name.
		writer.startTAG("stepDefinition");
		GeneralXMLTools.writeObject(writer, getStep());
		writer.end();
		writer.startTAG("itemDefinition");
		GeneralXMLTools.writeObject(writer, getItem());
		writer.end();
		writer.startTAG("progressDefinition");
		GeneralXMLTools.writeObject(writer, getProgress());
		writer.end();
		// Closes the GanttReportDefinition tag opened first, so the parent's content and all seven
		// wrappers sit inside it.
		writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
    	// super.clone copies the seven references as they are; the checks below deep-copy only
    	// FCloneable values, so a String or any other non-FCloneable value stays shared by the
    	// original and the copy.
    	GanttReportDefinition cloned = (GanttReportDefinition)super.clone();
        // A null value fails instanceof, so unset fields stay null in the copy without a separate
        // null check.
        if(this.getRealStart() instanceof FCloneable){
        	cloned.setRealStart(((FCloneable)this.getRealStart()).clone());
    	}
        if(this.getRealEnd() instanceof FCloneable){
        	cloned.setRealEnd(((FCloneable)this.getRealEnd()).clone());
    	}
        if(this.getPlanStart() instanceof FCloneable){
        	cloned.setPlanStart(((FCloneable)this.getPlanStart()).clone());
    	}
        if(this.getPlanEnd() instanceof FCloneable){
        	cloned.setPlanEnd(((FCloneable)this.getPlanEnd()).clone());
    	}
        if(this.getStep() instanceof FCloneable){
        	cloned.setStep(((FCloneable)this.getStep()).clone());
    	}
        if(this.getProgress() instanceof FCloneable){
        	cloned.setProgress(((FCloneable)this.getProgress()).clone());
    	}
        if(this.getItem() instanceof FCloneable){
        	cloned.setItem(((FCloneable)this.getItem()).clone());
    	}
        // Values are replaced through the public setters, so any subclass override of a setter
        // also runs during cloning.
        return cloned;
    }

}
