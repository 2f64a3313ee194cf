/*
 * Describes a sheet size as a width and height in FU units, with constants for common metric and
 * inch formats built by two private factories. Equality compares both dimensions, so constants of
 * equal size, such as the letter and note sizes, are equal.
 */
package com.fr.base;

import com.fr.general.ComparatorUtils;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;

import java.io.Serializable;

/**
 * 纸张大小(纵向的宽和高).
 */
public class PaperSize implements Serializable, Cloneable {

    /**
     * 每毫米的FU数(每英寸3657600)
     */
    private static final long FU_PER_MM = 144000L;
    /**
     * Equals 25.4 mm per inch times FU_PER_MM, so inch and millimetre sizes share one scale.
     */
    private static final long FU_PER_INCH = 3657600L;

    public static final PaperSize PAPERSIZE_A3 = mm(297, 420);
    public static final PaperSize PAPERSIZE_A4 = mm(210, 297);
    public static final PaperSize PAPERSIZE_A5 = mm(148, 210);
    public static final PaperSize PAPERSIZE_A6 = mm(105, 148);
    public static final PaperSize PAPERSIZE_B4 = mm(257, 364);
    public static final PaperSize PAPERSIZE_B5 = mm(176, 250);
    public static final PaperSize PAPERSIZE_B5_JIS = mm(182, 257);
    public static final PaperSize PAPERSIZE_LETTER = inch(8.5, 11);
    public static final PaperSize PAPERSIZE_LEGAL = inch(8.5, 14);
    public static final PaperSize PAPERSIZE_LEDGER = inch(17, 11);
    public static final PaperSize PAPERSIZE_TABLOID = inch(11, 17);
    public static final PaperSize PAPERSIZE_HALFLETTER = inch(5.5, 8.5);
    public static final PaperSize PAPERSIZE_NOTE = inch(8.5, 11);

    private UNIT width;
    private UNIT height;

    /**
     * A4大小
     */
    public PaperSize() {
        // Same dimensions as PAPERSIZE_A4, but a separate instance that the setters can change.
        this(FU.getInstance(210 * FU_PER_MM), FU.getInstance(297 * FU_PER_MM));
    }

    public PaperSize(UNIT width, UNIT height) {
        this.width = width;
        this.height = height;
    }

    private static PaperSize mm(long w, long h) {
        // E.g. 210 mm gives 210 × 144000 = 30240000 FU.
        return new PaperSize(FU.getInstance(w * FU_PER_MM), FU.getInstance(h * FU_PER_MM));
    }

    private static PaperSize inch(double w, double h) {
        // Rounded to whole FU, e.g. 8.5 in gives 31089600 FU.
        return new PaperSize(FU.getInstance(Math.round(w * FU_PER_INCH)), FU.getInstance(Math.round(h * FU_PER_INCH)));
    }

    public UNIT getWidth() {
        return width;
    }

    public void setWidth(UNIT width) {
        this.width = width;
    }

    public UNIT getHeight() {
        return height;
    }

    public void setHeight(UNIT height) {
        this.height = height;
    }

    public boolean equals(Object obj) {
        return obj instanceof PaperSize && ComparatorUtils.equals(width, ((PaperSize) obj).width)
                && ComparatorUtils.equals(height, ((PaperSize) obj).height);
    }

    public int hashCode() {
        // Combines both FU values as width × 31 + height and keeps the low 32 bits of the long.
        return (int) (width.toFU() * 31 + height.toFU());
    }

    public Object clone() throws CloneNotSupportedException {
        // Object.clone is shallow, so the clone shares the width and height objects until a setter
        // replaces them.
        return super.clone();
    }

    public String toString() {
        return "PaperSize[" + width.toMMValue4Scale2() + "mm x " + height.toMMValue4Scale2() + "mm]";
    }
}
