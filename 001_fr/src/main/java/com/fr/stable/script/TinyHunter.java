package com.fr.stable.script;

/**
 * 遍历公式语法树时对每个节点调用的回调.
 */
public interface TinyHunter {

    /**
     * 访问一个节点
     *
     * @param node 节点
     */
    void hunt(Node node);
}
