/*
 * Converts a List field to a stored string and back.
 */
package com.fr.process.pdl.task;

import com.fr.data.dao.FCValueMapper;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class StringListMapper implements FCValueMapper {
    /**
     * Each element is followed by a comma, so [a, b] becomes "a,b,". An empty list gives "".
     */
    public Object field2Value(Object field) {
        List list = (List) field;
        StringBuffer sb = new StringBuffer();
        Iterator it = list.iterator();
        while (it.hasNext()) {
            sb.append(it.next()).append(",");
        }
        return sb.toString();
    }

    public Object value2Field(Object value) {
        List list = new LinkedList();
        if (value instanceof String) {
            if (((String) value).length() > 0) {
                // String.split drops trailing empty strings, so "a,b," comes back as [a, b]. An
                // element that contained a comma comes back as several elements.
                String[] names = ((String) value).split(",");
                list.addAll(Arrays.asList(names));
            }
        } else if (value != null) {
            // A non-string value is wrapped as a single element, and null gives an empty list.
            list.add(value);
        }

        return list;
    }
}
