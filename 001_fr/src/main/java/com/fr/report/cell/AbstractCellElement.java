/*
 * Base cell element holding a style, a map of optional attributes keyed by CellElementAttribute, a
 * transient value and a lazily created privilege control. Subclasses supply the attribute keys
 * through abstract getters and the row and column storage. The attribute map starts as a shared
 * empty instance and is copied on first write via ensureAttrNotShared; removing the last entry
 * returns it to the shared instance. The value is serialized by hand so images can be wrapped.
 * writeXML emits the value, privilege control and the hyperlink, GUI and page attributes, and
 * readXML parses position attributes and then dispatches child tags by name.
 */
package com.fr.report.cell;

import com.fr.base.BaseUtils;
import com.fr.base.Style;
import com.fr.base.background.ImageSerializable;
import com.fr.form.ui.Widget;
import com.fr.form.ui.WidgetXmlUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.js.NameJavaScriptGroup;
import com.fr.privilege.finegrain.CellPrivilegeControl;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.CellGUIAttr;
import com.fr.report.cell.cellattr.CellPageAttr;
import com.fr.report.cell.cellattr.core.attribute.CellElementAttribute;
import com.fr.report.cell.cellattr.core.attribute.OptionalAttribute;
import com.fr.report.cell.cellattr.core.attribute.SharedOptionalAttribute;
import com.fr.report.cell.cellattr.core.attribute.TemplateCellElementAttribute;
import com.fr.report.report.ResultECReport;
import com.fr.stable.Primitive;
import com.fr.stable.xml.XMLObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.xml.SynchronizedStyleList;

