package com.fr.stable.core;

/**
 * Unchecked, so callers need not declare or catch it.
 */
public class FRServerException extends RuntimeException {
    /**
     * Default constructor.
     */
    public FRServerException () {
        super();
    }

    /**
     * Constructor with Message.
     * @param message the message.
     */
    public FRServerException (String message) {
        super(message);
    }

}
