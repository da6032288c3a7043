package com.wellato.TaskFramework.Constants;

/**
 * Life of a task: NotStarted, Scheduled (waiting for a slot), Paused (held back while waiting),
 * Started, then one of the final states Ended, Errored or Cancelled.
 */
public enum TaskState {
    NotStarted,
    Scheduled,
    Paused,
    Started,
    Ended,
    Errored,
    Cancelled
}
