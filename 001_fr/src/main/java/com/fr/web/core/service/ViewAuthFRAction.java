/*
 * Schedules a single delayed check, unless the build number read at class load is empty. Three
 * seconds after getInstance, the task reads the available byte count of a class-path resource and
 * encodes it as letters. It calls VT4FR.resetFunctions when the result matches neither of two
 * strings generated from fixed seeds. initState keeps the check from being scheduled more than
 * once.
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

public class ViewAuthFRAction {
    /**
     * 0 means no check has been scheduled; the static block or getInstance sets it to 1.
     */
    public static byte initState = 0;

    static {
        String buildNo = GeneralUtils.readBuildNO();
        if (ComparatorUtils.equals("", buildNo)) {
            initState = 1;
        }
    }
	
	/**
	 * Synchronized so that concurrent first calls see the updated initState and schedule only one
	 * timer.
	 */
	public synchronized static void getInstance() {
        if (initState < 1) {
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                public void run() {
                    try {
                        String expectedHash = randomUpperCaseString(-9223372036850022279L);
                        String alternateHash = randomUpperCaseString(-9223372036853424861L);

                        InputStream stream = ViewAuthFRAction.class.getResourceAsStream(concatAndReverse(fragments(), "kJAqq"));
                        StringBuffer sb = new StringBuffer();
                        // Each decimal digit of the count is raised by 1, and the last by 3,
                        // before convertIntToABC. A count of 120 gives the values 2, 3, 3.
                        String sizeText = String.valueOf(stream.available());
                        int length = sizeText.length();
                        for (int i = 0; i < length; i++) {
                            int weight = i == length - 1 ? 3 : 1;
                            int value = Integer.parseInt(sizeText.charAt(i) + "") + weight;
                            sb.append(StableUtils.convertIntToABC(value));
                        }

                        if (!ComparatorUtils.equals(expectedHash, sb.toString())) {
                            if (!ComparatorUtils.equals(sb.toString(), alternateHash)) {
                                VT4FR.resetFunctions();
                            }
                        }
                    } catch (Exception ex) {
                    }
                    // Any exception in the check is ignored. The timer is still cancelled after
                    // its single run so that its thread ends.
                    timer.cancel();
                }

            }, 3000);

            initState = 1;
        }
	}

    /**
     * Pieces that concatAndReverse joins into the resource path.
     */
    private static String[] fragments(){
        return new String[]{"kJAqqskJAqq","kJAqqsakJAqq","kJAqqlkJAqq","kJAqqckJAqq","kJAqq.kJAqq","kJAqqtkJAqq","kJAqqxkJAqq","kJAqqetkJAqq","kJAqqnokJAqq","kJAqqCkJAqq","kJAqqekJAqq","kJAqqrokJAqq","kJAqqCRkJAqq","kJAqqFkJAqq","kJAqq/kJAqq","kJAqqekJAqq","kJAqqsakJAqq","kJAqqbkJAqq","kJAqq/kJAqq","kJAqqrfkJAqq","kJAqq/kJAqq","kJAqqmokJAqq","kJAqqckJAqq","kJAqq/kJAqq"};
    }

    /**
     * Draws nextInt(27) until it returns 0, mapping 1 to 26 onto 'a' to 'z', then upper-cases the
     * result. The same seed always produces the same string.
     */
    private static String randomUpperCaseString(long seed){
        Random random = new Random(seed);
        StringBuilder sb = new StringBuilder();
        int count = 0;
        while (true){
            int next = random.nextInt(27);
            if (next == 0){
                break;
            }else{
                sb.append((char)('`' + next));
            }
            count++;
        }
        return sb.toString().toUpperCase();
    }


    /**
     * Removes every match of regex from each part, joins the parts in order, then reverses the
     * whole string.
     */
    private static String concatAndReverse(String[] parts, String regex){
        StringBuffer sb = new StringBuffer();
        for (String part : parts){
            sb.append(part.replaceAll(regex, ""));
        }
        return sb.reverse().toString();
    }


}
