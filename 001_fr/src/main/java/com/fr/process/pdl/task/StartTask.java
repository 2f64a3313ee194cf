/*
 * The start task of a process. executeIn always returns true, so any incoming call enters.
 * checkNextTaskUser returns false at the first outgoing transition the executor finds without a
 * user, and true when there are no out transitions.
 */
package com.fr.process.pdl.task;

import com.fr.process.engine.processexecutor.ProcessExecutor;
import com.fr.process.pdl.transition.TransitionImpl;

import java.util.Iterator;

public class StartTask extends AutoTask {
    protected boolean executeIn(ProcessExecutor pe, TransitionImpl transition) {
        return true;
    }

    protected boolean checkNextTaskUser(ProcessExecutor pe) {
        Iterator it = getOutTransitions().iterator();
        while (it.hasNext()) {
            TransitionImpl tran = (TransitionImpl) it.next();
            if (!pe.checkTaskUser(tran)) {
                return false;
            }
        }
        return true;
    }
}
