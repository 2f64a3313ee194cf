/*
 * Adds a widget to the base cell, kept in the optional attribute map under a key the subclass
 * supplies. writeXML appends the widget as a Widget element after the base output, and readXML
 * takes Widget or CellEditorDef children, which the base dispatch ignores. Hiding a role also
 * marks it invisible and unusable on the widget, and clone puts a cloned widget privilege control
 * on the copy.
 */
package com.fr.report.cell;

import com.fr.form.ui.Widget;
import com.fr.form.ui.WidgetXmlUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.privilege.finegrain.WidgetPrivilegeControl;
import com.fr.report.cell.cellattr.core.attribute.CellElementAttribute;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

public abstract class AbstractWidgetCellElement extends AbstractCellElement implements WidgetAttrElem {

    protected abstract CellElementAttribute getWidgetAttr();

    @Override
    public Widget getWidget() {
        return (Widget) optionalAttributes.get(getWidgetAttr());
    }

    /**
     * A widget found inside a CellGUIAttr element ends up in the same attribute slot as a
     * top-level Widget tag.
     */
    @Override
    protected void setCompatibleWidget(Widget widget) {
        setWidget(widget);
    }

    @Override
    public void setWidget(Widget widget) {
        // Goes through putAttr, so null removes the widget entry.
        putAttr(getWidgetAttr(), widget);
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        Object obj;
        if ((obj = getWidget()) != null) {
            GeneralXMLTools.writeXMLable(writer, (Widget) obj, "Widget");
        }
    }

    @Override
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        // The base readXML has already dispatched this child; its dispatch has no case for these
        // two tags, so they are handled only here.
        if (reader.isChildNode()) {
            String tmpName = reader.getTagName();
            if ("Widget".equals(tmpName) || "CellEditorDef".equals(tmpName)) {
                setWidget(WidgetXmlUtils.readWidget(reader));
            }
        }
    }

    /**
     * Unlike the base, hiding also marks the role invisible and unusable on the widget; showing
     * clears only the cell's invisible mark and leaves the widget's roles as they are.
     */
    @Override
    public void changeAuthorityState(String selectedRole, boolean isVisivle) {
        if (selectedRole == null) {
            return;
        }
        if (isVisivle) {
            this.getCellPrivilegeControl().removeInvisibleRole(selectedRole);
        } else {
            this.getCellPrivilegeControl().addInvisibleRole(selectedRole);
            if (getCellPrivilegeControl().getNewValueMap().containsKey(selectedRole)) {
                getCellPrivilegeControl().getNewValueMap().remove(selectedRole);
            }
            if (this.getWidget() != null) {
                this.getWidget().getWidgetPrivilegeControl().addInvisibleRole(selectedRole);
                this.getWidget().getWidgetPrivilegeControl().addUnusableRole(selectedRole);
            }
        }

    }

    /**
     * After the base clone, the copy's widget gets a clone of this widget's privilege control in
     * place of its current one.
     */
    public Object clone() throws CloneNotSupportedException {
        AbstractWidgetCellElement new_cell = (AbstractWidgetCellElement) super.clone();
        if (this.getWidget() != null) {
            new_cell.getWidget().setWidgetPrivilegeControl((WidgetPrivilegeControl) this.getWidget().getWidgetPrivilegeControl().clone());
        }

        return new_cell;
    }
}
