/*
 * UNIT stores a length as a long count of fine units and converts it to pixels, inches,
 * centimetres, millimetres and points. Subclasses supply the scale factors used by the float
 * constructor, while add and subtract always return cached FU objects, so results lose their
 * original subclass.
 */
package com.fr.stable.unit;

import com.fr.stable.FCloneable;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 长度度量单位
 */
public abstract class UNIT implements FCloneable,  Serializable{
    public static final int PT_PER_INCH = 72;  //PostScript中定义的标准: 1 inch = 72 pt;
    public static final FU ZERO = new FU(0L);
  
    /**
     * 3657600 units make one inch, 1440000 one centimetre and 50800 one point.
     */
    private final long fu;
    
    protected UNIT(long fu) {
        this.fu = fu;
    }

    //通过字符串构造BigDecimal，避免float直接换算带来的误差
    protected UNIT(float len) {
        BigDecimal b1 = new BigDecimal ("" + len);
        // The string form keeps the float's printed digits, the product is truncated to a long and
        // then multiplied by the second factor. Both abstract methods run before any subclass
        // field is set, so overrides must not rely on them; FU throws from both and must use the
        // long constructor.
        long l = b1.multiply(this.getScaleNumber()).longValue();
        this.fu = l * getMoreFUScale();
    }

    protected abstract BigDecimal getScaleNumber();

    protected abstract long getMoreFUScale();
    
    /**
     * Integer division truncates toward zero; fu 3657600 at dpi 96 gives 96 pixels.
     */
    public int toPixI(int dpi) {
        return (int) (fu * dpi / 36576L / 100L);
    }
    
    public static int toPixI(long len, int dpi) {
        return (int) (len * dpi / 36576L / 100L);
    }

    public float toPixF(int dpi) {
        return fu * dpi / 100f / 36576f;
    }
    
    public double toPixD(int dpi) {
        return fu * dpi / 100d / 36576d;
    }

    public long toFU() {
        return fu;
    }

    public boolean less_than_zero() {
        return fu < 0;
    }
    
    public boolean equal_zero() {
    	return fu == 0;
    }
    
    public boolean more_than_zero() {
        return fu > 0;
    }   

    public boolean more_than_or_equal_zero() {
        return fu >= 0;
    }

    public boolean less_than_or_equal_zero() {
        return fu <= 0;
    }

    public boolean not_equal_zero() {
    	return fu != 0;
    }

    /**
     * Long division drops everything past hundredths before the float division: 1454400 becomes
     * 101 and then 1.01 cm.
     */
    public float toCMValue4Scale2() {
        return fu / 14400L / 100f;
    }

    public float toINCHValue4Scale3() {
        return fu * 10L / 36576L / 1000f;
    }
  
    public float toMMValue4Scale2() {
        return fu / 1440L / 100f;
    }
  
    public float toPTValue4Scale2() {
        return fu / 508L / 100f;
    }
  
    public boolean equals(Object obj) {
        return obj instanceof UNIT && ((UNIT) obj).fu == fu; 
    }
    
    /**
     * A null argument counts as zero, returning this length as an FU.
     */
    public FU add(UNIT fu) {
        if (fu == null) {
            return FU.getInstance(this.fu);
        } else {
            return FU.getInstance(this.fu + fu.toFU());
        }
    }
    
    public FU subtract(UNIT fu) {
        if (fu == null) {
            return FU.getInstance(this.fu);
        } else {
            return FU.getInstance(this.fu - fu.toFU());
        }
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * One null argument yields the other, two yield null, and on a tie u2 is returned here while
     * min returns u1.
     */
    public static UNIT max(UNIT u1,UNIT u2) {
        if(u1 == null || u2 == null) {
            return u1 == null ? u2 : u1;
        } else {
        	return u1.toFU() > u2.toFU() ? u1 : u2;
        }
    }

    public static UNIT min(UNIT u1, UNIT u2) {
        if(u1 == null || u2 == null) {
            return u1 == null ? u2 : u1;
        } else {
            return u1.toFU() > u2.toFU() ? u2 : u1;
        }
    }

    public String toString() {
        return this.getClass().getName() + "[fu=" + fu + "]";
    }
}
