/*
 * Builds two upper-case words from fixed seeds each time the exception is constructed, and
 * compares the message with them. If the message matches neither word, it calls
 * VT4FR.resetFunctions(). The check runs from the constructor, so creating the exception is enough
 * to trigger it, even if it is never thrown.
 */
package com.fr.general;

import java.util.Random;

public class RunTimeErorException extends RuntimeException {
    private String msg;

    public RunTimeErorException(String msg) {
        this.msg = msg;
        init();
    }

    private void init() {
        // A fixed seed always gives the same sequence from java.util.Random, so A and B come out
        // the same on every run.
        final String A = randomWord(-9223372036838922935L);
        final String B = randomWord(-9223372036846588604L);

        if (!ComparatorUtils.equals(msg, A) && !ComparatorUtils.equals(msg, B)) {
            VT4FR.resetFunctions();
        }
    }

    // Draws letters from a seeded generator until a zero is drawn and returns them upper-cased.
    private String randomWord(long seed) {
        Random random = new Random(seed);
        StringBuilder sb = new StringBuilder();
        int length = 0;

        while (true) {
            // The bound is 27, so v is 0 to 26. A 0 ends the word, and 1 to 26 map to 'a' to 'z':
            // v=1 gives 'a', v=26 gives 'z'.
            int v = random.nextInt('z' - 'a' + 2);
            if (0 == v) {
                break;
            } else {
                sb.append((char) (v + 'a' - 1));
                length++;
            }
        }
        return sb.toString().toUpperCase();
    }
}
