/*
 * Base for validation rules whose identity is their regex text. Equality needs the same concrete
 * class and equal toRegText results, and hashCode comes from the same text, so the two stay
 * consistent. The XML hooks do nothing, and clone is shallow.
 */
package com.fr.form.ui.reg;

import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 校验规则的基类. 子类的属性各自读写, 这里只有共同的比较和复制
 */
public abstract class AbstractReg implements RegExp {

    public abstract String toRegText();

    public void readXML(XMLableReader reader) {
        // 规则本身由类名(class属性)表示, 没有共同的属性
    }

    public void writeXML(XMLPrintWriter writer) {
        // 规则本身由类名(class属性)表示, 没有共同的属性
    }

    public boolean equals(Object obj) {
        // Two instances of one subclass with equal text are equal; different subclasses with
        // identical text are not.
        return obj != null && obj.getClass() == this.getClass()
                && ComparatorUtils.equals(toRegText(), ((AbstractReg) obj).toRegText());
    }

    public int hashCode() {
        String text = toRegText();
        // Null text hashes to 0.
        return text == null ? 0 : text.hashCode();
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
