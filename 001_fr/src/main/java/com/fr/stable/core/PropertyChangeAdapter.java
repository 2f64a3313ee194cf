/*
 * Abstract base for property-change listeners that leaves propertyChange for subclasses.
 */
package com.fr.stable.core;

/**
 * 属性改变的监听器, 子类只要写propertyChange
 */
public abstract class PropertyChangeAdapter implements PropertyChangeListener {

    public abstract void propertyChange();
}
