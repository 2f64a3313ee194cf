package com.fr.stable.xml;

/**
 * 能从xml中读取自身属性的对象
 */
public interface XMLReadable {

    /**
     * 读取xml. XMLableReader依次回调此方法: 先是自身节点的属性(isAttr), 再是每个子节点(isChildNode)和文字(isCharacters).
     *
     * @param reader xml读取器
     */
    public void readXML(XMLableReader reader);
}
