package com.fr.stable.script;

/**
 * 计算器运行时的公共设置, 由模块启动时注册.
 */
public class CalculatorProviderContext {

    private static ValueConverter valueConverter = null;

    private CalculatorProviderContext() {
    }

    /**
     * 注册结果到值的转换器
     *
     * @param converter 转换器
     */
    public static void setValueConverter(ValueConverter converter) {
        valueConverter = converter;
    }

    /**
     * 注册的结果到值的转换器
     *
     * @return 转换器, 没有注册时为null
     */
    public static ValueConverter getValueConverter() {
        return valueConverter;
    }

    /**
     * 把命名空间解析出的结果转为值, 没有注册转换器时原样返回
     *
     * @param res 结果
     * @return 值
     */
    public static Object result2Value(Object res) {
        ValueConverter converter = valueConverter;
        return converter == null ? res : converter.result2Value(res);
    }
}
