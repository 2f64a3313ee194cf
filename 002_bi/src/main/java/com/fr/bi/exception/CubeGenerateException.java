/*
 * Unchecked exception that carries a message about a failure while generating the cube.
 */
package com.fr.bi.exception;

/**
 * 生成cube出错
 */
public class CubeGenerateException extends RuntimeException {
    private static final long serialVersionUID = 3021598361497712260L;

    public CubeGenerateException(String message) {
        super(message);
    }
}
