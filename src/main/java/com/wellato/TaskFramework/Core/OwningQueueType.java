package com.wellato.TaskFramework.Core;

/**
 * The TaskQueueManager collection that holds a task.
 */
enum OwningQueueType {
    None,
    Scheduled,
    InProgress,
    Container,
    MarkedForCancel
}
