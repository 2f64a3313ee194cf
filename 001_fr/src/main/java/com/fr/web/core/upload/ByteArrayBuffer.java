package com.fr.web.core.upload;

/**
 * 上传时收集字节的缓冲
 */
public interface ByteArrayBuffer {

    /**
     * 追加字节
     * @param ba 字节数组
     */
    public void append(byte[] ba);

    /**
     * 追加字节数组的一段
     * @param ba 字节数组
     * @param off 起点
     * @param len 长度
     */
    public void append(byte[] ba, int off, int len);

    /**
     * @return 已追加的全部字节
     */
    public byte[] getByteArray();
}
