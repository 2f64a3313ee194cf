/*
 * Makes an attribute set shared: clone returns this same instance, while
 * copyToNewOptionalAttribute returns a separate plain OptionalAttribute holding the same entries.
 */
package com.fr.report.cell.cellattr.core.attribute;

import java.util.HashMap;

/**
 * 多个单元格共用的可选属性, 只读. 单元格修改前用 copyToNewOptionalAttribute 得到自己的一份.
 */
public class SharedOptionalAttribute extends OptionalAttribute {
    public SharedOptionalAttribute() {
        super(new HashMap(1));
    }

    public OptionalAttribute copyToNewOptionalAttribute() {
        OptionalAttribute attr = new OptionalAttribute();
        // putAll copies references, so the values are shared with this instance, not cloned.
        attr.attrs.putAll(this.attrs);
        return attr;
    }

    public Object clone() throws CloneNotSupportedException {
        return this;
    }
}
