package com.beldatia.util;

/**
 * Exception thrown when attempting to perform a setter/getter when its property
 * is not known.
 */
public class NoSuchPropertyException extends RuntimeException {

    /**
     * Unchecked, so callers need not declare or catch it.
     */
    public NoSuchPropertyException(String message) {
        super(message);
    }

}
