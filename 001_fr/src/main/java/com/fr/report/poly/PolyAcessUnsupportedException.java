/*
 * Unchecked exception whose message is the localized Poly text, then ": ", then the actor
 * description.
 */
package com.fr.report.poly;

import com.fr.general.Inter;

/**
 * 执行方式不支持聚合报表时抛出.
 */
public class PolyAcessUnsupportedException extends RuntimeException {
    public PolyAcessUnsupportedException(String actorDescription) {
        super(Inter.getLocText("Poly") + ": " + actorDescription);
    }
}
