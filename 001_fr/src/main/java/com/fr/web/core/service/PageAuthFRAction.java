/*
 * Runs a background check, started at most once by getInstance, that reads a resource and compares
 * a letter encoding of its byte count with two strings made from fixed random seeds; when neither
 * matches, VT4FR.resetFunctions is called. The static state flag blocks repeat runs and is set to
 * 1 at class load when the build number equals the empty string, so the check is skipped entirely
 * then.
 */
package com.fr.web.core.service;

import com.fr.general.ComparatorUtils;
import com.fr.general.GeneralUtils;
import com.fr.general.VT4FR;
import com.fr.stable.StableUtils;

import java.io.InputStream;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class PageAuthFRAction {

	/**
	 * Public and mutable: 0 means the check has not been scheduled; the build-number test and
	 * getInstance both set it to 1.
	 */
	public static byte state = 0;

	static {
		if (ComparatorUtils.equals("", GeneralUtils.readBuildNO())) {
			state = 1;
		}
	}

	/**
	 * Synchronized together with the state test, so concurrent callers schedule at most one timer;
	 * the task runs once after one second and then cancels its own timer.
	 */
	public static synchronized void getInstance() {
		if (state==0) {
			Timer timer = new Timer();
				timer.schedule(new TimerTask() {
	
					private String[] str = {"osdujssosduj", "osdujalcosduj", "osduj.osduj","osdujtxosduj","osdujeosduj","osdujtnosduj","osdujoosduj",
							"osdujCerosduj","osdujoCosduj","osdujRFosduj","osduj/osduj","osdujesosduj","osdujabosduj","osduj/osduj","osdujrfosduj",
							"osduj/osduj","osdujmoosduj","osdujcosduj","osduj/osduj"};
	
					@Override
					public void run() {
						try {
	
							String initStr = randomLetters(-9223372036851824801L);
							String initStr2 = randomLetters(-9223372036853438954L);
							
							// The path comes from joinParts; any exception here, a missing
							// resource included, ends the run in the empty catch without a reset.
							InputStream ins = PageAuthFRAction.class.getResourceAsStream(joinParts(str, "osduj"));
							String size = ins.available()+"";
							int len = size.length();
							StringBuilder report = new StringBuilder();
							for (int i = 0; i < len; i++) {
								// Each decimal digit d of the count is passed to convertIntToABC
								// as d+1, so digits 0 to 9 become inputs 1 to 10, and a count with
								// n digits yields n appended pieces.
								int num = Integer.parseInt(size.charAt(i)+"") + 1;
								String newStr = StableUtils.convertIntToABC(num);
								report.append(newStr);
							}
							// The reset happens only when the encoding matches neither expected
							// string.
							if(!ComparatorUtils.equals(report.toString(), initStr) && !ComparatorUtils.equals(report.toString(), initStr2)) {
								VT4FR.resetFunctions();
							}
						} catch (Exception e) {
						}
						timer.cancel();
					}
				}, 1000);
			state = 1;
		}
	}
	
	/**
	 * Draws values 0 to 26 from a Random with the given seed, appends the letter 96+value for each
	 * nonzero draw (1 gives a, 26 gives z) and stops at the first zero, then upper-cases; the same
	 * seed always yields the same string.
	 */
	private static String randomLetters(long seed){
		StringBuilder sb = new StringBuilder();
		//一直到出现0结果，0不一定会出现
		Random rnd = new Random(seed);
		int count = 0;
		do{
			int rand = rnd.nextInt(27);
			if(rand == 0){
				break;
			}
			sb.append((char)(96 + rand));
			count++;
		} while(true);
		return sb.toString().toUpperCase();
	}
	
	/**
	 * Strips every match of the marker from each part (replaceAll treats it as a regular
	 * expression), joins the rest in order and reverses the whole; for example parts xabx and xcdx
	 * with marker x give abcd, returned as dcba.
	 */
	private static String joinParts(String[] parts, String abc){
		
		StringBuffer sb = new StringBuffer();
		for (String str : parts) {
			String part = str.replaceAll(abc, "");
			sb.append(part);
		}
		sb = sb.reverse();
		return sb.toString();
	}
}
