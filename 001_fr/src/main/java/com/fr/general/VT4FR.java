/*
 * Tracks which licensed functions are enabled, as bits of a BigInteger read from the license's
 * FUNCTION entry. Each FUNC constant takes the next bit index in declaration order, so
 * SOURCE_RELATION is bit 0 and HANA is bit 30. The static block runs refreshFuntions after all
 * constants exist, loading the bits once; resetFunctions and refreshFuntions can change them
 * later. support() checks the stored bits and also re-checks, on every call, that the current
 * license bytes still parse and have not passed their DEADLINE.
 */
package com.fr.general;

import com.fr.json.JSONObject;
import com.fr.stable.StableUtils;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

/**
 * 按许可证开放的功能. 每个功能占许可证功能位中的一位; 只有许可证可用(能读出且没有过期)并且开放了这一位时才支持.
 * 没有许可证或读不出许可证时, 所有功能都不支持.
 */
public class VT4FR {

    /**
     * Must be initialized before the FUNC constants below, because each FUNC constructor reads the
     * list's size and appends itself. The list order is also the order in which getEditionByFunc
     * reports names.
     */
    private static final List ALL = new ArrayList();

    /**
     * 许可证开放的功能位
     */
    private static BigInteger supported = BigInteger.ZERO;

    /**
     * 一个按许可证开放的功能
     */
    public static final class FUNC {
        private final String name;
        private final int index;

        private FUNC(String name) {
            this.name = name;
            // The index equals the number of functions created before this one, giving 0, 1, 2 and
            // so on in declaration order. Reordering or inserting constants shifts every later
            // bit.
            this.index = ALL.size();
            ALL.add(this);
        }

        /**
         * 是否支持这个功能
         */
        public boolean support() {
            // The license is re-read on every call, so once it expires every function reports
            // false even without a refresh.
            return isLicAvailable(StableUtils.getBytes()) && supported.testBit(index);
        }

        /**
         * 这个功能在功能位中的标记
         */
        public BigInteger marker() {
            // For example, PRIVILIGE has index 3, so its marker is 1 shifted left by 3, which is
            // 8.
            return BigInteger.ONE.shiftLeft(index);
        }

        public String toString() {
            return name;
        }
    }

    /**
     * Declaration order fixes each constant's bit: this one is bit 0, and each later constant
     * takes the next bit.
     */
    public static final FUNC SOURCE_RELATION = new FUNC("SOURCE_RELATION");
    public static final FUNC WORK_BOOK = new FUNC("WORK_BOOK");
    public static final FUNC PARAMETER_INTERFACE = new FUNC("PARAMETER_INTERFACE");
    public static final FUNC PRIVILIGE = new FUNC("PRIVILIGE");
    public static final FUNC ADVANCED_FORMULA = new FUNC("ADVANCED_FORMULA");
    public static final FUNC ONLINE_WRITE = new FUNC("ONLINE_WRITE");
    public static final FUNC FLASH_PRINT = new FUNC("FLASH_PRINT");
    public static final FUNC DYNAMIC_CHART = new FUNC("DYNAMIC_CHART");
    public static final FUNC SCHEDULE = new FUNC("SCHEDULE");
    public static final FUNC REMOTE_DESIGN = new FUNC("REMOTE_DESIGN");
    public static final FUNC PERFORMCE_OPTIMISE = new FUNC("PERFORMCE_OPTIMISE");
    public static final FUNC ADVANCED_ONLINE_WRITE = new FUNC("ADVANCED_ONLINE_WRITE");
    public static final FUNC MULTI_ENV = new FUNC("MULTI_ENV");
    public static final FUNC OVER_SHEET = new FUNC("OVER_SHEET");
    public static final FUNC POLY = new FUNC("POLY");
    public static final FUNC INTERACTIVE_CHART = new FUNC("INTERACTIVE_CHART");
    public static final FUNC CHART_MAP = new FUNC("CHART_MAP");
    public static final FUNC DATA_ANALYSIS = new FUNC("DATA_ANALYSIS");
    public static final FUNC BS_DESIGNER = new FUNC("BS_DESIGNER");
    public static final FUNC MOBILE_SHOW = new FUNC("MOBILE_SHOW");
    public static final FUNC MUITI_EXCEL_IMPORT = new FUNC("MUITI_EXCEL_IMPORT");
    public static final FUNC FS_BI = new FUNC("FS_BI");
    public static final FUNC WORK_FLOW = new FUNC("WORK_FLOW");
    public static final FUNC MOBILE_BI = new FUNC("MOBILE_BI");
    public static final FUNC FORM = new FUNC("FORM");
    public static final FUNC MULTI_DATA_REPORT = new FUNC("MULTI_DATA_REPORT");
    public static final FUNC OFFLINE_WRITE = new FUNC("OFFLINE_WRITE");
    public static final FUNC MULTI_PRIVILEGE = new FUNC("MULTI_PRIVILEGE");
    public static final FUNC ESSBASE = new FUNC("ESSBASE");
    public static final FUNC SSAS = new FUNC("SSAS");
    public static final FUNC HANA = new FUNC("HANA");

