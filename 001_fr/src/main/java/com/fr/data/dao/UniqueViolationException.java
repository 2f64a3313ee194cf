/*
 * As a DAOException subtype, it is caught by code catching DAOException, while callers can still
 * single out unique-key clashes.
 */
package com.fr.data.dao;

/**
 * 保存的对象与已有对象在唯一约束的字段上相同.
 */
public class UniqueViolationException extends DAOException {

    public UniqueViolationException(String message) {
        super(message);
    }

    public UniqueViolationException(String message, Throwable cause) {
        super(message, cause);
    }
}
