package com.wellato.TaskFramework.Exceptions;

/**
 * A task that has started cannot be changed.
 */
public class TaskAlreadyStartedException extends Exception {

    public TaskAlreadyStartedException(String message) {
        super(message);
    }
}
