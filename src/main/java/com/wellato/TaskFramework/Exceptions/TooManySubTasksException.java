package com.wellato.TaskFramework.Exceptions;

/**
 * A task holds at most 64 subtasks.
 */
public class TooManySubTasksException extends Exception {

    public TooManySubTasksException(String message) {
        super(message);
    }
}
