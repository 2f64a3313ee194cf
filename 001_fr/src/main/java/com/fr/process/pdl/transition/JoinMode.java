/*
 * Wraps an integer join mode, SINGLE or ALL, and compares instances by that value.
 */
package com.fr.process.pdl.transition;

public class JoinMode
{
	public static final int SINGLE=1;
	public static final int ALL=0;
	
	private int mode=-1;
	
	public JoinMode(int i)
	{
		mode=i;
	}
	
	public int getMode()
	{
		return mode;
	}
	
	public boolean equals(Object obj)
	{
		if(obj instanceof JoinMode&&((JoinMode)obj).getMode()==mode)
			return true;
		else
			return false;
	}
	
	public int hashCode()
	{
		// For example, ALL hashes to 37 and SINGLE to 74.
		return 37+37*mode;
	}
}
