/*
 * A ServerModule that contributes nothing of its own. The registration hooks return new empty
 * Service and WebletCreator arrays or the shared empty string array. The XML and formula hooks
 * return the current global objects from GeneralXMLTools and CalculatorProviderContext. Subclasses
 * override only what they add.
 */
package com.fr.module;

import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.ArrayUtils;
import com.fr.stable.script.CalculatorProviderContext;
import com.fr.stable.script.ValueConverter;
import com.fr.stable.web.WebletCreator;
import com.fr.stable.web.core.Service;
import com.fr.stable.xml.ObjectTokenizer;
import com.fr.stable.xml.ObjectXMLWriterFinder;

/**
 * 模块的基类: 自己不注册服务, weblet创建器和web端文件; 子类在这些空数组后追加自己的.
 */
public class BaseModule extends ServerModule {

    public Service[] service4Register() {
        return new Service[0];
    }

    public WebletCreator[] webletCreator4Register() {
        return new WebletCreator[0];
    }

    public String[] getFiles4WebUnitTest() {
        // Shares ArrayUtils.EMPTY_STRING_ARRAY; a zero-length array cannot be changed, so sharing
        // it is harmless.
        return ArrayUtils.EMPTY_STRING_ARRAY;
    }

    public String[] getFiles4WebClient() {
        return ArrayUtils.EMPTY_STRING_ARRAY;
    }

    public String[] getChartFiles4WebClient() {
        return ArrayUtils.EMPTY_STRING_ARRAY;
    }

    public String[] getChartFiles4IEWebClient() {
        return ArrayUtils.EMPTY_STRING_ARRAY;
    }

    public String[] getFiles4MobileWebClient() {
        return ArrayUtils.EMPTY_STRING_ARRAY;
    }

    public String[] getCssFiles4WebClient() {
        return ArrayUtils.EMPTY_STRING_ARRAY;
    }

    public String[] getCssFiles4MobileWebClient() {
        return ArrayUtils.EMPTY_STRING_ARRAY;
    }

    /**
     * 读XML时用的对象解析器, 默认是当前的
     *
     * @return 解析器
     */
    public ObjectTokenizer startXMLReadObjectTokenizer() {
        // Returns the shared tokenizer itself, so a module that needs different object parsing
        // must override this.
        return GeneralXMLTools.Object_Tokenizer;
    }

    /**
     * 写XML时找对象写法的查找器, 默认是当前的
     *
     * @return 查找器
     */
    public ObjectXMLWriterFinder startObjectXMLWriterFinder() {
        // Likewise returns the shared finder, not a module-specific one.
        return GeneralXMLTools.Object_XML_Writer_Finder;
    }

    /**
     * 公式计算中的值转换器, 默认是当前的
     *
     * @return 值转换器
     */
    public ValueConverter valueConverter() {
        // Fetched on every call, so it reflects whatever converter the context holds at that
        // moment.
        return CalculatorProviderContext.getValueConverter();
    }
}
