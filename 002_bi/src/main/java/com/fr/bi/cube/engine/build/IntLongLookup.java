/*
 * Declares a lookup from a long region id to an int.
 */
package com.fr.bi.cube.engine.build;

public interface IntLongLookup {

	public int get(long regionId);



}
