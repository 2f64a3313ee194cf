/*
 * Computes file sizes in kilobytes for an Attachment, an FRFile, or an FArray of attachments,
 * keeping at most three decimals. A single file gives a Double, an array gives an FArray of
 * Doubles, and any other input yields a name error. Each size is the byte count divided by kb,
 * formatted and then parsed back into a Double.
 */
package com.fr.function;

import com.fr.cache.Attachment;
import com.fr.general.FArray;
import com.fr.script.AbstractFunction;
import com.fr.stable.Primitive;
import com.fr.stable.xml.FRFile;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class FILESIZE extends AbstractFunction {

    /**
     * Divisor that turns byte counts into kilobytes.
     */
    private double kb = 1024;

    public Object run(Object[] vs) {
        if (vs.length < 1) {
            return Primitive.ERROR_VALUE;
        }
        Object object = vs[0];
        if (Primitive.NULL == object || object == null) {
            return Primitive.NULL;
        }

        // Locale.ENGLISH fixes the decimal separator to a dot, which new Double needs to parse the
        // text; ".###" keeps up to three fraction digits, e.g. 100 bytes / 1024 = 0.09765625
        // formats as ".098" and parses to 0.098.
        DecimalFormat df = new DecimalFormat(".###", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
        if (object instanceof FArray) {
            object = ((FArray) object).asObjects();
            // Only an Object[] result can be walked element by element; anything else from
            // asObjects is a name error.
            if (object instanceof Object[]) {
                Double[] params = new Double[((Object[]) object).length];
                for (int i = 0; i < params.length; i++) {
                    // FRFile elements are not accepted inside an array; one non-attachment element
                    // fails the whole call.
                    if (!(((Object[]) object)[i] instanceof Attachment)) {
                        return Primitive.ERROR_NAME;
                    }
                    double size = new Double(((Attachment) (((Object[]) object)[i])).getBytes().length) / kb;
                    params[i] = new Double(df.format(size));
                }
                return new FArray(params);
            } else {
                return Primitive.ERROR_NAME;
            }
        }
        // Single-file branch, reached only when the argument is not an FArray.
        double size = 0d;
        if (object instanceof Attachment) {
            size = new Double(((Attachment) object).getBytes().length) / kb;
        } else if (object instanceof FRFile) {
            size = new Double(((FRFile) object).getBytes().length) / kb;
        } else {
            return Primitive.ERROR_NAME;
        }
        return new Double(df.format(size));
    }

    public String getCN() {
        return "filesize(file)获取文件的大小，单位为Kb。"
                + "\n" +
                "当file为单文件时，返回文件大小，当file为多文件时，返回文件大小的数组。"
                + "\n" +
                "如果file不为文件类型，则返回错误信息。" +
                "\n" + "示例：" +
                "\n" +
                "假设文件控件在B2单元格，而B2单元格依次上传了两个大小分别为100字节和10240字节的文件，则filename(B2)返回值为[0.098, 10.0]。";
    }

    public String getEN() {
        return "";
    }
}
