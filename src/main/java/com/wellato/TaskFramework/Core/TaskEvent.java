/*
 * Carries an unchanging notice that a task changed state: the task that changed and the state it
 * moved to. Only code in the Core package can create one.
 */
package com.wellato.TaskFramework.Core;

import com.wellato.TaskFramework.Constants.TaskState;

/**
 * A task's change to a new state.
 */
public class TaskEvent {

    private final Task eventSourceTask;

    private final TaskState currentTaskState;

    TaskEvent(Task eventSourceTask, TaskState currentTaskState) {
        this.eventSourceTask = eventSourceTask;
        this.currentTaskState = currentTaskState;
    }

    public Task getEventSourceTask() {
        return eventSourceTask;
    }

    public TaskState getCurrentTaskState() {
        return currentTaskState;
    }
}
