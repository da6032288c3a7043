package com.wellato.TaskFramework.Exceptions;

/**
 * A subtask must be another task, not yet in a hierarchy, and a dependency must join subtasks of this task.
 */
public class InvalidSubtaskException extends Exception {

    public InvalidSubtaskException(String message) {
        super(message);
    }
}
