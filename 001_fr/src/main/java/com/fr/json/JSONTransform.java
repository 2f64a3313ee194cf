package com.fr.json;

/**
 * 可以和JSON对象互相转换的对象
 */
public interface JSONTransform extends JSONParser, JSONCreator {
}
