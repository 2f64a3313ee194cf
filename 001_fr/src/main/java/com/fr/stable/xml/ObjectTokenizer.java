package com.fr.stable.xml;

/**
 * 按类型码把&lt;O t="..."&gt;节点读成值
 */
public interface ObjectTokenizer {

    /**
     * 读出当前节点代表的值
     *
     * @param reader                        xml读取器, 当前节点是值的节点
     * @param isTrasferEqualStringToFormula 以"="开头的字符串是否读成公式
     * @param otype                         类型码
     * @param threadLocal                   读取中共享的线程变量
     * @return 值
     */
    public Object tokenizerObject(XMLableReader reader, boolean isTrasferEqualStringToFormula, String otype, ThreadLocal threadLocal);
}