    static {
        // Runs after all constants have registered, so the first support() call already sees the
        // license bits.
        refreshFuntions();
    }

    private VT4FR() {
    }

    /**
     * 许可证是否可用: 有内容, 能读出, 并且没有过期(DEADLINE晚于现在)
     */
    public static boolean isLicAvailable(byte[] bytes) {
        JSONObject jo = readLic(bytes);
        // A missing DEADLINE counts as 0, which is always in the past, so such a license is never
        // available.
        return jo != null && jo.optLong("DEADLINE", 0L) > System.currentTimeMillis();
    }

    private static JSONObject readLic(byte[] bytes) {
        // Null bytes, a decoding error and text that is not a JSON object all yield null.
        if (bytes == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            StableUtils.decode(bytes, out);
            // The decoded bytes are read as UTF-8 JSON text.
            return new JSONObject(new String(out.toByteArray(), "UTF-8"));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 关闭所有功能
     */
    public static synchronized void resetFunctions() {
        supported = BigInteger.ZERO;
    }

    /**
     * 重新找许可证并按它开放功能(许可证的FUNCTION项)
     */
    public static synchronized void refreshFuntions() {
        StableUtils.retryLicLock();
        JSONObject jo = readLic(StableUtils.getBytes());
        // Cleared first, so a missing, unreadable or expired license leaves every function off.
        supported = BigInteger.ZERO;
        if (jo != null && jo.optLong("DEADLINE", 0L) > System.currentTimeMillis()) {
            try {
                // FUNCTION is a decimal number whose bits are the enabled functions. For example,
                // "5" is binary 101, which enables bits 0 and 2, SOURCE_RELATION and
                // PARAMETER_INTERFACE. A missing entry reads as "0".
                supported = new BigInteger(jo.optString("FUNCTION", "0"));
            } catch (NumberFormatException e) {
                // A non-numeric value turns every function off instead of letting the exception
                // escape, which could otherwise fail class loading.
                supported = BigInteger.ZERO;
            }
        }
    }

    /**
     * 支持的功能的名字, 用逗号连接; 都不支持时为空字符串
     */
    public static String getEditionByFunc() {
        // Walks the functions in bit order; with only WORK_BOOK and SCHEDULE enabled, the result
        // is "WORK_BOOK,SCHEDULE".
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < ALL.size(); i++) {
            FUNC f = (FUNC) ALL.get(i);
            // Each support() call reads the license again, so this loop reads it once per
            // function.
            if (f.support()) {
                if (sb.length() > 0) {
                    sb.append(',');
                }
                sb.append(f.name);
            }
        }
        return sb.toString();
    }
}
