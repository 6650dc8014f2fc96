package com.chaquo.python;

/** Stand-in for Chaquopy's PyException: a Python error surfacing in Java. */
public class PyException extends RuntimeException {
    public PyException(String message, Throwable cause) {
        super(message, cause);
    }
}
