/*
 * Returns the file name of an uploaded Attachment or FRFile, or an FArray of names when given an
 * array of attachments. FILETYPE calls run here and takes the extension from its result, so it
 * depends on these result shapes: a String for one file, an FArray for many, and Primitive markers
 * otherwise.
 */
package com.fr.function;

import com.fr.cache.Attachment;
import com.fr.general.FArray;
import com.fr.script.AbstractFunction;
import com.fr.stable.Primitive;
import com.fr.stable.xml.FRFile;

public class FILENAME extends AbstractFunction {
    public Object run(Object[] vs) {
        if (vs.length < 1) {
            return Primitive.ERROR_VALUE;
        }
        Object object = vs[0];
        // Both the script NULL marker and a Java null count as no value.
        if (Primitive.NULL == object || object == null) {
            return Primitive.NULL;
        }
        if (object instanceof Attachment) {
            return ((Attachment) object).getFilename();
        }
        if (object instanceof FRFile) {
            return ((FRFile) object).getFileName();
        }
        if (object instanceof FArray) {
            // Unwrapping the FArray lets the array branch below handle both FArray and plain
            // Object[] input.
            object = ((FArray) object).asObjects();
        }
        if (object instanceof Object[]) {
            String[] params = new String[((Object[]) object).length];
            for (int i = 0; i < params.length; i++) {
                // Arrays accept only Attachment elements; one other element, even an FRFile, turns
                // the whole call into a name error, e.g. [attachment, "x"] gives ERROR_NAME rather
                // than a partial list.
                if (!(((Object[]) object)[i] instanceof Attachment)) {
                    return Primitive.ERROR_NAME;
                }
                params[i] = ((Attachment) (((Object[]) object)[i])).getFilename();
            }
            return new FArray(params);
        } else {
             return Primitive.ERROR_NAME;
        }
    }

    public String getCN() {
        return "filename(file)获取文件的文件名。"
                + "\n" +
                "当file为单文件时，返回文件名字符串，当file为多文件时，返回文件名的字符串数组。"
                + "\n" +
                "如果file不为文件类型，则返回错误信息。" +
                "\n" + "示例：" +
                "\n" +
                "假设文件控件在B2单元格，而B2单元格依次上传了三个不同类型文件{A.doc, C.xls ,B.cpt }，则filename(B2)返回值为[“A.doc”, “C.xls”, “B.cpt”]。";
    }

    public String getEN() {
        return "";
    }
}
