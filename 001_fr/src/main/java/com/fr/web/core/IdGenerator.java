/*
 * Pre-increment makes the first id 1, and each new generator starts counting again.
 */
package com.fr.web.core;

/**
 * 为一次生成的树节点(模板目录等)依次分配不重复的id，从1开始
 */
public class IdGenerator {

	private int id = 0;

	public IdGenerator() {
	}

	/**
	 * @return 下一个id
	 */
	public int generateId() {
		return ++id;
	}
}
