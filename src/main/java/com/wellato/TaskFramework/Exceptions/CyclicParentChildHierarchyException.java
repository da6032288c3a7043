package com.wellato.TaskFramework.Exceptions;

/**
 * A task cannot be a subtask of its own subtask.
 */
public class CyclicParentChildHierarchyException extends Exception {

    public CyclicParentChildHierarchyException(String message) {
        super(message);
    }
}
