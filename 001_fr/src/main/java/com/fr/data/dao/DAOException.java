/*
 * Unchecked exception for persistence failures, so DAO calls need not declare it.
 */
package com.fr.data.dao;

/**
 * 持久化操作中的错误.
 */
public class DAOException extends RuntimeException {

    public DAOException(String message) {
        super(message);
    }

    public DAOException(String message, Throwable cause) {
        super(message, cause);
    }

    public DAOException(Throwable cause) {
        super(cause);
    }
}
