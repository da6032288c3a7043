package com.wellato.TaskFramework.Exceptions;

/**
 * A dependency cannot close a loop.
 */
public class CyclicDependencyException extends Exception {

    public CyclicDependencyException(String message) {
        super(message);
    }
}
