/*
 * Shows a node as soon as any non-null child filter shows it. A null or empty child array, or one
 * holding only null slots, hides the node, which is the reverse of the AND filter.
 */
package com.fr.bi.report.data.dimension.filter;

import com.fr.bi.cube.engine.calculator.key.TargetGettingKey;
import com.fr.bi.cube.engine.result.Node;
import com.fr.bi.report.data.dimension.BIDimension;

import java.util.Map;

public class GeneralORResultFilter extends GeneralResultFilter{
    public boolean showNode(BIDimension dim, Node node, Map<String, TargetGettingKey> nameKeyMap) {

        int len = childs == null ? 0 : childs.length;
        for(int i=0; i<len; i++) {
            if(childs[i]!=null) {
                if(childs[i].showNode(dim, node, nameKeyMap)) {
                    return true;
                }
            }
        }
        return false;
    }
}
