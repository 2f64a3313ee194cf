/*
 * Pairs a display label with a Condition. CustomGrouper evaluates the condition to choose the
 * group's rows and labels that group with display. It is written as a ConditionGroup element with
 * a display attribute and an optional Condition child.
 */
package com.fr.report.cell.cellattr.core.group;

import com.fr.base.BaseUtils;
import com.fr.data.core.DataCoreXmlUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.Condition;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;
import java.io.Serializable;

/**
 * 自定义分组中的一组: 满足条件的行归入这一组, 显示为 display.
 */
public class ConditionGroup implements XMLable, Cloneable, Serializable {
    private String display;
    private Condition condition;

    public ConditionGroup() {
    }

    public ConditionGroup(String display, Condition condition) {
        this.display = display;
        this.condition = condition;
    }

    public String getDisplay() {
        return display;
    }

    public void setDisplay(String display) {
        this.display = display;
    }

    public Condition getCondition() {
        return condition;
    }

    public void setCondition(Condition condition) {
        this.condition = condition;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // The attribute event supplies display, and a missing display becomes null. A
            // Condition child node is parsed by DataCoreXmlUtils; other children are ignored.
            display = reader.getAttrAsString("display", null);
        } else if (reader.isChildNode() && "Condition".equals(reader.getTagName())) {
            condition = DataCoreXmlUtils.readCondition(reader);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("ConditionGroup");
        // Null fields are left out, so a read-back object has them null again.
        if (display != null) {
            writer.attr("display", display);
        }
        if (condition != null) {
            DataCoreXmlUtils.writeXMLCondition(writer, condition);
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        ConditionGroup cloned = (ConditionGroup) super.clone();
        // The condition is copied so the clone can be changed on its own; the display string is
        // immutable and is shared.
        if (condition != null) {
            cloned.condition = (Condition) BaseUtils.cloneObject(condition);
        }
        return cloned;
    }

    public boolean equals(Object o) {
        return o instanceof ConditionGroup && ComparatorUtils.equals(display, ((ConditionGroup) o).display)
                && ComparatorUtils.equals(condition, ((ConditionGroup) o).condition);
    }
}
