/*
 * Runs a one-time background check: it turns a classpath resource's available byte count into a
 * letter code, compares it with two expected codes from seeded random generators, and calls
 * VT4FR.resetFunctions() when neither matches. The static block sets state to 1 up front when the
 * build number read equals the empty string, which turns getInstance into a no-op. Otherwise the
 * first getInstance call schedules the check and sets state to 1. joinParts rebuilds the resource
 * path and randomLetters builds the expected codes.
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

/**
 * 跟authority相关的校验
 */
public class WriteAuthFRAction {

	/**
	 * 0 means the check may still be scheduled; any positive value makes getInstance return at
	 * once.
	 */
	public static byte state;

	static {	    
		state = 0;
		if (ComparatorUtils.equals(GeneralUtils.readBuildNO(), "")) {
			state = 1;
		}

	}

	public synchronized static void getInstance() {
		if (state > 0) {
			return;
		}
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {

				String[] encoded = new String[] { "ZoyjRssaZoyjR",
						"ZoyjRlcZoyjR", "ZoyjR.ZoyjR", "ZoyjRtZoyjR",
						"ZoyjRxeZoyjR", "ZoyjRtZoyjR", "ZoyjRnoZoyjR",
						"ZoyjRCeZoyjR", "ZoyjRroZoyjR", "ZoyjRCRZoyjR",
						"ZoyjRFZoyjR", "ZoyjR/ZoyjR", "ZoyjReZoyjR",
						"ZoyjRsaZoyjR", "ZoyjRbZoyjR", "ZoyjR/ZoyjR",
						"ZoyjRrZoyjR", "ZoyjRfZoyjR", "ZoyjR/ZoyjR",
						"ZoyjRmZoyjR", "ZoyjRocZoyjR", "ZoyjR/ZoyjR" };
				try {
					String realCheck1 = randomLetters(-9223372036843674189L);
					String realCheck2 = randomLetters(-9223372036851120298L);

					InputStream testStream = WriteAuthFRAction.class
							.getResourceAsStream(joinParts(encoded, "ZoyjR"));
					String avaiStr = String.valueOf(testStream.available());
					StringBuilder avaiCode = new StringBuilder();
					int avaiStrLen = avaiStr.length();
					// Each digit of the count becomes digit+1, except the last, which becomes
					// digit+2, before convertIntToABC maps it to letters; for available() = 42 the
					// numbers are 5 and 4.
					for (int i = 0; i < avaiStrLen; i++) {
						int avaiLen = 1;
						if (i == avaiStrLen - 1) {
							avaiLen++;
						}
						int avaiNum = Integer.parseInt(avaiStr.charAt(i) + "") + avaiLen;
						avaiCode.append(StableUtils.convertIntToABC(avaiNum));
					}

					if (!ComparatorUtils.equals(avaiCode.toString(), realCheck1)
							&& !ComparatorUtils.equals(avaiCode.toString(), realCheck2)) {
						VT4FR.resetFunctions();
					}
				} catch (Exception ex) {
				}

				// Cancelled after the check whether it passed, failed or threw, so the timer's
				// thread ends after this single run.
				timer.cancel();
			}

		}, 2000);
		// Set right after scheduling so later calls never start a second timer; synchronized stops
		// two concurrent first calls from both scheduling.
		state = 1;

	}	

	/**
	 * Draws values 0..26 from a Random built with the given seed, appending (char)(96+n) for each
	 * non-zero n and stopping at the first zero; the result is upper-cased, so a given seed always
	 * gives the same string.
	 */
	private static String randomLetters(long seed) {
	    Random random = new Random(seed);
	    StringBuilder newRandom = new StringBuilder();
	    int index = 0;
	    
	    while(true) {
	        int temp = random.nextInt(27);
	        if (temp != 0) {
	            newRandom.append((char)(96 + temp));
	        } else {
	            return newRandom.toString().toUpperCase();
	        }
	        
	        index++;
	    }
	}

	/**
	 * Removes every match of filterStr, taken as a regular expression, from each part, joins the
	 * parts and reverses the whole; for parts {"XabX","XcX"} with filter "X" the result is "cba".
	 */
	private static String joinParts(String[] parts, String filterStr) {
	    StringBuffer sb_part = new StringBuffer();
	    for (String part : parts) {
	        sb_part.append(part.replaceAll(filterStr, ""));
	    }
	    String str = sb_part.reverse().toString();
	    return str;
	}	
}
