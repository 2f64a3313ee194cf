/*
 * Converts a Set field to a comma-joined string and back, for DAO storage.
 */
package com.fr.process.pdl.task;

import com.fr.data.dao.FCValueMapper;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class StringSetMapper implements FCValueMapper {
    /**
     * A comma follows each element, in HashSet iteration order. For example, {x, y} may become
     * "x,y," or "y,x,".
     */
    public Object field2Value(Object field) {
        Set set = (Set) field;
        StringBuffer sb = new StringBuffer();
        Iterator it = set.iterator();
        while (it.hasNext()) {
            sb.append(it.next()).append(",");
        }
        return sb.toString();
    }

    public Object value2Field(Object value) {
        Set set = new HashSet();
        if (value instanceof String) {
            if (((String) value).length() > 0) {
                // The trailing empty part is dropped by split, and repeated names collapse into
                // one entry. An empty string gives an empty set, and a null value also gives an
                // empty set.
                String[] names = ((String) value).split(",");
                set.addAll(Arrays.asList(names));
            }
        } else if (value != null) {
            set.add(value);
        }

        return set;
    }
}
