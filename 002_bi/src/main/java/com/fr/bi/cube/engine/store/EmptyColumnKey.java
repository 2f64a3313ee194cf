/*
 * Column key with no preceding column, whose isSupperLargeGroup always returns false.
 */
package com.fr.bi.cube.engine.store;

public class EmptyColumnKey extends ColumnKey {
    private static final long serialVersionUID = -7193975640841054179L;

    public EmptyColumnKey() {
        super(null);
    }

    @Override
    public boolean isSupperLargeGroup() {
        return false;
    }

}