import java.awt.Image;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public abstract class AbstractCellElement implements CellElement {
    /**
     * Starts as the default style, and getStyle puts the default back if this field has been set
     * to null.
     */
    protected Style style = Style.DEFAULT_STYLE;
    /**
     * Shared empty instance; writes go through putAttr, which calls ensureAttrNotShared first so
     * the shared object is not changed.
     */
    protected OptionalAttribute optionalAttributes = SharedOptionalAttribute.EMPTY_ATTR;
    /**
     * Transient, so default serialization skips it; writeObject and readObject move it by hand
     * after the default fields.
     */
    protected transient Object value = Primitive.NULL;

    /**
     * Null until the first getCellPrivilegeControl call creates it.
     */
    private CellPrivilegeControl cellPrivilegeControl;

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    /**
     * Subclasses may return a display form here; writeCommonResultAttrXML writes this rather than
     * getValue.
     */
    public Object getShowValue() {
        return value;
    }

    public boolean isExist() {
        return true;
    }

    public void doExcelImportWithLeftSon(ResultECReport curReport, CellElement ce, int topCol, int topRow, int span) {

    }


    public void doExcelImportWithUpSon(ResultECReport curReport, CellElement ce, int topCol, int topRow, int span) {

    }

    public boolean isReadyToDelete() {
        return false;
    }

    /**
     * Creates the control on first use, so callers never receive null.
     */
    public CellPrivilegeControl getCellPrivilegeControl() {
        if (cellPrivilegeControl == null) {
            cellPrivilegeControl = new CellPrivilegeControl();
        }
        return cellPrivilegeControl;
    }

    public void setCellPrivilegeControl(CellPrivilegeControl cellPrivilegeControl) {
        this.cellPrivilegeControl = cellPrivilegeControl;
    }

    /**
     * Returns a fresh default instance on every call, so changes made to the result are not kept
     * by this cell.
     */
    public CellExpandAttr getCellExpandAttr() {
        return new CellExpandAttr();
    }

    /**
     * Returns false for a null role before the control is touched, so no control is created in
     * that case.
     */
    public boolean isDoneAuthority(String selectedRole) {
        if (selectedRole == null) return false;
        return getCellPrivilegeControl().checkInvisible(selectedRole);
    }

    /**
     * True when the role has an entry in the replacement-value map, whatever that entry holds.
     */
    public boolean isDoneNewvalueAuthority(String selectedRole) {
        if (selectedRole == null) return false;
        return getCellPrivilegeControl().getNewValueMap().containsKey(selectedRole);
    }

    /**
     * Showing removes the role from the invisible set; hiding marks it invisible and also drops
     * any replacement value stored for that role.
     */
    public void changeAuthorityState(String selectedRole, boolean isVisivle) {
        if (selectedRole == null) return;
        if (isVisivle) {
            getCellPrivilegeControl().removeInvisibleRole(selectedRole);
        } else {
            getCellPrivilegeControl().addInvisibleRole(selectedRole);

            getCellPrivilegeControl().addInvisibleRole(selectedRole);
            if (getCellPrivilegeControl().getNewValueMap().containsKey(selectedRole)) {
                getCellPrivilegeControl().getNewValueMap().remove(selectedRole);
            }
        }
    }

    /**
     * Any old entry is removed first, so passing false clears the replacement and passing true
     * stores newValue in its place.
     */
    public void changeNewValueAuthorityState(String selectedRole, boolean isChooseNewValue, Object newValue) {
        if (selectedRole == null) return;

        getCellPrivilegeControl().getNewValueMap().remove(selectedRole);
        if (isChooseNewValue) {
            getCellPrivilegeControl().getNewValueMap().put(selectedRole, newValue);
        }
    }

    /**
     * Clears both the invisible mark and any replacement value for the role, leaving it with no
     * privilege settings on this cell.
     */
    public void cleanAuthority(String selectedRole) {
        if (selectedRole == null) return;
        if (getCellPrivilegeControl().checkInvisible(selectedRole)) {
            getCellPrivilegeControl().removeInvisibleRole(selectedRole);
        }

        if (getCellPrivilegeControl().getNewValueMap().containsKey(selectedRole)) {
            getCellPrivilegeControl().getNewValueMap().remove(selectedRole);
        }
    }

    /**
     * setStyle accepts null; this getter then restores and returns the default style.
     */
    public Style getStyle() {
        if (style == null) {
            style = Style.DEFAULT_STYLE;
        }
        return style;
    }

    public void setStyle(Style style) {
        this.style = style;
    }

    protected abstract CellElementAttribute getNameHyperLinkGroupAttr();

    public NameJavaScriptGroup getNameHyperlinkGroup() {
        return (NameJavaScriptGroup) optionalAttributes.get(getNameHyperLinkGroupAttr());
    }

    public void setNameHyperlinkGroup(NameJavaScriptGroup nameHyperlinkGroup) {
        putAttr(getNameHyperLinkGroupAttr(), nameHyperlinkGroup);
    }

    /**
     * A null value removes the key instead of storing null, so null always means absent; the map
     * is made private first so the shared empty instance is never written.
     */
    protected void putAttr(CellElementAttribute key, Object value) {
        ensureAttrNotShared();
        if (value == null) {
            removeAttr(key);
        } else {
            optionalAttributes.put(key, value);
        }
    }

    /**
     * Once the last entry is gone the field points back at the shared empty instance, so empty
     * cells do not each keep their own map.
     */
    protected void removeAttr(CellElementAttribute attribute) {
        optionalAttributes.remove(attribute);
        if (optionalAttributes.size() == 0) {
            optionalAttributes = SharedOptionalAttribute.EMPTY_ATTR;
        }
    }

    protected abstract CellElementAttribute getCellGUIAttrAttr();

    public CellGUIAttr getCellGUIAttr() {
        return (CellGUIAttr) optionalAttributes.get(getCellGUIAttrAttr());
    }

    public void setCellGUIAttr(CellGUIAttr cellGUIAttr) {
        putAttr(getCellGUIAttrAttr(), cellGUIAttr);
    }

    protected abstract CellElementAttribute getPageAttr();

    public CellPageAttr getCellPageAttr() {
        return (CellPageAttr) optionalAttributes.get(getPageAttr());
    }

    /**
     * Uses the fixed WIDGET key rather than a key supplied by the subclass.
     */
    public Object getCellWidgetAttr() {
        return optionalAttributes.get(TemplateCellElementAttribute.WIDGET);
    }

    public void setCellPageAttr(CellPageAttr cellPageAttr) {
        putAttr(getPageAttr(), cellPageAttr);
    }

    /**
     * Copy-on-write: the empty instance is replaced by a new map, a shared one by its own copy,
     * and a map already owned by this cell is left as it is.
     */
    protected void ensureAttrNotShared() {
        if (optionalAttributes == OptionalAttribute.EMPTY_ATTR) {
            optionalAttributes = new OptionalAttribute();
        } else if (optionalAttributes instanceof SharedOptionalAttribute) {
            optionalAttributes = (((SharedOptionalAttribute) optionalAttributes).copyToNewOptionalAttribute());
        }
    }

    public OptionalAttribute getOptionalAttributes() {
        return optionalAttributes;
    }


    public void setOptionalAttributes(OptionalAttribute optionalAttributes) {
        this.optionalAttributes = optionalAttributes;
    }

    /**
     * lightClone is a plain Object.clone, so the result shares style, attribute map, value and
     * privilege control with this cell; only the position changes.
     */
    public CellElement deriveCellElement(int column, int row) {
        try {
            AbstractCellElement ce = (AbstractCellElement) lightClone();
            ce.setRow(row);
            ce.setColumn(column);
            return ce;
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Same shallow copy as the two-argument form, with the spans set as well.
     */
    public CellElement deriveCellElement(int column, int row, int columnSpan, int rowSpan) {
        try {
            AbstractCellElement ce = (AbstractCellElement) lightClone();
            ce.setRow(row);
            ce.setRowSpan(rowSpan);
            ce.setColumn(column);
            ce.setColumnSpan(columnSpan);
            return ce;
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Uses the full clone, so the copy gets its own value, attributes and privilege control before
     * being moved to the new position and size.
     */
    public CellElement clone(int column, int row, int columnSpan, int rowSpan) throws CloneNotSupportedException {
        AbstractCellElement n_ce = (AbstractCellElement) clone();
        n_ce.setColumn(column);
        n_ce.setRow(row);
        n_ce.setColumnSpan(columnSpan);
        n_ce.setRowSpan(rowSpan);
        return n_ce;
    }

    public Object lightClone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Clones the value through BaseUtils.cloneObject, the attribute map and the privilege control;
     * the style reference is reused as it is.
     */
    public Object clone() throws CloneNotSupportedException {
        AbstractCellElement new_cell = (AbstractCellElement) super.clone();

        if (getValue() != null) {
            new_cell.setValue(BaseUtils.cloneObject(getValue()));
        }
        new_cell.optionalAttributes = (OptionalAttribute) optionalAttributes.clone();

        if (getStyle() != null) {
            new_cell.setStyle(getStyle());
        }

        // getCellPrivilegeControl creates a control on this cell if none exists, so both the
        // source and the copy end up with one.
        new_cell.setCellPrivilegeControl((CellPrivilegeControl) getCellPrivilegeControl().clone());

        return new_cell;
    }

    /**
     * Reads the value object written after the default fields; an ImageSerializable wrapper is
     * unwrapped back to its image, and a null read leaves value unassigned here.
     */
    private void readObject(ObjectInputStream stream) throws ClassNotFoundException, IOException {
        stream.defaultReadObject();
        Object obj = stream.readObject();
        if (obj != null) {
            if (obj instanceof ImageSerializable) {
                value = ((ImageSerializable) obj).getImage();
            } else {
                value = obj;
            }
        }
    }

    /**
     * java.awt.Image is not Serializable, so an image value is wrapped in ImageSerializable; the
     * write must follow defaultWriteObject to match the read order in readObject.
     */
    private void writeObject(ObjectOutputStream stream) throws IOException {
        stream.defaultWriteObject();
        if (this.value != null && this.value instanceof Image) {
            ImageSerializable wrapper = new ImageSerializable((Image) this.value);
            stream.writeObject(wrapper);
        } else {
            stream.writeObject(value);
        }
    }

    /**
     * Result output writes the show value and the attributes but not the privilege control.
     */
    public void writeCommonResultAttrXML(XMLPrintWriter writer) {
        Object obj;
        if ((obj = getShowValue()) != null) {
            GeneralXMLTools.writeObject(writer, obj);
        }
        writerAttrXML(writer);
    }

    /**
     * Writes the hyperlink group, the GUI attribute and the page attribute in that order, skipping
     * any that are absent.
     */
    private void writerAttrXML(XMLPrintWriter writer) {
        Object obj;
        if ((obj = getNameHyperlinkGroup()) != null) {
            ((NameJavaScriptGroup) obj).writeXML(writer);
        }
        if ((obj = getCellGUIAttr()) != null) {
            ((CellGUIAttr) obj).writeXML(writer);
        }
        if ((obj = getCellPageAttr()) != null) {
            ((CellPageAttr) obj).writeXML(writer);
        }
    }

    /**
     * Writes the raw value, then the privilege control, which the getter guarantees is present,
     * then the shared attributes.
     */
    public void writeXML(XMLPrintWriter writer) {
        Object obj;
        if ((obj = getValue()) != null) {
            GeneralXMLTools.writeObject(writer, obj);
        }
        if ((obj = getCellPrivilegeControl()) != null) {
            ((CellPrivilegeControl) obj).writeXML(writer);
        }

        writerAttrXML(writer);
    }

    /**
     * Hook with no effect here; a widget subclass overrides it to keep a widget found inside a
     * CellGUIAttr element.
     */
    protected void setCompatibleWidget(Widget widget) {

    }

    /**
     * Each value read from an Object or O tag passes through this before being stored.
     */
    protected abstract Object dealWithSaveValue4Compatible(Object value);

    /**
     * Column and row are clamped to at least 0 and spans to at least 1, so cs="0" gives 1 and
     * r="-3" gives 0; an s attribute registers this cell in SynchronizedStyleList under that
     * integer, and a non-numeric s makes parseInt throw NumberFormatException.
     */
    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            setColumn(Math.max(reader.getAttrAsInt("c", 0), 0));
            setRow(Math.max(reader.getAttrAsInt("r", 0), 0));
            setColumnSpan(Math.max(reader.getAttrAsInt("cs", 1), 1));
            setRowSpan(Math.max(reader.getAttrAsInt("rs", 1), 1));
            String tmpVal;
            if ((tmpVal = reader.getAttrAsString("s", null)) != null) {
                SynchronizedStyleList.getSynchronizedStyleList().put(Integer.parseInt(tmpVal), this);
            }
        }
        if (reader.isChildNode()) {
            doWithChildNode(reader);
        }
    }

    private void doWithChildNode(XMLableReader reader) {
        String tmpName = reader.getTagName();
        // Each kind of element is accepted under two tag names, and both hyperlink kinds are read
        // the same way.
        boolean isNameJavaScriptGroup = ComparatorUtils.equals("NameJavaScriptGroup", tmpName) || ComparatorUtils.equals("NameHyperlinkGroup", tmpName);
        boolean isNameHyperlinks = ComparatorUtils.equals("NameHyperlinks", tmpName) || ComparatorUtils.equals("HyperlinkMap", tmpName);
        if (ComparatorUtils.equals("Object", tmpName) || ComparatorUtils.equals("O", tmpName)) {
            Object value;
            try {
                // The flag is set only for this one read and reset in finally, even if reading
                // throws.
                reader.ckeckBlankContent = true;
                // Only an exact Boolean.TRUE in the reader context makes readObject get true as
                // its second argument.
                Object str2Formula = reader.getContextAttribute("string2Formula");
                value = GeneralXMLTools.readObject(reader, str2Formula != null && ComparatorUtils.equals(Boolean.TRUE, str2Formula));
            } finally {
                reader.ckeckBlankContent = false;
            }
            setValue(dealWithSaveValue4Compatible(value));
        } else if (isNameJavaScriptGroup || isNameHyperlinks) {
            NameJavaScriptGroup g = new NameJavaScriptGroup();

            reader.readXMLObject(g);
            setNameHyperlinkGroup(g);
        } else if ("CellGUIAttr".equals(tmpName)) {
            XMLObject xml_obj = readCellGUIAttr(reader);
            setCellGUIAttr((CellGUIAttr) xml_obj.getObject());
        } else if (("CellPageAttr".equals(tmpName)) || ("CellAttr".equals(tmpName))) {
            CellPageAttr cellPageAttr = new CellPageAttr();
            reader.readXMLObject(cellPageAttr);
            setCellPageAttr(cellPageAttr);
        } else if (ComparatorUtils.equals("PrivilegeControl", tmpName)) {
            CellPrivilegeControl cpc = new CellPrivilegeControl();
            reader.readXMLObject(cpc);
            setCellPrivilegeControl(cpc);
        } else if ("PrivilegeInvisible".equals(tmpName)) {
            // Splits a comma-separated list, so "a,b" adds two roles; a missing attribute gives
            // the array [""] and adds the empty string once.
            String[] nameArray = reader.getAttrAsString("privilegeInvisibleSet", "").split(",");
            int len = nameArray.length;
            for (int i = 0; i < len; i++) {
                getCellPrivilegeControl().addInvisibleRole(nameArray[i]);
            }
        }
    }

    /**
     * Wraps a new CellGUIAttr in an anonymous XMLObject; a Widget or CellEditorDef child is sent
     * to setCompatibleWidget instead of into the GUI attribute, and everything else is delegated
     * to it.
     */
    private XMLObject readCellGUIAttr(XMLableReader reader) {
        XMLObject xml_obj = new XMLObject(new CellGUIAttr()) {

            public void readXML(XMLableReader reader) {

                if (reader.isAttr()) {

                    ((CellGUIAttr) this.obj).readXML(reader);
                } else if (reader.isChildNode()) {
                    String name = reader.getTagName();
                    if (ComparatorUtils.equals("Widget", name) || ComparatorUtils.equals("CellEditorDef", name)) {
                        setCompatibleWidget(WidgetXmlUtils.readCellWidget(reader));
                    } else {
                        ((CellGUIAttr) this.obj).readXML(reader);
                    }
                }
            }
        };
        reader.readXMLObject(xml_obj);
        return xml_obj;
    }

    /**
     * Compares style, attributes and value only; position, spans and privilege control do not
     * affect equality.
     */
    public boolean equals(Object o) {
        return o instanceof AbstractCellElement
                && ComparatorUtils.equals(style, ((AbstractCellElement) o).style)
                && ComparatorUtils.equals(optionalAttributes, ((AbstractCellElement) o).optionalAttributes)
                && ComparatorUtils.equals(value, ((AbstractCellElement) o).value);
    }

}
