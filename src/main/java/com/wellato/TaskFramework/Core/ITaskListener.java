package com.wellato.TaskFramework.Core;

/**
 * Receives every state change of the tasks it is subscribed to.
 */
public interface ITaskListener {

    void taskEventReceived(TaskEvent eventArgs);
}
