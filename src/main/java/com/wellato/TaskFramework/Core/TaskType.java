package com.wellato.TaskFramework.Core;

/**
 * A task with subtasks is a Container and runs only them; any other task is Executable.
 */
enum TaskType {
    Executable,
    Container
}
