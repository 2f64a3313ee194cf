/*
 * Unchecked exception that always carries the same English message about page-calculated values.
 */
package com.fr.general;

/**
 * 在分页前就用到了要在分页后才能算的值(页码公式)
 */
public class PageCalRelationRuntimeException extends RuntimeException {

    public PageCalRelationRuntimeException() {
        super("The value depends on page calculation.");
    }
}
