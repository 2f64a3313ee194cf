package com.fr.stable.script;

/**
 * 公式里不能再拆分的部分: 常量, 参数, 单元格引用等.
 */
public interface Atom extends Node {
}
