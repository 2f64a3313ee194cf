/*
 * Derives file extensions by running FILENAME on the same arguments and keeping the text after the
 * last dot of each name. A single name gives a String and an array of names gives an FArray of
 * extensions. Any other FILENAME result, including its error markers, becomes a name error.
 */
package com.fr.function;

import com.fr.general.FArray;
import com.fr.script.AbstractFunction;
import com.fr.stable.Primitive;

public class FILETYPE extends AbstractFunction {
    public Object run(Object[] vs) {
        if (vs.length < 1) {
            return Primitive.ERROR_VALUE;
        }
        Object object = vs[0];
        if (Primitive.NULL == object || object == null) {
            return Primitive.NULL;
        }
        AbstractFunction fun = new FILENAME();
        // Passes the full argument array so FILENAME applies its own checks to vs[0].
        Object re = fun.run(vs);
        if (re instanceof String) {
            String name = (String) re;
            // lastIndexOf gives -1 when there is no dot, so a name like "README" comes back whole,
            // while "a.tar.gz" gives "gz".
            return name.substring(name.lastIndexOf(".") + 1, name.length());
        }
        if (re instanceof FArray) {
            FArray fa = (FArray) re;
            String[] types = new String[fa.length()];
            for (int i = 0; i < fa.length(); i++) {
                if (fa.elementAt(i) instanceof String) {
                    String name = (String) fa.elementAt(i);
                    types[i] = name.substring(name.lastIndexOf(".") + 1, name.length());
                } else {
                    // Non-string elements map to an empty extension so the result keeps the
                    // input's length.
                    types[i] = "";
                }
            }
            return new FArray(types);
        } else {
            return Primitive.ERROR_NAME;
        }
    }

    public String getCN() {
        return "filetype(file)获取文件的类型。"
                + "\n" +
                "当file为单文件时，返回文件类型字符串，当file为多文件时，返回文件类型的字符串数组。"
                + "\n" +
                "如果file不为文件类型，则返回错误信息。" +
                "\n" + "示例：" +
                "\n" +
                "假设文件控件在B2单元格，而B2单元格依次上传了三个不同类型文件{A.doc, C.xls ,B.txt }，则filetype(B2)返回值为[“doc”, “xls”, “txt”]。";
    }

    public String getEN() {
        return "";
    }
}
