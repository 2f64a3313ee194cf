/*
 * Contract for a job that writes cube data, plus the cube version numbers it checks against.
 */
package com.fr.bi.cube.engine.index.build;

public interface CubeGenerator {

	static final int CUBEVERSION = 30;
	static final int LINKEDINDEXVERSION = 30;

	public void generateCube();

}
