/*
 * Contract for a named parameter holding a value that can render itself as SQL text and give its
 * XML tags for single and array output.
 */
package com.fr.stable;

import com.fr.stable.xml.XMLable;

/**
 * 参数: 名字和值
 */
public interface ParameterProvider extends XMLable {

    public String getName();

    public void setName(String name);

    public Object getValue();

    public void setValue(Object value);

    /**
     * 值写成sql中的文字
     */
    public String valueToString();

    /**
     * 写xml时单个参数的标签
     */
    public String xmlTag();

    /**
     * 写xml时参数数组的标签
     */
    public String arrayXMLTag();
}
