/*
 * Header/footer line break with no state, so any two instances are equal and share one hash.
 */
package com.fr.base.headerfooter;

/**
 * 页眉页脚里的换行: 后面的元素另起一行.
 */
public class NewLineHFElement extends HFElement {

    public boolean equals(Object obj) {
        return obj instanceof NewLineHFElement;
    }

    public int hashCode() {
        return NewLineHFElement.class.hashCode();
    }
}
